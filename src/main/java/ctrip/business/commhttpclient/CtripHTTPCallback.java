package ctrip.business.commhttpclient;

import com.squareup.okhttp.Callback;

/**
 * Result of an asynchronous CtripHTTPClient call: onFailure(Request, IOException) when no
 * response arrived, onResponse(Response) otherwise. Both run on a network thread.
 */
public interface CtripHTTPCallback extends Callback {
}
