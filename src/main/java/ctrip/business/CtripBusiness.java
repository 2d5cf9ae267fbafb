/*
 * sendServer drives one call: it pre-fills an entity with an empty response bean and picks host
 * and port from the CommConfig source through serverIP and serverPort. It then builds head and
 * body with buildRequestBody and beanToJson, posts through one shared OkHttp client, and lets
 * fillResponse turn the reply into bean, state and code. Any exception on that path becomes the
 * same network error, and the chosen IP is reported to SocketFactory. getResponseClass derives the
 * matching response class by name for callers.
 */
package ctrip.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import ctrip.business.comm.CommConfig;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.comm.SocketFactory;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Sends business requests. The wire form is JSON over HTTP:
 * <pre>
 * POST http://{server ip}:{port}/sotp/{realServiceCode}
 * {"head": {"clientId", "userId", "auth", "sourceId", "version", "systemCode", "language",
 *           "deviceId", "requestType", "token"},
 *  "body": {the request bean's public fields; enums by name, lists and nested beans as JSON}}
 * </pre>
 * The reply body is the response bean as a JSON object; its fields fill a new instance of the
 * response class. A reply whose "result" (or "returnCode") field is not 0 is an error: the entity
 * is marked failed with that code and the bean's "resultMessage" (or "returnMessage"), and the
 * parsed bean is kept. When no reply can be read the entity fails with 90001 and an empty bean.
 * <p>
 * The server is the test server (SERVER_IP_TEST:PORT_TEST) in the test environment, the special
 * server in the special environment, and otherwise the best IP of the service's list with the
 * long port or the first short port, all as the CommConfig source reports them.
 */
public class CtripBusiness {

    /**
     * Set by sendServer for every failure that isn't a server-reported result code, with
     * ERROR_INFO_NETWORK as its message.
     */
    public static final int ERROR_CODE_NETWORK = 90001;
    public static final String ERROR_INFO_NETWORK = "网络不给力，请稍后再试";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use by getClient and then shared by all requests.
     */
    private static OkHttpClient client;

    /** Product line of a service code, chosen by its first two digits. */
    public enum BusinessTypeEnum {
        BusinessType_None,
        BusinessType_Common,
        BusinessType_Hotel,
        BusinessType_Flight,
        BusinessType_Payment,
        BusinessType_Train,
        BusinessType_Destination,
        BusinessType_Schedule
    }

    /**
     * Service codes are numbered by product line: 10 and 9x are common services, 11 flight, 12
     * hotel, 13 train, 14 destination, 15 schedule and 31 payment. Empty or other codes have none.
     */
    public static BusinessTypeEnum getBusinessTypeOfBusinessCode(String businessCode) {
        // Fewer than two characters can't carry a prefix. Examples: "1201" gives Hotel, "95" gives
        // Common, and "9" gives None.
        if (businessCode == null || businessCode.length() < 2) {
            return BusinessTypeEnum.BusinessType_None;
        }
        String prefix = businessCode.substring(0, 2);
        // startsWith("9") covers every prefix from 90 to 99.
        if (prefix.startsWith("9") || "10".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Common;
        } else if ("11".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Flight;
        } else if ("12".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Hotel;
        } else if ("13".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Train;
        } else if ("14".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Destination;
        } else if ("15".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Schedule;
        } else if ("31".equals(prefix)) {
            return BusinessTypeEnum.BusinessType_Payment;
        }
        return BusinessTypeEnum.BusinessType_None;
    }

    /**
     * Sends the entity's request bean and reads the reply into a new responseClass bean. Never
     * returns null; blocks, so call it off the main thread.
     */
    public static BusinessResponseEntity sendServer(BusinessRequestEntity requestEntity, Class<?> responseClass) {
        BusinessResponseEntity responseEntity = BusinessResponseEntity.getInstance();
        // Set before sending so the error paths still hand back a bean; it is null when
        // responseClass is null, isn't a CtripBusinessBean or can't be built.
        responseEntity.setResponseBean(newBean(responseClass));
        // A null entity or bean fails at once with the network code but its own message.
        CtripBusinessBean requestBean = requestEntity == null ? null : requestEntity.getRequestBean();
        if (requestBean == null) {
            responseEntity.setResponseState(BusinessResponseEntity.STATE_FAIL);
            responseEntity.setErrorCode(ERROR_CODE_NETWORK);
            responseEntity.setErrorInfo("no request bean");
            return responseEntity;
        }
        String serviceCode = requestBean.getRealServiceCode();
        String ip = null;
        try {
            ip = serverIP(serviceCode);
            // serverIP and serverPort sit inside the try, so a missing IP also ends as a network
            // error.
            int port = serverPort(serviceCode, requestEntity.isShortConn());
            String url = "http://" + ip + ":" + port + "/sotp/" + serviceCode;
            String body = buildRequestBody(requestEntity);
            LogUtil.d("CtripBusiness", "send " + url + " " + body);
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body)).build();
            Response response = getClient().newCall(request).execute();
            // string() reads and closes the body, so the connection is released before the status
            // check may throw.
            String reply = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + serviceCode);
            }
            // Parse failures and a null responseClass throw from here and are reported like
            // network errors.
            fillResponse(responseEntity, reply, responseClass);
        } catch (Exception e) {
            LogUtil.e("CtripBusiness", "send " + serviceCode + " failed", e);
            // Reports the IP to SocketFactory, the same object whose chooseIP picks servers; ip is
            // still null when serverIP itself threw.
            SocketFactory.getInstance().markFailed(ip);
            responseEntity.setResponseState(BusinessResponseEntity.STATE_FAIL);
            responseEntity.setErrorCode(ERROR_CODE_NETWORK);
            responseEntity.setErrorInfo(ERROR_INFO_NETWORK);
        }
        return responseEntity;
    }

    /** The response class paired with a request bean: XxxRequest[Vn] answers with XxxResponse[Vn]. */
    public static Class<?> getResponseClass(CtripBusinessBean requestBean) {
        if (requestBean == null) {
            return null;
        }
        String name = requestBean.getClass().getName();
        // lastIndexOf matches the final "Request" in the full class name. Example:
        // a.b.HotelRequestV2 first tries a.b.HotelResponseV2, then a.b.HotelResponse.
        int at = name.lastIndexOf("Request");
        if (at < 0) {
            return null;
        }
        String responseName = name.substring(0, at) + "Response" + name.substring(at + "Request".length());
        try {
            return Class.forName(responseName);
        } catch (ClassNotFoundException e) {
            try {
                // This fallback drops whatever followed "Request"; the result is null when neither
                // class exists.
                return Class.forName(name.substring(0, at) + "Response");
            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }

    static String buildRequestBody(BusinessRequestEntity requestEntity) {
        CtripBusinessBean bean = requestEntity.getRequestBean();
        JSONObject head = new JSONObject();
        // With a CommConfig source every head value comes from it, with nulls turned into ""; auth
        // carries the login ticket.
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source != null) {
            head.put("clientId", nonNull(source.getClientID()));
            head.put("userId", nonNull(source.getUserID()));
            head.put("auth", nonNull(source.getLoginTikcet()));
            head.put("sourceId", nonNull(source.getSourceID()));
            head.put("version", nonNull(source.getVersion()));
            head.put("systemCode", nonNull(source.getSystemCode()));
            head.put("language", nonNull(source.getLanguage()));
            head.put("deviceId", nonNull(source.getDeviceID()));
        } else {
            // Without a source only BusinessController attributes and BusinessCommonParameter fill
            // the head; clientId and userId skip nonNull, and auth, language and deviceId are left
            // out.
            head.put("clientId", BusinessController.getAttribute(CacheKeyEnum.client_id));
            head.put("userId", BusinessController.getAttribute(CacheKeyEnum.user_id));
            head.put("sourceId", nonNull(BusinessCommonParameter.SOURCEID));
            head.put("version", nonNull(BusinessCommonParameter.VERSION));
            head.put("systemCode", nonNull(BusinessCommonParameter.SYSTEMCODE));
        }
        // requestType is the bean class's simple name, such as HotelRequestV2.
        head.put("requestType", bean.getClass().getSimpleName());
        head.put("token", nonNull(requestEntity.getToken()));
        JSONObject root = new JSONObject();
        root.put("head", head);
        // The bean's JSON text is parsed back, so body nests as an object rather than a quoted
        // string.
        root.put("body", JSON.parse(beanToJson(bean)));
        return root.toJSONString();
    }

    /** The bean's public fields as JSON, without realServiceCode. */
    public static String beanToJson(Object bean) {
        PropertyFilter filter = new PropertyFilter() {
            @Override
            public boolean apply(Object object, String name, Object value) {
                // realServiceCode is left out of the body because it is already in the URL path.
                return !"realServiceCode".equals(name);
            }
        };
        // WriteMapNullValue keeps null fields as explicit nulls, and
        // DisableCircularReferenceDetect writes a repeated object in full instead of a "$ref"
        // reference.
        return JSON.toJSONString(bean, filter, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    static void fillResponse(BusinessResponseEntity responseEntity, String reply, Class<?> responseClass) {
        if (responseClass == null) {
            throw new IllegalArgumentException("no response class");
        }
        // A reply that yields no CtripBusinessBean, such as an empty string, throws here, and
        // sendServer turns that into the network error.
        Object parsed = JSON.parseObject(reply, responseClass);
        if (!(parsed instanceof CtripBusinessBean)) {
            throw new IllegalStateException("empty reply");
        }
        CtripBusinessBean bean = (CtripBusinessBean) parsed;
        // The parsed bean replaces the empty one before the code check, so server errors still
        // return their data.
        responseEntity.setResponseBean(bean);
        // Only a public non-static int field named result counts; otherwise both code and message
        // switch to returnCode and returnMessage.
        Integer code = intField(bean, "result");
        String message = stringField(bean, "resultMessage");
        if (code == null) {
            code = intField(bean, "returnCode");
            message = stringField(bean, "returnMessage");
        }
        // Having neither field, or a value of 0, counts as success. Example: result 0 gives state
        // "0" and code 0, while returnCode 2005 with returnMessage "x" gives state "1", code 2005
        // and info "x".
        if (code != null && code != 0) {
            responseEntity.setResponseState(BusinessResponseEntity.STATE_FAIL);
            responseEntity.setErrorCode(code);
            responseEntity.setErrorInfo(message == null ? "" : message);
        } else {
            responseEntity.setResponseState(BusinessResponseEntity.STATE_SUCCESS);
            responseEntity.setErrorCode(0);
            responseEntity.setErrorInfo("");
        }
    }

    private static String serverIP(String serviceCode) {
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source == null) {
            // With no source, the test server address from CtripConfig is used.
            return CtripConfig.SERVER_IP_TEST;
        }
        CommConfig.EnvTypeEnum env = source.getCurrentEnvType();
        if (env == CommConfig.EnvTypeEnum.ENV_TYPE_TEST) {
            return source.getTestIP(serviceCode);
        } else if (env == CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL) {
            return source.getSpecialIP(serviceCode);
        }
        ArrayList<String> ips = source.getServerIPList(serviceCode);
        if (ips == null || ips.isEmpty()) {
            ips = source.getAllServerIPList();
        }
        // chooseIP picks among the service's IPs, or among all servers when the service lists
        // none; a null choice aborts the request.
        String ip = SocketFactory.getInstance().chooseIP(ips);
        if (ip == null) {
            throw new IllegalStateException("no server IP for " + serviceCode);
        }
        return ip;
    }

    private static int serverPort(String serviceCode, boolean shortConn) {
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source == null) {
            return CtripConfig.PORT_TEST;
        }
        CommConfig.EnvTypeEnum env = source.getCurrentEnvType();
        if (env == CommConfig.EnvTypeEnum.ENV_TYPE_TEST) {
            return source.getTestPort(serviceCode);
        } else if (env == CommConfig.EnvTypeEnum.ENV_TYPE_SPESCIAL) {
            return source.getSpecialPort(serviceCode);
        }
        // Short requests, and any request while long connections are off, use the first short
        // port, or the hot short port when the list is empty. Only long requests with the flag on
        // get the long port.
        if (shortConn || !CtripConfig.isLongConnectFlag) {
            ArrayList<Integer> ports = source.getShortPorts();
            return (ports == null || ports.isEmpty()) ? source.getHotShortPort() : ports.get(0);
        }
        return source.getLongPort();
    }

    /**
     * synchronized, so concurrent first calls build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            // Shares KeepAliveManager's pool; timeouts are 15 s to connect and 30 s for reading
            // and writing.
            client.setConnectionPool(KeepAliveManager.getInstance().getConnectionPool());
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
            client.setWriteTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    private static CtripBusinessBean newBean(Class<?> beanClass) {
        if (beanClass == null) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; any failure, or a class that isn't a
            // bean, gives null.
            Object bean = beanClass.newInstance();
            return bean instanceof CtripBusinessBean ? (CtripBusinessBean) bean : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Integer intField(Object bean, String name) {
        Field field = publicField(bean, name);
        // A boxed Integer field is rejected; only a primitive int is read.
        if (field == null || field.getType() != int.class) {
            return null;
        }
        try {
            return field.getInt(bean);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static String stringField(Object bean, String name) {
        Field field = publicField(bean, name);
        // Only a field declared exactly as String is accepted.
        if (field == null || field.getType() != String.class) {
            return null;
        }
        try {
            return (String) field.get(bean);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static Field publicField(Object bean, String name) {
        try {
            // getField finds public fields, inherited ones included; static fields are ignored, so
            // constants with these names don't count.
            Field field = bean.getClass().getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Turns null into "", so these head values are never JSON nulls.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
