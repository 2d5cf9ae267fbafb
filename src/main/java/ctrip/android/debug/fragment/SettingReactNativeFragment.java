/*
 * Debug screen that launches CRN pages. The local, default and custom buttons and each link row
 * wrap a URL in CRNURL and send it over Bus to "reactnative/START_CRN_ACTIVITY". The custom URL is
 * restored from the "ConfigSetting" preferences in onActivityCreated and saved after each custom
 * launch. mSettings is only assigned there, so the custom button relies on onActivityCreated
 * having run.
 */
package ctrip.android.debug.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.debug.R;
import ctrip.android.fragment.CtripBaseFragmentV2;
import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.crn.url.CRNURL;

public class SettingReactNativeFragment extends CtripBaseFragmentV2 implements View.OnClickListener
{
    public static final String TAG = "SettingReactNativeFragment";

    /**
     * Preference key under which the last launched custom URL is kept.
     */
    private static final String CUSTOM_UL_SP_KEY = "ReactNativeCustomUrl";

    private Button defaultUrlBtn, customUrlBtn, localBtn;
    private EditText customUrlEdit;
    private SharedPreferences mSettings;

    /**
     * Ids pair by index with mRNTestLink; with 7 ids and 10 links, only the first seven links get
     * a row.
     */
    private int[] mRNLinkIDs = new int[] 
    { R.id.rnLink1, R.id.rnLink2, R.id.rnLink3, R.id.rnLink4, R.id.rnLink5, R.id.rnLink6, R.id.rnLink7 };
    private String[] mRNTestLink = new String[]{
        "/rn_home_youyou/_crn_config?CRNModuleName=CtripApp&CRNType=1&SelectedBU=GTTD",
        "http://10.32.24.6:5389/index.android.bundle?CRNModuleName=home&CRNType=1&SelectedBU=GTTD",
        "/rn_myhotel/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
        "/rn_tour/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
        "/rn_train/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",    
        "/rn_destination_you/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",        
        "/rn_message/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
        "/rn_flight_schedule/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
        "/rn_schedule_card/_crn_config?CRNModuleName=CtripApp&CRNType=1&inavbarhidden=1&ishidenavbar=yes",
        "/rn_flight_usecar/_crn_config?CRNModuleName=flight_use_car&CRNType=1&inavbarhidden=1&ishidenavbar=yes&mock=true"
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Passing the container with attach false keeps the XML layout params without adding the
        // view to the parent.
        View v = inflater.inflate(R.layout.common_set_reactnative_layout, container, false);
        customUrlEdit = (EditText) v.findViewById(R.id.custom_url_edit);
        customUrlBtn = (Button) v.findViewById(R.id.custom_url);
        defaultUrlBtn = (Button) v.findViewById(R.id.default_url);
        localBtn = (Button) v.findViewById(R.id.local);
        customUrlBtn.setOnClickListener(this);
        defaultUrlBtn.setOnClickListener(this);
        localBtn.setOnClickListener(this);
        // Bounded by the shorter array, so a missing id or link never causes an out-of-range
        // access.
        for (int i = 0; i < mRNTestLink.length && i < mRNLinkIDs.length; i++){
            TextView rnText = (TextView) v.findViewById(mRNLinkIDs[i]);
            rnText.setText(mRNTestLink[i]);
            rnText.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mSettings = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        // The built-in default URL is shown when no custom URL has been saved.
        customUrlEdit.setText(mSettings.getString(CUSTOM_UL_SP_KEY,
                "http://10.32.25.134:5389/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1&inavbarhidden=1&ishidenavbar=yes"));
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.local)
        {
            CRNURL crnurl = new CRNURL(
                    "/sdcard/index.android.bundle?CRNModuleName=RNMessage&CRNType=1&ishidenavbar=yes");
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", crnurl);
        }

        else if (v.getId() == R.id.default_url)
        {
            CRNURL crnurl = new CRNURL(
                    "http://10.32.25.134:5389/rnmessage/index.android.js?CRNModuleName=RNMessage&CRNType=1&inavbarhidden=1&ishidenavbar=yes");
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", crnurl);
        }
        else if (v.getId() == R.id.custom_url)
        {
            String customUrl = customUrlEdit.getText().toString();
            // The text goes to CRNURL unchecked, so an empty field is launched and saved as it
            // stands.
            CRNURL crnurl = new CRNURL(customUrl);
            Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", crnurl);
            // Saving happens after the launch call, so the next visit shows the last URL launched.
            mSettings.edit().putString(CUSTOM_UL_SP_KEY, customUrl).commit();
        }

        // Checked for every click, including the three buttons above. mRNLinkIDs is never longer
        // than mRNTestLink, so index i is always valid for both.
        for(int i = 0; i < mRNLinkIDs.length; i ++){
            if (v.getId() == mRNLinkIDs[i]){
                String link = mRNTestLink[i];
                Bus.callData(getActivity(), "reactnative/START_CRN_ACTIVITY", new CRNURL(link));
            }
        }
    }
}
