/*
 * Looks up a city model for a geo address by POSTing the address as JSON to a remote endpoint.
 * asyncRequest starts a worker thread that calls syncRequest, which builds the body with
 * buildRequestBody, sends it and joins the response lines into one string. That string, or null,
 * is posted as message 0 to mHandler on the main looper. The handler parses it with
 * CTCtripCity.create and passes the result to mCallback. The callback is read only when the
 * message is handled on the main thread, so it must be set before the response arrives or the
 * result is dropped.
 */
package ctrip.android.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class CTLocationRequestCtripCity {
    private CTGeoAddress geoAddress;
    private LocationRequestCallback mCallback;

    interface LocationRequestCallback {
        void onFinish(CTCtripCity ctCtripCity);
    }

    public CTLocationRequestCtripCity(CTGeoAddress geoAddr){
        geoAddress = geoAddr;
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    public void setRequestCallback(LocationRequestCallback callback){
        mCallback = callback;
    }

    /**
     * When geoAddress is null the result is an empty JSON object, and it is still sent. Any
     * exception thrown while filling the object is printed, and the fields put so far are
     * returned.
     */
    private JSONObject buildRequestBody(){

        CTGeoAddress curAddr = geoAddress;

        JSONObject bodyObject = new JSONObject();
        try {
            if(curAddr!=null){
                bodyObject.put("Longitude",curAddr.coordinate.longitude);
                bodyObject.put("Latitude",curAddr.coordinate.latitude);
                bodyObject.put("Language","CN");
                bodyObject.put("CountryName",curAddr.country);
                bodyObject.put("ProvinceName",curAddr.province);
                bodyObject.put("L1CityName",curAddr.city);
                bodyObject.put("L2CityName",curAddr.district);
                bodyObject.put("TownName","");
                // The head object is parsed from the string returned by
                // CTLocationUtil.getHeadJsonString. If that string is not valid JSON, the catch
                // below keeps every field put before this line and leaves head out.
                bodyObject.put("head", new JSONObject(CTLocationUtil.getHeadJsonString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyObject;
    }


    /**
     * Returns at once. The result reaches the callback later, on the main thread, through mHandler
     * with what set to 0.
     */
    public void asyncRequest() {

        new Thread() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                String result = syncRequest();
                LocationLogUtil.i("asyncRequest result:" + result);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }.start();

    }


    /**
     * Bound to the main looper, so handleMessage, and with it the callback, runs on the main
     * thread whichever thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }

        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String result = (String)msg.obj;
                    // A null result means syncRequest failed before the response stream opened. If
                    // a read fails midway, the partial string is still passed to
                    // CTCtripCity.create.
                    if(result==null){
                        if(mCallback != null){
                            mCallback.onFinish(null);
                        }
                        return;
                    }
                    CTCtripCity cityModel = CTCtripCity.create(result);
                    if(mCallback != null){
                        mCallback.onFinish(cityModel);
                    }
                    break;
            }
        }
    };

    /**
     * Blocks until the exchange finishes or times out, so it runs on the worker thread from
     * asyncRequest. It returns null if an exception occurs before the response stream opens.
     */
    private String syncRequest() {


        String result = null;

        OutputStream out = null;
        BufferedReader in = null;

        String content = buildRequestBody().toString();
        try {

            String url = CTLocationUtil.getCtripCityRequestUrl();
            LocationLogUtil.i("syncRequest url:" + url);

            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            // 20 * 1000 = 20000 ms, applied to connecting and to each read.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("request_version", "Android_CTSDKVer_" + CTLocationUtil.getSdkVersion());
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = conn.getOutputStream();
            out.write(content.getBytes("utf-8"));
            out.flush();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Set to an empty string only after the input stream has opened, so an empty response
            // body yields "" rather than null.
            result = "";
            String line = "";
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so a response spread over several lines is
                // joined with no separator between them.
                result +=line;
            }
        } catch (Exception e) {
            LocationLogUtil.i("发送 POST 请求出现异常！"+e);
            e.printStackTrace();
        }
        finally{
            try {
                if(out!=null){
                    out.close();
                }
                if(in!=null){
                    in.close();
                }
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

}
