/*
 * Reuses the flight server form unchanged, pointing it at its own preference file and heading
 * through the two overrides.
 */
package ctrip.android.debug.fragment;

/**
 * Debug: edits the VoIP call server (prefs VoipConfig "host"/"port") used by the phone-call entry.
 */
public class SettingVoipConfigFragment extends SettingFlightConfigFragment {

    public static final String kPrefsName = "VoipConfig";

    @Override
    protected String prefsName() {
        return kPrefsName;
    }

    @Override
    protected String title() {
        return "VoIP 服务器";
    }
}
