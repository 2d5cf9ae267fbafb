/*
 * Prepares the WebView cookie store for a page URL: it enables cookies, optionally records a
 * version timestamp cookie for the URL's host, and, when that host belongs to one of three fixed
 * domains, writes login ticket and user id cookies scoped to that whole domain. isHostInDomain
 * decides the domain match, and clearCookie wipes the store.
 */
package ctrip.android.view.utils;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;

import java.net.URI;

public class CookieM {
    /**
     * 设置WebView的Cookie
     *
     * @param homeWebView 主展厅的webview
     * @param homeUrl     主展厅的url
     * @param time        包的时间戳
     */

    public static void setCookie(WebView homeWebView, String homeUrl,
                                 String time) {
        try {
            if (!TextUtils.isEmpty(homeUrl)) {
                CookieManager manager = CookieManager.getInstance();

                if (Build.VERSION.SDK_INT >= 21) {
                    manager.setAcceptThirdPartyCookies(homeWebView, true);
                }
                manager.setAcceptCookie(true);
                URI uri = new URI(homeUrl);

                // A URL without a host makes getHost null and throws here; the catch below turns
                // that, and a malformed URI, into a silent return with only the accept settings
                // applied.
                String h = uri.getHost().toLowerCase();

                String domain = "";
                if (!TextUtils.isEmpty(time))
                    manager.setCookie(uri.getHost(), "vbkTimeVersion=" + time);

                if (isHostInDomain(h, "corp-site.example")) {
                    domain = ".corp-site.example";
                } else if (isHostInDomain(h, "main-site.example")) {
                    domain = ".main-site.example";
                } else if (isHostInDomain(h, "qa-site.example")) {
                    domain = ".qa-site.example";
                }

                // Hosts outside the three domains stop here, so they get at most the timestamp
                // cookie.
                if (TextUtils.isEmpty(domain)) {
                    return;
                }

                StringBuilder builderCticket = new StringBuilder();
                StringBuilder guid = new StringBuilder();
                // Values come from the login session key auth_ticket and the cached user_id; the
                // Domain attribute with its leading dot and Path=/ send them to every subdomain
                // and path.
                builderCticket.append("cticket=").append(CtripLoginManager.getLoginSessionForKey("auth_ticket")).append(";")
                        .append("Domain=").append(domain)
                        .append(";").append("Path=/");

                guid.append("DUID=").append(BusinessController.getAttribute(CacheKeyEnum.user_id)).append(";")
                        .append("Domain=").append(domain)
                        .append(";").append("Path=/");

                manager.setCookie(uri.getHost(), builderCticket.toString());
                manager.setCookie(uri.getHost(), guid.toString());
            }
        } catch (Exception e) {
            return;
        }
    }

    private static boolean isHostInDomain(String host, String domain) {
        // Matches the domain itself or a subdomain; the dot stops host ab.com matching b.com,
        // while a.b.com matches.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * 清除本地保存的所有Cookie
     */
    public static void clearCookie() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookie();
    }
}
