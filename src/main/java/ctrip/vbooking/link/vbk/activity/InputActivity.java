/*
 * Wires three debug controls. A radio group mirrors the envType preference. A URL field's text is
 * sent over the Bus to the page opener. A button starts whatever settings activity the debug
 * module returns.
 */
package ctrip.vbooking.link.vbk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.json.JSONObject;

import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.vbooking.link.vbk.R;

/**
 * Debug screen of the home page: picks the environment the app talks to (prefs ConfigSetting,
 * envType, read by Env and MainActivity), opens a typed URL in a web page, and opens the debug
 * settings.
 */
public class InputActivity extends VbkBaseActivity {

    private EditText urlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        final SharedPreferences preferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        RadioGroup envGroup = (RadioGroup) findViewById(R.id.env_group);
        // Any stored value other than "FAT", a missing one included, checks the UAT button. The
        // listener is attached only after this check, so opening the screen writes nothing back to
        // preferences.
        envGroup.check("FAT".equals(preferences.getString("envType", "UAT")) ? R.id.env_fat : R.id.env_uat);
        envGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Saved with apply(), which returns before the value reaches disk.
                preferences.edit().putString("envType", checkedId == R.id.env_fat ? "FAT" : "UAT").apply();
            }
        });
        urlInput = (EditText) findViewById(R.id.url_input);
        findViewById(R.id.open_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlInput.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                try {
                    // The request carries the url, an empty back and title, and isHideNavBar set
                    // to "0". JSON errors are swallowed, so a failed build just does nothing.
                    JSONObject data = new JSONObject();
                    data.put("url", url);
                    data.put("back", "");
                    data.put("title", "");
                    data.put("isHideNavBar", "0");
                    Bus.callData(InputActivity.this, "vbk/vbkOpenUrl", data.toString());
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.open_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callData returns an Object, and only a Class result is started. A null or any
                // other reply leaves the screen as it is.
                Object settings = Bus.callData(InputActivity.this, "debug/getSettingActivity");
                if (settings instanceof Class) {
                    startActivity(new Intent(InputActivity.this, (Class<?>) settings));
                }
            }
        });
    }
}
