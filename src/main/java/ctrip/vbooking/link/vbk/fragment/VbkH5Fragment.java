/*
 * Sets up the inherited H5Fragment from its own argument keys. It copies web_url under the
 * parent's load-url key and shows or hides the title bar. It also gives the parent its H5WebView
 * through mWebView.
 */
package ctrip.vbooking.link.vbk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.vbooking.link.vbk.R;

/**
 * A web page inside the settings screen, shown in the app's H5 container (H5WebView with its JS
 * plug-ins) under a title bar. Arguments: title_show (show the title bar), title_name, web_url.
 */
public class VbkH5Fragment extends H5Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbk_h5, container, false);
        // A fragment created without arguments gets an empty bundle, so the reads below return
        // null or their defaults instead of failing.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        Bundle args = getArguments();
        args.putString(KEY_LOAD_URL, args.getString("web_url"));
        View titleLayout = view.findViewById(R.id.titleLayout);
        titleLayout.setVisibility(args.getBoolean("title_show", false) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title_name", ""));
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back asks goBack() first, and the fragment is popped only when that returns
                // false. A null FragmentManager skips the pop.
                if (!goBack() && getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        mWebView = (H5WebView) view.findViewById(R.id.homeWebView);
        return view;
    }
}
