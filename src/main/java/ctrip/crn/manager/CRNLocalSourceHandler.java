/*
 * Resolves image names used by React Native to drawable resource ids by searching a fixed list of
 * module package names. The first instance built fills a static map from short module keys to
 * package names. resolveResourceId then tries each package's drawable resources until one has the
 * name.
 */
package ctrip.crn.manager;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.facebook.react.views.imagehelper.LocalSourceHandler;

/**
 * 用于项目中图片引用指定 R 资源文件夹
 */
public class CRNLocalSourceHandler implements LocalSourceHandler {
    /**
     * Shared by all instances and filled once; only the values are read, so the keys act as
     * labels.
     */
    private static ArrayMap<String, String> RES_MODULE_CONFIG;

    public CRNLocalSourceHandler() {
        // Later instances reuse the map built by the first constructor call.
        if (RES_MODULE_CONFIG == null) {
            RES_MODULE_CONFIG = new ArrayMap<>();
            RES_MODULE_CONFIG.put("main", "ctrip.vbooking.link");
            RES_MODULE_CONFIG.put("publicproduct", "ctrip.android.publicproduct");
            RES_MODULE_CONFIG.put("flight", "ctrip.android.flight");
            RES_MODULE_CONFIG.put("flightdispatch", "ctrip.android.flight.dispatch");
            RES_MODULE_CONFIG.put("flightusecar", "ctrip.android.flight.usecar");
            RES_MODULE_CONFIG.put("flightpassenger", "ctrip.android.flight.passenger");
            RES_MODULE_CONFIG.put("hotel", "ctrip.android.hotel");
            RES_MODULE_CONFIG.put("hotelcomment", "ctrip.android.hotel.comment");
            RES_MODULE_CONFIG.put("hotelpassenger", "ctrip.android.hotel.passenger");
            RES_MODULE_CONFIG.put("hotelmap", "ctrip.android.hotel.map");
            RES_MODULE_CONFIG.put("hotelorder", "ctrip.android.hotel.order");
            RES_MODULE_CONFIG.put("hoteldetail", "ctrip.android.hotel.detail");
            RES_MODULE_CONFIG.put("hoteltool", "ctrip.android.hotel.tool");
            RES_MODULE_CONFIG.put("destination", "ctrip.android.destination");
            RES_MODULE_CONFIG.put("destinationschedule", "ctrip.android.destination.schedule");
            RES_MODULE_CONFIG.put("destinationstrategy", "ctrip.android.destination.strategy");
            RES_MODULE_CONFIG.put("qrcode", "ctrip.android.qrcode");
            RES_MODULE_CONFIG.put("myctrip", "ctrip.android.myctrip");
            RES_MODULE_CONFIG.put("login", "ctrip.android.login");
            RES_MODULE_CONFIG.put("schedule", "ctrip.android.schedule");
            RES_MODULE_CONFIG.put("schedulejan", "ctrip.android.schedule.jan");
            RES_MODULE_CONFIG.put("train", "ctrip.android.train");
            RES_MODULE_CONFIG.put("trainpart", "ctrip.android.train.part");
            RES_MODULE_CONFIG.put("search", "ctrip.android.search");
            RES_MODULE_CONFIG.put("voice", "ctrip.android.voice");
            RES_MODULE_CONFIG.put("call", "ctrip.android.call");
            RES_MODULE_CONFIG.put("chat", "ctrip.android.chat");
            RES_MODULE_CONFIG.put("pay", "ctrip.android.pay");
            RES_MODULE_CONFIG.put("translator", "ctrip.android.translator");
            RES_MODULE_CONFIG.put("webdav", "ctrip.android.webdav");
            RES_MODULE_CONFIG.put("customerservice", "ctrip.android.customerservice");
            RES_MODULE_CONFIG.put("tour", "ctrip.android.tour");
            RES_MODULE_CONFIG.put("debug", "ctrip.android.debug");
            RES_MODULE_CONFIG.put("crn", "ctrip.android.reactnative");
        }
    }

    @Override
    public int resolveResourceId(Context context, String name) {
        int hasDrawable;
        // The first package that defines a drawable with this name wins. Iteration follows
        // ArrayMap's internal order, which is not necessarily the order of the put calls, so a
        // name defined in several packages resolves by that order.
        for (String pack : RES_MODULE_CONFIG.values()) {
            // getIdentifier returns 0 when the package has no drawable of that name, so 0 here
            // means try the next package.
            hasDrawable = context.getResources().getIdentifier(
                    name, "drawable", pack);
            if (hasDrawable != 0) {
                return hasDrawable;
            }
        }
        // Returning 0, the value getIdentifier uses for not found, signals that no listed package
        // has the drawable.
        return 0;
    }
}
