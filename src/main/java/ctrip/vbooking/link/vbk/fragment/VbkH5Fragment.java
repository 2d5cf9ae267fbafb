package ctrip.vbooking.link.vbk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ctrip.vbooking.link.vbk.R;

/**
 * A web page inside the settings screen. Arguments: title_show (show the title bar), title_name,
 * web_url.
 */
public class VbkH5Fragment extends VbkBaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbk_h5, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        View titleLayout = view.findViewById(R.id.titleLayout);
        titleLayout.setVisibility(args.getBoolean("title_show", false) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title_name", ""));
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        webView = (WebView) view.findViewById(R.id.homeWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString("web_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
