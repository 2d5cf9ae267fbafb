/*
 * The launch helpers copy the non-null items into an ArrayList and pass it as a Serializable
 * extra. onCreate reads it back into mItems and builds a heading plus one text row per item in
 * code. A row tap calls openInMapApp with the item at the same index. Subclasses change the
 * started class through start and the heading through getScreenTitle; coordinates are shown and
 * sent as given, with no conversion.
 */
package ctrip.base.logical.util.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Map screen for points in China. Without a map engine it lists the points with their
 * coordinates; tapping one hands it to a map app through a geo: link.
 */
public class CtripBaiduMapActivity extends Activity {

    public static final String KEY_MAP_ITEMS = "map_item_infos";

    public static void startFrom(Activity activity, SimpleMapItemInfo[] items) {
        start(activity, CtripBaiduMapActivity.class, items);
    }

    /**
     * A null activity or array starts nothing; null entries are dropped so every row maps to a
     * real item.
     */
    static void start(Activity activity, Class<?> cls, SimpleMapItemInfo[] items) {
        if (activity == null || items == null) {
            return;
        }
        ArrayList<SimpleMapItemInfo> list = new ArrayList<SimpleMapItemInfo>();
        for (SimpleMapItemInfo item : items) {
            if (item != null) {
                list.add(item);
            }
        }
        Intent intent = new Intent(activity, cls);
        // ArrayList is Serializable, so the list travels in the intent extra.
        intent.putExtra(KEY_MAP_ITEMS, list);
        activity.startActivity(intent);
    }

    /**
     * Starts empty, so a missing extra simply shows an empty list.
     */
    protected ArrayList<SimpleMapItemInfo> mItems = new ArrayList<SimpleMapItemInfo>();

    protected String getScreenTitle() {
        return "地图";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(KEY_MAP_ITEMS);
        // Any other extra type is ignored and mItems stays empty.
        if (extra instanceof ArrayList) {
            mItems = (ArrayList<SimpleMapItemInfo>) extra;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getScreenTitle());
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        ListView listView = new ListView(this);
        ArrayList<String> rows = new ArrayList<String>();
        // One row per item in order keeps list positions equal to mItems indexes for the click
        // handler.
        for (SimpleMapItemInfo item : mItems) {
            StringBuilder sb = new StringBuilder();
            sb.append(TextUtils.isEmpty(item.title) ? "" : item.title);
            if (!TextUtils.isEmpty(item.subTitle)) {
                sb.append("\n").append(item.subTitle);
            }
            // Example row: title, an optional subtitle line, then "31.2, 121.5".
            sb.append("\n").append(item.latitude).append(", ").append(item.longitude);
            rows.add(sb.toString());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openInMapApp(mItems.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    protected void openInMapApp(SimpleMapItemInfo item) {
        // The title is URL-encoded inside parentheses; with lat 31.2, lng 121.5 and title "A B"
        // the link is geo:31.2,121.5?q=31.2,121.5(A%20B).
        String label = TextUtils.isEmpty(item.title) ? "" : "(" + Uri.encode(item.title) + ")";
        Uri uri = Uri.parse("geo:" + item.latitude + "," + item.longitude + "?q=" + item.latitude + "," + item.longitude + label);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With no app able to open geo: links the tap does nothing, instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
