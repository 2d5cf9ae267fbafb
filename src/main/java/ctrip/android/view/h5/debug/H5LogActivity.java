/*
 * Shows the log lines that H5LogUtil keeps in memory as one selectable text, with a button that
 * clears them and redraws. The text is read when the page opens and after a clear, not while it is
 * shown, so new lines need the page reopened.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ctrip.android.view.h5.util.H5LogUtil;

import java.util.List;

/**
 * Shows the hybrid package log (H5LogUtil.xlgLog) kept in memory, newest last.
 */
public class H5LogActivity extends Activity {

    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button clear = new Button(this);
        clear.setText("清空日志");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kept logs are cleared first, so refresh then shows the empty notice.
                H5LogUtil.clearKeptLogs();
                refresh();
            }
        });
        root.addView(clear);
        ScrollView scroll = new ScrollView(this);
        logText = new TextView(this);
        logText.setPadding(16, 16, 16, 16);
        // Selectable text lets lines be copied out.
        logText.setTextIsSelectable(true);
        scroll.addView(logText);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        refresh();
    }

    private void refresh() {
        List<String> logs = H5LogUtil.getKeptLogs();
        if (logs.isEmpty()) {
            logText.setText("暂无日志");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : logs) {
            // Each kept line becomes one text line, in the order getKeptLogs returns them.
            sb.append(line).append('\n');
        }
        logText.setText(sb.toString());
    }
}
