/*
 * Plain holders posted on the bus: ThirdLoginUtil reacts to GetMemberTaskEvent for the third-party
 * scene, and CtripLoginActivity reacts to FinishLoginActivityEvent, going to the home page on
 * success and only closing otherwise.
 */
package ctrip.android.login.manager.event;

import ctrip.android.login.manager.SceneType;
import ctrip.android.login.manager.serverapi.GetMemberTaskById;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;

/**
 * Events of the login module, posted on CtripEventBus.
 */
public class LoginEvents {

    /** The password change asked for after a login has ended. */
    public static class ChangePasswordEvent {
        public boolean success;
    }

    /** The login page should close; success tells whether the user is logged in. */
    public static class FinishLoginActivityEvent {
        public boolean success;
    }

    /**
     * Answer of the member-task lookup made after a login: success and response (null when the
     * lookup failed), and the login it belongs to (scene, user, login widget).
     */
    public static class GetMemberTaskEvent {
        public boolean success;
        public String message;
        public GetMemberTaskById.GetMemberTaskByIdResponse response;
        /**
         * Set only through the constructor, so the scene stays fixed after posting; subscribers
         * use it to pick out the events of their own login.
         */
        private SceneType sceneType;
        /**
         * logWidgetType and userInfoViewModel stay null unless the poster calls their setters;
         * ThirdLoginUtil ignores an event whose userInfoViewModel is null.
         */
        private SessionCache.LoginWidgetTypeEnum logWidgetType;
        private UserInfoViewModel userInfoViewModel;

        /**
         * success, message and response are public and can still be changed after construction;
         * only the scene is fixed here.
         */
        public GetMemberTaskEvent(boolean success, String message,
            GetMemberTaskById.GetMemberTaskByIdResponse response, SceneType sceneType) {
            this.success = success;
            this.message = message;
            this.response = response;
            this.sceneType = sceneType;
        }

        public SceneType getSceneType() {
            return sceneType;
        }

        public SessionCache.LoginWidgetTypeEnum getLogWidgetType() {
            return logWidgetType;
        }

        public void setLogWidgetType(SessionCache.LoginWidgetTypeEnum logWidgetType) {
            this.logWidgetType = logWidgetType;
        }

        public UserInfoViewModel getUserInfoViewModel() {
            return userInfoViewModel;
        }

        public void setUserInfoViewModel(UserInfoViewModel userInfoViewModel) {
            this.userInfoViewModel = userInfoViewModel;
        }
    }
}
