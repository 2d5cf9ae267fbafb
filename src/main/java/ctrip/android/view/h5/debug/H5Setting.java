/*
 * Holds the shared hybrid test preferences in static fields built when the class loads, and shows
 * a screen that opens a typed URL in the hybrid container. The field starts with the last saved
 * URL. On tap the text is trimmed, and an empty value is refused with a toast. Otherwise the URL
 * is saved under kTestURLKey and then opened, so the next visit shows the same address.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Hybrid test settings: the preferences the hybrid debug screens share (H5TestActivity keeps its
 * environment flags here), and a screen to open any URL in the H5 container.
 */
public class H5Setting extends Activity {

    public static final String kPrefsName = "H5Setting";
    public static final String kTestURLKey = "kTestURLKey";

    /**
     * Created from the application instance at class load, so the application must exist before
     * any code touches H5Setting; other screens read and write these preferences without needing
     * an instance of this activity.
     */
    public static SharedPreferences h5SettingSharedPrefs =
            CtripBaseApplication.getInstance().getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
    /**
     * One editor is shared by every caller; writers end with commit, which writes synchronously
     * and returns whether it succeeded.
     */
    public static SharedPreferences.Editor h5SettingSharedPrefsEditor = h5SettingSharedPrefs.edit();

    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code with no XML resource: a vertical column holding a label, the
        // URL field and the open button.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView label = new TextView(this);
        label.setText("测试URL");
        root.addView(label);
        urlEdit = new EditText(this);
        urlEdit.setHint("http://");
        urlEdit.setSingleLine(true);
        urlEdit.setText(h5SettingSharedPrefs.getString(kTestURLKey, ""));
        root.addView(urlEdit);
        Button open = new Button(this);
        open.setText("打开");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(H5Setting.this, "请输入URL", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The URL is saved before the container is asked to open it, so it is kept even
                // when the page then fails.
                h5SettingSharedPrefsEditor.putString(kTestURLKey, url).commit();
                CtripH5Manager.openUrl(H5Setting.this, url, "");
            }
        });
        root.addView(open);
        setContentView(root);
    }
}
