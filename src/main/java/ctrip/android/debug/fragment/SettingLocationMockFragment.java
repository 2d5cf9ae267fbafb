/*
 * Lets a tester set a mock location and view it converted from GPS to Baidu to Amap coordinates.
 * Raw latitude and longitude strings persist in the "SystemParams" preferences and are restored
 * into the input fields on each onCreateView. Saving validates them, optionally converts them,
 * passes them to CTLocationUtil as the mock coordinate and starts locating; empty input clears all
 * of this. A switch persists the convert flag and shows or hides the converted-value area, and a
 * second switch sets CTLocationUtil's system mock flag. The preferences and one editor are static,
 * so every instance shares them, and the save path needs onCreateView to have set mRootView and
 * the switch first.
 */
package ctrip.android.debug.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.map.CtripBaiduMapUtil;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.foundation.util.StringUtil;

public class SettingLocationMockFragment extends CtripBaseFragmentV2 {

    public static final String TAG = "SettingLocationMockFragment";

    /**
     * Preference key for the boolean convert flag, which defaults to false when absent.
     */
    private final String LOCATION_NEED_CONVERT = "androidLocationConvert";

    private View mRootView;

    /**
     * Static initialisers run at class load, so CtripBaseApplication.getInstance() must already
     * return the application then.
     */
    public static final SharedPreferences sysParamSettings = CtripBaseApplication.getInstance().getSharedPreferences("SystemParams", Activity.MODE_PRIVATE);
    /**
     * One shared editor: puts stay pending until a commit(), and the convert switch and the save
     * path both commit through it.
     */
    public static final SharedPreferences.Editor sysParamEditor = sysParamSettings.edit();

    private CtripSettingSwitchBar mLocationConvertSwitcher;

    private CtripSettingSwitchBar mSysMockEnableSwicher;

    private Button fenceCommit;
    private CtripEditableInfoBar fenceLatitude;
    private CtripEditableInfoBar fenceLongtitude;
    private CtripEditableInfoBar fenceRadius;
    private CtripEditableInfoBar fenceUrl;
    private CtripEditableInfoBar fenceMessage;
    private CtripTitleView titlebar;
    public static String MORE_APP_URL = "http://m.app.example/html5/market/app.html";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.common_set_locationmock_layout, null);
        // Defaults are empty strings, so the fields stay blank when nothing has been saved.
        String lat = sysParamSettings.getString("androidLocationLat", "");
        String lngPort = sysParamSettings.getString("androidLocationLong", "");

        ((EditText) mRootView.findViewById(R.id.show_lat_content)).setText(lat);
        ((EditText) mRootView.findViewById(R.id.show_lng_content)).setText(lngPort);

        mRootView.findViewById(R.id.save_location_btn).setOnClickListener(clickListener);

        mLocationConvertSwitcher = (CtripSettingSwitchBar) mRootView.findViewById(R.id.need_convert);
        // The switch is restored before setConvertLocation, because that method only converts when
        // the switch is checked.
        mLocationConvertSwitcher.setSwitchChecked(sysParamSettings.getBoolean(LOCATION_NEED_CONVERT, false));

        setConvertLocation(lat, lngPort);

        mRootView.findViewById(R.id.convert_location_layout).setVisibility(mLocationConvertSwitcher.isSwitchChecked() ? android.view.View.VISIBLE : android.view.View.GONE);
        mLocationConvertSwitcher.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously and also flushes any other puts pending on the
                // shared editor.
                sysParamEditor.putBoolean(LOCATION_NEED_CONVERT, isChecked).commit();
                mRootView.findViewById(R.id.convert_location_layout).setVisibility(isChecked ? android.view.View.VISIBLE : android.view.View.GONE);

            }
        });

        mSysMockEnableSwicher = (CtripSettingSwitchBar) mRootView.findViewById(R.id.sys_mock_enable_switch);
        mSysMockEnableSwicher.setSwitchChecked(CTLocationUtil.getSysMockEnable());
        mSysMockEnableSwicher.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CTLocationUtil.setSysMockEnable(isChecked);
            }
        });

        initGeofenceView(mRootView);

        return mRootView;
    }

    /**
     * Fills the converted fields only when the switch is on and both strings are non-empty, parse
     * and pass isValidLocation. Unlike the save path, it applies no region check. Parse errors are
     * swallowed, and a null conversion result leaves the converted fields unchanged.
     */
    private void setConvertLocation(String lat, String lng) {

        if (mLocationConvertSwitcher.isSwitchChecked() && !StringUtil.emptyOrNull(lat) && !StringUtil.emptyOrNull(lng)) {
            double latDou;
            double longDou;

            try {
                latDou = Double.valueOf(lat);
                longDou = Double.valueOf(lng);
                // CTCoordinate2D takes longitude first, while CtripLatLng takes latitude first.
                if (CTLocationUtil.isValidLocation(new CTCoordinate2D(longDou, latDou))) {

                    CtripLatLng cl = new CtripLatLng(latDou, longDou, CtripLatLng.CTLatLngType.GPS);
                    LatLng ll = CtripBaiduMapUtil.convertGPSToBaidu(cl);
                    CtripLatLng clAmap = CtripBaiduMapUtil.convertBaiduToAmap(ll);
                    if (clAmap != null) {
                        latDou = clAmap.latitude;
                        longDou = clAmap.longitude;

                        ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText(latDou + "");
                        ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText(longDou + "");
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void initGeofenceView(View v) {
        fenceLatitude = (CtripEditableInfoBar) v.findViewById(R.id.fence_latitude);
        fenceLongtitude = (CtripEditableInfoBar) v.findViewById(R.id.fence_longtitude);
        fenceRadius = (CtripEditableInfoBar) v.findViewById(R.id.fence_radius);
        fenceUrl = (CtripEditableInfoBar) v.findViewById(R.id.fence_url);
        fenceMessage = (CtripEditableInfoBar) v.findViewById(R.id.fence_message);
        fenceCommit = (Button) v.findViewById(R.id.fence_commit);

        fenceCommit.setOnClickListener(clickListener);

    }


    /**
     * Both fields non-empty means parse, validate and store the raw strings, not the converted
     * ones. Invalid input or a parse failure shows the same error dialog and stores nothing. If
     * either field is empty, the stored values, converted fields and mock coordinate are all
     * cleared. For example, lat "31.2" and lng "121.4" with the switch off store those strings and
     * set the mock to CTCoordinate2D(121.4, 31.2).
     */
    private void saveSystemEnvironmentLocation(String lat, String lng) {
        double latDou;
        double longDou;
        if (!StringUtil.emptyOrNull(lat) && !StringUtil.emptyOrNull(lng)) {

            try {
                latDou = Double.valueOf(lat);
                longDou = Double.valueOf(lng);

                CTCoordinate2D cd = new CTCoordinate2D(longDou, latDou);

                if (CTLocationUtil.isValidLocation(cd)) {
                    sysParamEditor.putString("androidLocationLat", lat);
                    sysParamEditor.putString("androidLocationLong", lng);

                    // With the switch on, the converted fields are always rewritten; outside the
                    // four regions they show the unconverted values.
                    if (mLocationConvertSwitcher.isSwitchChecked()) {

                        // Conversion applies if any one of the mainland, Hong Kong, Macau or
                        // Taiwan checks passes.
                        boolean canConvert = CTLocationUtil.isMainlandLocation(cd);
                        canConvert |= CTLocationUtil.isHongkongLocation(cd);
                        canConvert |= CTLocationUtil.isMacauLocation(cd);
                        canConvert |= CTLocationUtil.isTaiwanLocation(cd);

                        if (canConvert) {
                            CtripLatLng cl = new CtripLatLng(latDou, longDou, CtripLatLng.CTLatLngType.GPS);
                            LatLng ll = CtripBaiduMapUtil.convertGPSToBaidu(cl);
                            CtripLatLng clAmap = CtripBaiduMapUtil.convertBaiduToAmap(ll);
                            if (clAmap != null) {
                                latDou = clAmap.latitude;
                                longDou = clAmap.longitude;
                            }
                        }

                        ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText(latDou + "");
                        ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText(longDou + "");
                    }

                    // Receives the converted values when conversion happened, otherwise the parsed
                    // input, in longitude-then-latitude order.
                    CTLocationUtil.setMockCoordinate(new CTCoordinate2D(longDou, latDou));

                    CTLocationManager.getInstance(getActivity()).startLocating();

                    Toast.makeText(getActivity(), "添加模拟位置", Toast.LENGTH_LONG).show();

                } else {
                    showErrorInfo("经纬度输入有误");
                }

            } catch (Exception ex) {
                showErrorInfo("经纬度输入有误");
            }

        } else {
            // Filling only one of the two fields still takes this clearing path.
            sysParamEditor.putString("androidLocationLat", "");
            sysParamEditor.putString("androidLocationLong", "");
            ((EditText) mRootView.findViewById(R.id.show_convert_lat_content)).setText("");
            ((EditText) mRootView.findViewById(R.id.show_convert_lng_content)).setText("");

            CTLocationUtil.setMockCoordinate(null);

            Toast.makeText(getActivity(), "清除模拟位置", Toast.LENGTH_LONG).show();

        }
        // A single commit at the end persists whichever branch's puts ran; the error branches made
        // none.
        sysParamEditor.commit();
    }


    /**
     * Falls back to the common_error string for an empty message and builds a single-button dialog
     * that cannot be dismissed by back or outside touch. Nothing is shown unless the host activity
     * is a CtripBaseActivityV2 and a fragment manager exists.
     */
    private void showErrorInfo(String errorinfo) {
        if (StringUtil.emptyOrNull(errorinfo))
            errorinfo = CtripBaseApplication.getInstance().getString(R.string.common_error);

        CtripDialogType type = CtripDialogType.SINGLE;
        String postive = CtripBaseApplication.getInstance().getString(R.string.common_iknow);
        String title = CtripBaseApplication.getInstance().getString(R.string.common_dialog_title);
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = null;

        // type is fixed to SINGLE above, so the builder is always created here.
        if (CtripDialogType.SINGLE == type) {
            builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(type,
                    "");
            builder.setSingleText(postive)
                    .setDialogContext(errorinfo);
            builder.setDialogTitle(title).setBackable(false)
                    .setSpaceable(false);
        }
        if (builder != null && getActivity() != null && getActivity() instanceof CtripBaseActivityV2 && getFragmentManager() != null) {
            CtripDialogManager.showDialogFragment(getFragmentManager(), builder.creat(), this, (CtripBaseActivityV2) getActivity());
        }

    }

    /**
     * Shared by the save and geofence commit buttons; it acts only on the save button's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.save_location_btn) {
                // getView() is non-null here because clicks arrive after onCreateView returned.
                // Input is trimmed before the empty checks in the save path.
                String lat = ((EditText) getView().findViewById(R.id.show_lat_content)).getText().toString().trim();
                String lng = ((EditText) getView().findViewById(R.id.show_lng_content)).getText().toString().trim();

                saveSystemEnvironmentLocation(lat, lng);

            }
        }
    };

}
