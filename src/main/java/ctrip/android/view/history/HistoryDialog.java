/*
 * Builds its whole layout in code (title, state line, list) and fills it from the event bus rather
 * than from a return value. show() registers the dialog as a subscriber, shows it, then sends the
 * history request. onGetBrowserHistory receives the answer on the main thread and rebuilds
 * mHistory and the adapter together. dismiss() takes the dialog off the bus again. mHistory and
 * the adapter's strings are kept index for index, which is what lets a tapped list position pick
 * its HistoryInfo.
 */
package ctrip.android.view.history;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.view.history.services.GetBrowserHistoryEvent;
import ctrip.android.view.history.services.HistoryInfo;
import ctrip.android.view.history.services.HistoryInfosManager;
import ctrip.android.view.history.services.JsHistoryParams;
import ctrip.base.core.eventbus.CtripEventBus;

/**
 * The user's browse history in a dialog. show() asks HistoryInfosManager for the history of the
 * given business type and product; the answer arrives as a GetBrowserHistoryEvent and fills the
 * list. Tapping an entry opens its detail page and closes the dialog.
 */
public class HistoryDialog extends Dialog {

    /**
     * Kept to open the tapped entry's page from the hosting activity once the dialog is gone.
     */
    private final Activity mActivity;
    private final TextView mStateText;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Holds the entries behind the list rows. Row i of mAdapter is always mHistory.get(i), because
     * both are cleared and appended together and null entries are skipped in both.
     */
    private final List<HistoryInfo> mHistory = new ArrayList<HistoryInfo>();

    public HistoryDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(activity);
        title.setText("浏览历史");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 12);
        root.addView(title);
        mStateText = new TextView(activity);
        mStateText.setTextColor(Color.DKGRAY);
        mStateText.setPadding(24, 12, 24, 12);
        mStateText.setText("加载中…");
        root.addView(mStateText);
        ListView listView = new ListView(activity);
        mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the index into mHistory; a position outside it does nothing.
                if (position >= 0 && position < mHistory.size()) {
                    // The URL is read before dismiss(), and the page is opened only after the
                    // dialog is closed.
                    String url = mHistory.get(position).detailURL;
                    dismiss();
                    CtripH5Manager.openUrl(mActivity, url, mHistory.get(position).title);
                }
            }
        });
        // WRAP_CONTENT height lets the list grow with its rows below the title and state line.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void show(JsHistoryParams params) {
        List<String> bizTypes = new ArrayList<String>();
        // A null or empty bizType leaves bizTypes empty. A null params sends null product and
        // sailing ids and 0 for both city ids.
        if (params != null && params.bizType != null && params.bizType.length() > 0) {
            bizTypes.add(params.bizType);
        }
        show(bizTypes, params == null ? null : params.productId, params == null ? 0 : params.saleCityId,
                params == null ? 0 : params.departCityId, params == null ? null : params.sailingId);
    }

    public void show(List<String> bizTypes, String productId, int saleCityId, int departCityId, String sailingId) {
        // Registering before the request goes out means the reply cannot be posted while the
        // dialog is not yet a subscriber. While registered, the dialog takes every
        // GetBrowserHistoryEvent posted on the bus, not only the reply to this call.
        CtripEventBus.register(this);
        super.show();
        HistoryInfosManager.getBrowerHistorys(bizTypes, productId, saleCityId, departCityId, sailingId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBrowserHistory(GetBrowserHistoryEvent event) {
        // Both lists are emptied first, so a failed load also removes the entries of an earlier
        // load.
        mHistory.clear();
        mAdapter.clear();
        if (event == null || !event.success) {
            mStateText.setText("浏览历史加载失败");
            return;
        }
        // A successful event without a response or historyInfos counts as empty, not as a failure.
        if (event.response != null && event.response.historyInfos != null) {
            for (HistoryInfo info : event.response.historyInfos) {
                if (info != null) {
                    mHistory.add(info);
                    // A null title is shown as an empty row, so the row count still matches
                    // mHistory.
                    mAdapter.add(info.title == null ? "" : info.title);
                }
            }
        }
        // For example, three kept entries give the state text 共3条; none gives the empty-history
        // text.
        mStateText.setText(mHistory.isEmpty() ? "暂无浏览历史" : "共" + mHistory.size() + "条");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // Taking the dialog off the bus here means a reply arriving after the dialog closes is
        // never delivered to it. Cancelling with the back key also ends here, since Dialog.cancel
        // calls dismiss.
        CtripEventBus.unregister(this);
        super.dismiss();
    }
}
