/*
 * Reads the experiment list once, when the page opens: from the in-memory application cache or, if
 * that is empty, from the JSON kept in shared preferences. It shows one two-line row per
 * experiment, with the count as title. Nothing here changes the experiments.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import ctrip.base.core.util.SharePrefrencesUtil;
import ctrip.business.cache.ApplicationCache;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the A/B experiments the app holds (memory cache, else the stored copy): code, version,
 * default version, state and period.
 */
public class ABTestingListSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setPadding(16, 16, 16, 16);
        root.addView(title);
        List<CtripABTestingManager.CtripABTestResultModel> models = loadModels();
        ArrayList<String> rows = new ArrayList<String>();
        for (CtripABTestingManager.CtripABTestResultModel m : models) {
            // First line: code, version, default version and on/off state. Second line: begin and
            // end time.
            rows.add(m.expCode + " : " + m.expVersion + "  (默认 " + m.expDefaultVersion + ", " + (m.state ? "开启" : "关闭") + ")\n"
                    + m.beginTime + " ~ " + m.endTime);
        }
        // With no rows, the title says there is no data; otherwise it shows the number of
        // experiments.
        title.setText(rows.isEmpty() ? "没有实验数据" : "实验数: " + rows.size());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @SuppressWarnings("unchecked")
    private List<CtripABTestingManager.CtripABTestResultModel> loadModels() {
        try {
            Object cached = ApplicationCache.getInstance().get(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);
            // An empty cached list counts as missing, so the stored copy is tried next.
            if (cached instanceof List && !((List) cached).isEmpty()) {
                return (List<CtripABTestingManager.CtripABTestResultModel>) cached;
            }
            String json = SharePrefrencesUtil.getString(CtripABTestingManager.getInstance().STORAGEKEY, "");
            if (json != null && json.length() > 0) {
                // fastjson maps each array element to a result model.
                List<CtripABTestingManager.CtripABTestResultModel> list = JSON.parseArray(json, CtripABTestingManager.CtripABTestResultModel.class);
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            // A parse failure or other exception ends in an empty list, so the page shows no data
            // rather than crashing.
            e.printStackTrace();
        }
        return new ArrayList<CtripABTestingManager.CtripABTestResultModel>();
    }
}
