/*
 * Hosts the title list fragment and turns a selection into the activity result. The select
 * callback cannot survive recreation, so onCreate attaches it again to the restored fragment. On a
 * first start it builds the list fragment from the intent extras and adds it under a fixed tag.
 */
package ctrip.android.personinfo.invoice.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;

/**
 * Hosts the invoice title list page. The intent's extras are the list's arguments
 * (InvoiceTitleListBaseFragment.KEY_OF_SHOW_TYPE, KEY_OF_TITLE_DATA, "BusinessType"); the edit
 * page is pushed over it on this activity's back stack. A title chosen in SELECT mode comes back
 * as the result's KEY_OF_TITLE_DATA.
 */
public class InvoiceTitleListActivity extends CtripBaseActivityV2 {

    /**
     * Fixed tag used to find the restored list fragment after recreation.
     */
    private static final String TAG_LIST = "InvoiceTitleListBaseFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen title goes back with RESULT_OK under KEY_OF_TITLE_DATA, and the activity closes.
        InvoiceTitleListBaseFragment.InvoiceTitleSelectInterface selectInterface = new InvoiceTitleListBaseFragment.InvoiceTitleSelectInterface() {
            @Override
            public void onTitleSelected(String title) {
                Intent result = new Intent();
                result.putExtra(InvoiceTitleListBaseFragment.KEY_OF_TITLE_DATA, title);
                setResult(RESULT_OK, result);
                finish();
            }
        };
        // After recreation the FragmentManager has already restored the fragment, so only the
        // callback is set again. Adding a new fragment here would stack a second list.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
            if (restored instanceof InvoiceTitleListBaseFragment) {
                ((InvoiceTitleListBaseFragment) restored).setInvoiceTitleSelectInterface(selectInterface);
            }
            return;
        }
        // Without extras the list gets an empty bundle and uses its own defaults.
        Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        InvoiceTitleListBaseFragment listFragment = InvoiceTitleListBaseFragment.getNewInstance(arguments);
        listFragment.setInvoiceTitleSelectInterface(selectInterface);
        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), listFragment, TAG_LIST);
    }
}
