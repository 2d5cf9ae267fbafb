/*
 * A single BusinessLogin passes a request to CtripBusiness.sendServer, together with the response
 * class that CtripBusiness finds for the request bean, and returns what sendServer returns.
 */
package ctrip.android.login.manager;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;

/**
 * Runs one business request of the login module at once (bus "login/ExecCommand"): the caller
 * gets the BusinessResponseEntity, whose response bean is the request's response class. Blocks,
 * so call it off the main thread.
 */
public class BusinessLogin {

    private static BusinessLogin instance;

    private BusinessLogin() {
    }

    public static synchronized BusinessLogin getInstance() {
        if (instance == null) {
            instance = new BusinessLogin();
        }
        return instance;
    }

    public Object execCommand(BusinessRequestEntity requestEntity) {
        // With no request or no request bean nothing is sent: the answer is a failed response with
        // the network error code and the text "no request", so callers handle it like any failed
        // call.
        if (requestEntity == null || requestEntity.getRequestBean() == null) {
            BusinessResponseEntity responseEntity = BusinessResponseEntity.getInstance();
            responseEntity.setResponseState(BusinessResponseEntity.STATE_FAIL);
            responseEntity.setErrorCode(CtripBusiness.ERROR_CODE_NETWORK);
            responseEntity.setErrorInfo("no request");
            return responseEntity;
        }
        return CtripBusiness.sendServer(requestEntity,
                CtripBusiness.getResponseClass(requestEntity.getRequestBean()));
    }
}
