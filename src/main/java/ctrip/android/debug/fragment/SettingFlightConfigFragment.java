/*
 * Builds a host and port form in code, backed by one preference file named by prefsName().
 * Subclasses change only prefsName() and title(), so the same "host" and "port" keys live in a
 * different file for each server. The form is filled from the file when the view is built and
 * written back when save is tapped.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Debug: edits the flight test server (prefs FlightConfig "host"/"port") used by the flight pages.
 * Other server screens override prefsName() and title().
 */
public class SettingFlightConfigFragment extends Fragment {

    public static final String kPrefsName = "FlightConfig";

    /**
     * Called both when the view is built and on save. An override must return the same name each
     * time, or the form reads one file and writes another.
     */
    protected String prefsName() {
        return kPrefsName;
    }

    protected String title() {
        return "机票测试服务器";
    }

    private EditText hostEdit;
    private EditText portEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName(), Context.MODE_PRIVATE);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root keeps taps from passing to the views underneath.
        root.setClickable(true);
        TextView label = new TextView(ctx);
        label.setText(title());
        root.addView(label);
        hostEdit = new EditText(ctx);
        hostEdit.setSingleLine(true);
        hostEdit.setHint("host");
        hostEdit.setText(prefs.getString("host", ""));
        root.addView(hostEdit);
        portEdit = new EditText(ctx);
        portEdit.setSingleLine(true);
        portEdit.setHint("port");
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A stored 0 counts as no port and is shown as an empty field.
        int port = prefs.getInt("port", 0);
        portEdit.setText(port > 0 ? String.valueOf(port) : "");
        root.addView(portEdit);
        Button save = new Button(ctx);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getActivity();
                if (c == null) {
                    return;
                }
                // Uses the activity rather than the inflater's context, and stops if the fragment
                // is no longer attached.
                SharedPreferences.Editor editor = c.getSharedPreferences(prefsName(), Context.MODE_PRIVATE).edit();
                // Host is trimmed and saved even when empty, so clearing the field clears the
                // stored host.
                editor.putString("host", hostEdit.getText().toString().trim());
                String p = portEdit.getText().toString().trim();
                try {
                    // An empty port is saved as 0, which reads back as empty. Text that doesn't
                    // fit an int shows a toast and returns before commit, so neither host nor port
                    // is written.
                    editor.putInt("port", p.length() == 0 ? 0 : Integer.parseInt(p));
                } catch (NumberFormatException e) {
                    Toast.makeText(c, "端口有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                editor.commit();
                Toast.makeText(c, "已保存", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(save);
        return root;
    }
}
