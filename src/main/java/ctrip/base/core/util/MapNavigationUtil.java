/*
 * Opens a route in an installed map app through an ACTION_VIEW intent. The app is picked either
 * from a requested map type (openNavigation) or by the user in a dialog (popMapNavigationDialog).
 * Both paths gather candidate package names through installedMaps, then hand the chosen package
 * and the route data to launch. launch builds the app-specific URI with buildUri and starts it.
 * The only state is the activity, used for package lookups, the dialog and startActivity, and
 * MAP_WEB serves as the package name of the browser fallback.
 */
package ctrip.base.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.foundation.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Route guidance in an installed map app. The destination comes in a Bundle: "mGeoLatStr" /
 * "mGeoLongStr" (and "_google" variants for the overseas map). Without a suitable app the route
 * opens in the browser.
 */
public class MapNavigationUtil {

    /**
     * Values for diagLevel; installedMaps only tests for OverseaNav, so any other value counts as
     * normal.
     */
    public static final int NormalNav = 0;
    public static final int OverseaNav = 1;

    /**
     * Map types accepted by packageOf, compared ignoring case; MAP_WEB also doubles as the pseudo
     * package name of the browser in choices, buildUri and launch.
     */
    public static final String MAP_BAIDU = "baidu";
    public static final String MAP_GAODE = "gaode";
    public static final String MAP_GOOGLE = "google";
    public static final String MAP_WEB = "web";

    static final String PKG_BAIDU = "com.baidu.BaiduMap";
    static final String PKG_GAODE = "com.autonavi.minimap";
    static final String PKG_GOOGLE = "com.google.android.apps.maps";

    public interface OnMapSelectedCallback {
        /** The chosen map's package name ("web" for the browser), or null when the dialog was cancelled. */
        void selectedMapCallback(String selectedBundleId);
    }

    private final Activity activity;

    /**
     * Instances come only from getInstance, which builds a new one on every call, so callers never
     * share one.
     */
    private MapNavigationUtil(Activity activity) {
        this.activity = activity;
    }

    public static MapNavigationUtil getInstance(Activity activity) {
        return new MapNavigationUtil(activity);
    }

    /**
     * Opens the route in the map named by mapType ("baidu", "gaode", "google"); other values or a
     * missing app use the first installed map, else the browser.
     */
    public void openNavigation(String mapType, String fromLon, String fromLat, String fromName, Bundle to, String toName) {
        String pkg = packageOf(mapType);
        // Falls back when the type is unknown (packageOf gives null) or the app is absent. For
        // example, "baidu" without Baidu installed but with Gaode installed opens Gaode, because
        // installedMaps lists Baidu, Gaode, Google in that order.
        if (pkg == null || !isInstalled(pkg)) {
            List<String> installed = installedMaps(NormalNav);
            pkg = installed.isEmpty() ? MAP_WEB : installed.get(0);
        }
        // This path always passes common coordinates and driving mode.
        launch(pkg, fromLon, fromLat, fromName, to, toName, CtripLatLng.CTLatLngType.COMMON, "driving");
    }

    /**
     * Lets the user choose among the installed maps (only the overseas map for OverseaNav, plus
     * the browser), opens the route there and reports the choice.
     */
    public void popMapNavigationDialog(final String fromLon, final String fromLat, final String fromName, final Bundle to,
                                       final String toName, int diagLevel, final CtripLatLng.CTLatLngType latLngType,
                                       final String navigateMode, final OnMapSelectedCallback callback) {
        // A finishing activity cannot show a dialog, so the call returns without invoking the
        // callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> choices = installedMaps(diagLevel);
        // The browser is always the last entry, so the list is never empty; labels are built in
        // the same order, which keeps each dialog index aligned with choices.
        choices.add(MAP_WEB);
        String[] labels = new String[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            labels[i] = labelOf(choices.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择地图")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into labels, and labels was filled from choices in
                        // the same order.
                        String pkg = choices.get(which);
                        launch(pkg, fromLon, fromLat, fromName, to, toName, latLngType, navigateMode);
                        if (callback != null) {
                            callback.selectedMapCallback(pkg);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.selectedMapCallback(null);
                        }
                    }
                })
                .show();
    }

    /**
     * The order is fixed as Baidu, Gaode, Google, and OverseaNav keeps only Google; the list is a
     * new ArrayList each call, so the dialog may append to it.
     */
    List<String> installedMaps(int diagLevel) {
        List<String> maps = new ArrayList<String>();
        if (diagLevel != OverseaNav) {
            if (isInstalled(PKG_BAIDU)) {
                maps.add(PKG_BAIDU);
            }
            if (isInstalled(PKG_GAODE)) {
                maps.add(PKG_GAODE);
            }
        }
        if (isInstalled(PKG_GOOGLE)) {
            maps.add(PKG_GOOGLE);
        }
        return maps;
    }

    private static String packageOf(String mapType) {
        if (MAP_BAIDU.equalsIgnoreCase(mapType)) {
            return PKG_BAIDU;
        } else if (MAP_GAODE.equalsIgnoreCase(mapType) || "amap".equalsIgnoreCase(mapType)) {
            return PKG_GAODE;
        } else if (MAP_GOOGLE.equalsIgnoreCase(mapType)) {
            return PKG_GOOGLE;
        }
        return null;
    }

    private static String labelOf(String pkg) {
        if (PKG_BAIDU.equals(pkg)) {
            return "百度地图";
        } else if (PKG_GAODE.equals(pkg)) {
            return "高德地图";
        } else if (PKG_GOOGLE.equals(pkg)) {
            return "Google地图";
        }
        // Any other value, including MAP_WEB, gets the web map label.
        return "网页地图";
    }

    private boolean isInstalled(String pkg) {
        // getPackageInfo throws NameNotFoundException for an absent package; any other failure,
        // such as a null activity, also counts as not installed.
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** The intent URI for a map app (or the web map for MAP_WEB). */
    static String buildUri(String pkg, String fromLon, String fromLat, String fromName, Bundle to, String toName,
                           CtripLatLng.CTLatLngType type, String mode) {
        // A null bundle or missing keys give empty coordinates, and the _google keys fall back to
        // the plain ones; e.g. only mGeoLatStr "31.2" makes gLat "31.2" too.
        String toLat = to == null ? "" : to.getString("mGeoLatStr", "");
        String toLon = to == null ? "" : to.getString("mGeoLongStr", "");
        String gLat = to == null ? toLat : to.getString("mGeoLatStr_google", toLat);
        String gLon = to == null ? toLon : to.getString("mGeoLongStr_google", toLon);
        // GPS type marks WGS-84 input; anything else is sent as gcj02 to Baidu and dev=0 to Gaode.
        boolean gps = type == CtripLatLng.CTLatLngType.GPS;
        String m = mode == null ? "driving" : mode;
        if (PKG_BAIDU.equals(pkg)) {
            return "baidumap://map/direction?origin=latlng:" + fromLat + "," + fromLon + "|name:" + enc(fromName)
                    + "&destination=latlng:" + toLat + "," + toLon + "|name:" + enc(toName)
                    + "&mode=" + m + "&coord_type=" + (gps ? "wgs84" : "gcj02");
        } else if (PKG_GAODE.equals(pkg)) {
            // Gaode route type: 2 for walking, 1 for transit, 0 for driving and any other mode.
            int t = "walking".equals(m) ? 2 : ("transit".equals(m) ? 1 : 0);
            return "androidamap://route?sourceApplication=app&slat=" + fromLat + "&slon=" + fromLon
                    + "&sname=" + enc(fromName) + "&dlat=" + toLat + "&dlon=" + toLon + "&dname=" + enc(toName)
                    + "&dev=" + (gps ? 1 : 0) + "&t=" + t;
        } else if (PKG_GOOGLE.equals(pkg)) {
            // Google mode letters: w for walking, r for transit, d otherwise; only the destination
            // is passed, the start is not.
            String gm = "walking".equals(m) ? "w" : ("transit".equals(m) ? "r" : "d");
            return "google.navigation:q=" + gLat + "," + gLon + "&mode=" + gm;
        }
        // Reached for MAP_WEB and any unknown package, and uses the Google coordinates for the
        // destination.
        return "https://maps.google.com/maps?saddr=" + fromLat + "," + fromLon + "&daddr=" + gLat + "," + gLon;
    }

    private void launch(String pkg, String fromLon, String fromLat, String fromName, Bundle to, String toName,
                        CtripLatLng.CTLatLngType type, String mode) {
        String uri = buildUri(pkg, fromLon, fromLat, fromName, to, toName, type, mode);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Setting the package sends the intent only to that app; the browser intent stays open
            // to any handler.
            if (!MAP_WEB.equals(pkg)) {
                intent.setPackage(pkg);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no matching activity are only logged; the dialog path still reports
            // the chosen package to the callback.
            LogUtil.e("MapNavigationUtil", "cannot open " + uri + ": " + e);
        }
    }

    /**
     * A null name becomes an empty string, and an encoding failure also yields an empty string.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
