/*
 * Pairs the request and response types of one service: the request supplies its relative path
 * through getPath, and the response carries the fields the server returns.
 */
package ctrip.android.login.manager.serverapi;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;

/**
 * The member-task service asked after a login: does the member have something to do first (for
 * example change a weak password) in this scene?
 */
public class GetMemberTaskById {

    /**
     * Path relative to the service host; getPath returns it for every request of this kind.
     */
    public static final String PATH = "12559/GetMemberTaskById.json";

    /** uid of the member and the scene code (SceneType). */
    public static class GetMemberTaskByIdRequest extends BaseHTTPRequest {
        public String uid;
        public String sceneCode;

        public GetMemberTaskByIdRequest(String uid, String sceneCode) {
            this.uid = uid;
            this.sceneCode = sceneCode;
        }

        @Override
        public String getPath() {
            return PATH;
        }
    }

    /**
     * returnCode 0 is success. taskType is the task (TaskType code, empty when none),
     * subTaskType whether it is forced (SubTaskType code), taskDesc the text shown to the user.
     */
    public static class GetMemberTaskByIdResponse extends BaseHTTPResponse {
        /**
         * Check returnCode before reading the task fields.
         */
        public int returnCode;
        public String returnMessage;
        public String taskType;
        public String subTaskType;
        public String taskDesc;
    }
}
