/*
 * Shows three figures from the hybrid package database in one status text and offers two actions:
 * saving data version 0, and starting a package-list request. refresh runs once when the view is
 * built and again after a reset. The check button does not refresh, so the counts shown stay as
 * they were until reset is pressed or the view is rebuilt.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5PackageManager;

/**
 * Debug: the hybrid package data version the app holds, the packages waiting for download,
 * and buttons to reset the version (the next list request asks for everything) and to fetch
 * the package list now.
 */
public class SettingDbUpdateFragment extends Fragment {

    private TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root stops taps from reaching views behind this screen.
        root.setClickable(true);
        statusText = new TextView(ctx);
        root.addView(statusText);

        Button reset = new Button(ctx);
        reset.setText("重置增量版本");
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing 0 is what the reset amounts to. refresh follows at once, so the text
                // shows the new version.
                H5DBUtil.saveMaxHybridModelDataVersion(0);
                refresh();
                Toast.makeText(getActivity(), "已重置", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(reset);

        Button update = new Button(ctx);
        update.setText("立即检查增量");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown right after this call and says only that checking began, not
                // that anything was fetched.
                H5PackageManager.requestAndDownloadH5PackageListForAppStart();
                Toast.makeText(getActivity(), "已开始检查", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(update);
        refresh();
        return root;
    }

    private void refresh() {
        // statusText must exist before this runs; refresh is only called after onCreateView
        // creates it.
        int version = H5DBUtil.getMaxHybridModelDataVersion();
        // Only the list sizes are used, and the lists themselves are not kept.
        int pending = H5DBUtil.getToDownloadHybridPackageModelList().size();
        int downloaded = H5DBUtil.getAllDownloadedHistoryModelList().size();
        statusText.setText("增量数据版本: " + version + "\n待下载: " + pending + "\n已下载: " + downloaded);
    }
}
