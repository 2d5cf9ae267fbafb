/*
 * Builds the screen in code, fills it from two preference files, and writes both files back when
 * save is pressed. Each radio button's id is its index plus one, which is how save maps the
 * checked button back to an ENV_TYPES entry. Saving also sets static test address fields on the
 * config class and closes all keep-alive connections, so the next request connects again.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.business.comm.KeepAliveManager;
import ctrip.business.controller.CtripConfig;

/**
 * Debug: chooses the server environment (prefs ConfigSetting "envType": FAT, UAT or PRO) and the
 * business server address (prefs SystemParams "androidPhoneEnvIP"/"androidPhoneEnvPort", read at
 * start). The address is used from the next business request on, the environment after a restart.
 */
public class SettingCtripIpConfigFragment extends Fragment {

    /**
     * Order matters here. A button's id is its index in this array plus one, so reordering the
     * array changes which stored value each button saves.
     */
    static final String[] ENV_TYPES = {"FAT", "UAT", "PRO"};

    private RadioGroup envGroup;
    private EditText ipEdit;
    private EditText portEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        SharedPreferences config = ctx.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        SharedPreferences sys = ctx.getSharedPreferences("SystemParams", Context.MODE_PRIVATE);

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root consumes touches, so taps on empty space don't fall through to views
        // behind this screen.
        root.setClickable(true);

        TextView envLabel = new TextView(ctx);
        envLabel.setText("环境");
        root.addView(envLabel);
        envGroup = new RadioGroup(ctx);
        // Defaults to UAT when nothing is stored. A stored value that matches no entry, even
        // ignoring case, leaves no button checked.
        String current = config.getString("envType", "UAT");
        for (int i = 0; i < ENV_TYPES.length; i++) {
            RadioButton rb = new RadioButton(ctx);
            // Ids start at 1, not 0, and save relies on the checked id lying in 1 to
            // ENV_TYPES.length.
            rb.setId(i + 1);
            rb.setText(ENV_TYPES[i]);
            envGroup.addView(rb);
            if (ENV_TYPES[i].equalsIgnoreCase(current)) {
                rb.setChecked(true);
            }
        }
        root.addView(envGroup);

        TextView ipLabel = new TextView(ctx);
        ipLabel.setText("服务器IP / 端口");
        root.addView(ipLabel);
        ipEdit = new EditText(ctx);
        ipEdit.setSingleLine(true);
        ipEdit.setText(sys.getString("androidPhoneEnvIP", ""));
        root.addView(ipEdit);
        portEdit = new EditText(ctx);
        portEdit.setSingleLine(true);
        portEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A port of 0 counts as unset and is shown as an empty field rather than "0".
        int port = sys.getInt("androidPhoneEnvPort", 0);
        portEdit.setText(port > 0 ? String.valueOf(port) : "");
        root.addView(portEdit);

        Button save = new Button(ctx);
        save.setText("保存（重启后生效）");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        return root;
    }

    private void save() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor config = ctx.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit();
        // The checked id is -1 when no button is checked, so envType is left as stored, though
        // commit still runs.
        int checked = envGroup.getCheckedRadioButtonId();
        if (checked >= 1 && checked <= ENV_TYPES.length) {
            config.putString("envType", ENV_TYPES[checked - 1]);
        }
        config.commit();
        SharedPreferences.Editor sys = ctx.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit();
        String ip = ipEdit.getText().toString().trim();
        String port = portEdit.getText().toString().trim();
        // An empty field keeps the stored IP and the static field as they were; it cannot clear
        // them.
        if (ip.length() > 0) {
            sys.putString("androidPhoneEnvIP", ip);
            CtripConfig.SERVER_IP_TEST = ip;
        }
        // The field takes digits only, but it can still fail to parse: 99999999999 is beyond int
        // range. The toast and return then skip the commit and connection reset below.
        if (port.length() > 0) {
            try {
                sys.putInt("androidPhoneEnvPort", Integer.parseInt(port));
                CtripConfig.PORT_TEST = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                Toast.makeText(ctx, "端口有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        sys.commit();
        // Closes every kept-alive connection, so no later request reuses a socket opened to the
        // previous address.
        KeepAliveManager.getInstance().closeAll();
        Toast.makeText(ctx, "已保存", Toast.LENGTH_SHORT).show();
    }
}
