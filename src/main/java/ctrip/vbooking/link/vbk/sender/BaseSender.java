/*
 * Shared base for the senders: a 30-second default timeout in milliseconds and three callback
 * shapes, each taking a success flag and a result.
 */
package ctrip.vbooking.link.vbk.sender;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseSender {
    public static final int DEFAULT_TIMEOUT = 30000;

    public interface CallBackObject {
        void CallbackFunction(boolean success,Object object);
    }

    public interface CallBack {
        void CallbackFunction(boolean success,ArrayList<HashMap<String, Object>> response);
    }

    public interface CallBackObject_<T> {
        void CallbackFunction(boolean success,T response);
    }
}
