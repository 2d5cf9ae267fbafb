/*
 * Shows a fixed list of quick phrases from a string array resource in a RecyclerView. Tapping a
 * phrase returns RESULT_OK with that phrase in "result" and finishes. The adapter and the click
 * handler share the same phrases list, so a tapped position always maps to the phrase drawn there.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.ShortUpAdapter;
import ctrip.android.tour.im.utils.ChatRecyclerViewDecoration;
import ctrip.android.tour.im.utils.MyItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a quick phrase. Tapping one returns RESULT_OK with the phrase in "result"; back returns
 * RESULT_CANCELED.
 */
public class ShortCutMsgActivity extends Activity {

    private List<String> phrases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_shortcut_msg);
        ((TextView) findViewById(R.id.cttour_chat_title_text)).setText(R.string.cttour_chat_shortcut_title);
        findViewById(R.id.cttour_chat_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The array is copied into a resizable list, which is the one both the adapter and the
        // click check use.
        phrases = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cttour_chat_shortcut_messages)));
        RecyclerView list = (RecyclerView) findViewById(R.id.cttour_chat_shortcut_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        ChatRecyclerViewDecoration decoration = new ChatRecyclerViewDecoration();
        decoration.setSize(1);
        list.addItemDecoration(decoration);
        ShortUpAdapter adapter = new ShortUpAdapter(this, phrases);
        // Set before the adapter is attached, so every holder gets it.
        adapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check guards against an adapter position that no longer matches the
                // list, such as a stale position.
                if (position < 0 || position >= phrases.size()) {
                    return;
                }
                Intent data = new Intent();
                // The caller reads the phrase under the key "result".
                data.putExtra("result", phrases.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        list.setAdapter(adapter);
    }
}
