/*
 * Parameters for a history request, together with a callback tag name and a close flag.
 */
package ctrip.android.view.history.services;

public class JsHistoryParams {
    public String callback_tagname;
    public boolean close;
    public String bizType;
    public String productId;
    public int saleCityId;
    public int departCityId;
    public String sailingId;
}
