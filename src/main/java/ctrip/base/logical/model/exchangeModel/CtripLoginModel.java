/*
 * Describes a login request through a Serializable builder. Its public fields can be set directly
 * or through chained setters. creat() wraps the builder in a model whose getters read it on every
 * call. The uri is kept as text and parsed again by getUri. getVbkFlag picks one of two flag
 * constants from showMemberOrNot.
 */
package ctrip.base.logical.model.exchangeModel;

import android.net.Uri;

import java.io.Serializable;

/**
 * What a login page is opened for. Only the builder travels to the login page, under the extra
 * key "LoginModelBuilder"; the page rebuilds the model with creat().
 */
public class CtripLoginModel {

    /** vbk login page that cannot go back to a member page */
    public static final String VBK_FLAG_SHOW_VBK = "isShowVbk";
    /** vbk login page that can go back */
    public static final String VBK_FLAG_SHOW_VBK_CAN_BACK = "isShowVbkAndCanBack";

    /**
     * Fields set on this builder after creat() show up in the model.
     */
    public LoginModelBuilder builder;

    public CtripLoginModel(LoginModelBuilder builder) {
        this.builder = builder;
    }

    public int getLoginType() {
        return builder.loginType;
    }

    public String getUsername() {
        return builder.username;
    }

    public String getTag() {
        return builder.tag;
    }

    public boolean isBWithExtraTask() {
        return builder.bWithExtraTask;
    }

    public Uri getUri() {
        // Each call parses again and returns a new Uri. It returns null when no uri was set or
        // null was passed to setUri.
        return builder.uri == null ? null : Uri.parse(builder.uri);
    }

    public boolean isForceLogin() {
        return builder.bForceLogin;
    }

    public boolean isLookOrderByMobile() {
        return builder.isLookOrderByMobile;
    }

    public boolean isShowMemberOrNot() {
        return builder.showMemberOrNot;
    }

    /**
     * "isShowVbkAndCanBack" while the page may return to a member page, "isShowVbk" after
     * setShowMemberOrNot(false) (for example after a logout).
     */
    public String getVbkFlag() {
        // With the default showMemberOrNot of true, this gives VBK_FLAG_SHOW_VBK_CAN_BACK.
        return builder.showMemberOrNot ? VBK_FLAG_SHOW_VBK_CAN_BACK : VBK_FLAG_SHOW_VBK;
    }

    public static class LoginModelBuilder implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 1 member login, 2 register, 3 quick login; other values pick the default page */
        public int loginType;
        /**
         * Both constructors leave username non-null: the one-argument form keeps "", and the
         * two-argument form turns null into "". The field is public, though, so direct assignment
         * can still store null.
         */
        public String username = "";
        public String tag = "";
        public boolean bWithExtraTask = false;
        /** kept as a String so the builder stays serializable */
        public String uri;
        public boolean bForceLogin = false;
        public boolean isLookOrderByMobile = false;
        /**
         * Default true, which selects the flag that allows going back.
         */
        public boolean showMemberOrNot = true;

        public LoginModelBuilder(int loginType) {
            this.loginType = loginType;
        }

        public LoginModelBuilder(int loginType, String username) {
            this.loginType = loginType;
            this.username = username == null ? "" : username;
        }

        public LoginModelBuilder setTag(String tag) {
            this.tag = tag == null ? "" : tag;
            return this;
        }

        public LoginModelBuilder setBWithExtraTask(boolean bWithExtraTask) {
            this.bWithExtraTask = bWithExtraTask;
            return this;
        }

        public LoginModelBuilder setUri(Uri uri) {
            // Stored through toString(), which getUri turns back into a Uri with Uri.parse.
            this.uri = uri == null ? null : uri.toString();
            return this;
        }

        public LoginModelBuilder setBForceLogin(boolean bForceLogin) {
            this.bForceLogin = bForceLogin;
            return this;
        }

        public LoginModelBuilder setBLookOrderByMobile(boolean isLookOrderByMobile) {
            this.isLookOrderByMobile = isLookOrderByMobile;
            return this;
        }

        public LoginModelBuilder setShowMemberOrNot(boolean showMemberOrNot) {
            this.showMemberOrNot = showMemberOrNot;
            return this;
        }

        /**
         * Wraps this builder without copying it.
         */
        public CtripLoginModel creat() {
            return new CtripLoginModel(this);
        }
    }
}
