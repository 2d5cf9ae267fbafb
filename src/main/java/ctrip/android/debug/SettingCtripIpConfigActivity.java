/*
 * Hosts the IP settings fragment in an activity and relays successful phone-login results to
 * listeners in the same process through a local broadcast. onCreate builds the fragment from the
 * saved state and installs it with the fragment exchange controller under a fixed tag.
 * onActivityResult acts only on RESULT_OK.
 */
package ctrip.android.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.debug.fragment.SettingCtripIpFragment;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;

public class SettingCtripIpConfigActivity extends CtripBaseActivityV2 {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SettingCtripIpFragment settingCtripConfigFragment = SettingCtripIpFragment.newInstance(savedInstanceState);
		if (getSupportFragmentManager() != null) {
			CtripFragmentExchangeController.initFragment(
					getSupportFragmentManager(),
					settingCtripConfigFragment, "SettingCtripIpConfigFragment");
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			// phone login result: forward it as a local broadcast
			case 16385:
				
				// Missing extras fall back to -1 for the callback tag and null for the fragment
				// tag; receivers get them as "type" and "flag".
				int loginCallbackTag = data.getIntExtra("login callback tag", -1);
				String tag =  data.getStringExtra("login fragment tag");
				Intent i = new Intent("MYCTRIP_LOGIN_CALLBACK");
				i.putExtra("type", loginCallbackTag);
				i.putExtra("flag", tag);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
				
				break;
			}
		}
	}
}
