package ctrip.crn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import ctrip.crn.manager.CRNHelp;
import ctrip.crn.url.CRNURL;

/**
 * Host screen of a CRN page, started with the CRNURL in extra CRNHelp.INTENT_COMPONENT_NAME.
 * React Native does not run in this build, so the screen names the page it was asked for.
 */
public class CRNBaseActivity extends Activity {

    protected CRNURL mCRNURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(CRNHelp.INTENT_COMPONENT_NAME);
        mCRNURL = extra instanceof CRNURL ? (CRNURL) extra : null;
        if (mCRNURL != null) {
            CRNHelp.setLocalImageHandler(mCRNURL);
        }
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        if (mCRNURL == null) {
            text.setText("CRN: 缺少页面地址");
        } else {
            text.setText("CRN 页面: " + mCRNURL.getModuleName() + "\n" + mCRNURL.getUrl()
                    + "\n类型: " + mCRNURL.getRnSourceType() + "\n(本版本不含 React Native 运行环境)");
        }
        setContentView(text);
    }
}
