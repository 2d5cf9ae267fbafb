/*
 * Defines the request and response beans of the login-validate service, whose fields the
 * serializer reads through their SerializeField annotations, and one entry point that sends the
 * request. sendFastLogin does the network work on a new thread, blocking there on
 * CtripBusiness.sendServer. It then posts the outcome to the main looper so the callback can touch
 * views. Both beans set realServiceCode to the same service in their constructors.
 */
package ctrip.business.fastlogin;

import android.os.Handler;
import android.os.Looper;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.CtripBusinessBean;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;

/**
 * Quick login with a mobile number and the SMS code sent to it: one login-validate request
 * (service 95009801, login type DynamicPwd). The callback runs on the main thread.
 */
public class CTFastLoginManager {

    public interface FastLoginCallBack {
        void loginFinish(boolean success, CTLoginValidateResponse response);
    }

    /**
     * Field positions follow the index values 0 to 4, so a new field takes the next free index.
     */
    public static class CTLoginValidateRequest extends CtripBusinessBean implements Cloneable {
        @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "", type = SerializeType.Int4)
        public int serviceVersion = 0;

        @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
        public String loginName = "";

        @SerializeField(format = "", index = 2, length = 0, require = true, serverType = "", type = SerializeType.Dynamic)
        public String code = "";

        @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "LoginType", type = SerializeType.Enum)
        public LoginTypeEnum loginType = LoginTypeEnum.DynamicPwd;

        @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "LoginWay", type = SerializeType.Enum)
        public LoginWayEnum loginWay = LoginWayEnum.App;

        /**
         * The service code is fixed here rather than passed in, so every instance targets the same
         * service.
         */
        public CTLoginValidateRequest() {
            this.realServiceCode = "95009801";
        }
    }

    public static class CTLoginValidateResponse extends CtripBusinessBean implements Cloneable {
        @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
        public String auth = "";

        @SerializeField(format = "", index = 1, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
        public String uID = "";

        @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "String", type = SerializeType.Dynamic)
        public String loginName = "";

        @SerializeField(format = "", index = 3, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
        public String bindedMobilePhone = "";

        @SerializeField(format = "", index = 4, length = 0, require = true, serverType = "Int32", type = SerializeType.Int4)
        public int result = 0;

        @SerializeField(format = "", index = 5, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic)
        public String resultMessage = "";

        public CTLoginValidateResponse() {
            this.realServiceCode = "95009801";
        }
    }

    public static void sendFastLogin(final String mobile, final String code, final FastLoginCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CTLoginValidateRequest request = new CTLoginValidateRequest();
                // Null inputs are sent as empty strings, since both fields are marked required.
                request.loginName = mobile == null ? "" : mobile;
                request.code = code == null ? "" : code;
                BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
                requestEntity.setRequestBean(request);
                // Blocks this worker thread until the response entity comes back, asking for the
                // bean as a CTLoginValidateResponse.
                final BusinessResponseEntity responseEntity = CtripBusiness.sendServer(requestEntity, CTLoginValidateResponse.class);
                // Success means only that the entity's state equals STATE_SUCCESS. The bean's
                // result and resultMessage are not checked here, so callers read them themselves.
                final boolean success = BusinessResponseEntity.STATE_SUCCESS.equals(responseEntity.getResponseState());
                // With no callback the request is still sent, but the outcome is dropped.
                if (callBack != null) {
                    // Posting to the main looper delivers loginFinish on the UI thread after the
                    // network call on this worker thread is done.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.loginFinish(success, (CTLoginValidateResponse) responseEntity.getResponseBean());
                        }
                    });
                }
            }
        }, "sendFastLogin").start();
    }
}
