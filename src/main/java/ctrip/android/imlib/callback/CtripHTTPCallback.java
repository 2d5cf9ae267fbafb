package ctrip.android.imlib.callback;

import com.squareup.okhttp.Callback;

/**
 * The chat SDK's HTTP callback: okhttp's onFailure(Request, IOException) and
 * onResponse(Response).
 */
public interface CtripHTTPCallback extends Callback {
}
