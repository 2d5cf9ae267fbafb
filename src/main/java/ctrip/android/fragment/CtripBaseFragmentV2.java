/*
 * Every subclass gets mViewData filled in onCreate when its arguments carry a page exchange model,
 * so subclasses can read it once super.onCreate has returned. dismissSelf works with the back
 * stack: a fragment added under a tag that matches the top entry's name is popped, and anything
 * else is removed directly.
 */
package ctrip.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ctrip.base.logical.model.exchangeModel.CtripPageExchangeModel;
import ctrip.business.cache.CacheBean;

/**
 * The base of the app's native fragments. It picks up the view data another page passed under
 * "CtripBaseExchangeModel", names itself for the back stack and can close itself.
 */
public class CtripBaseFragmentV2 extends Fragment {

    /** the unique string of a page */
    protected String PageCode = "";
    /** view data handed over by the page that opened this one */
    protected CacheBean mViewData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Parcelable exchange = arguments.getParcelable("CtripBaseExchangeModel");
            // instanceof also rejects null, so a missing or differently typed value leaves
            // mViewData null.
            if (exchange instanceof CtripPageExchangeModel) {
                mViewData = ((CtripPageExchangeModel) exchange).getViewData();
            }
        }
    }

    /**
     * The tag this fragment is added under; the class name unless a subclass names itself.
     */
    public String getTagName() {
        return getClass().getName();
    }

    /**
     * Closes this fragment: pops it when it is the top of the back stack, else removes it.
     */
    public void dismissSelf() {
        FragmentManager manager = getFragmentManager();
        if (manager == null || !isAdded()) {
            return;
        }
        int count = manager.getBackStackEntryCount();
        String tag = getTag();
        // Pops only when this fragment's tag names the top entry; a pop with another entry on top
        // would close a different fragment.
        if (count > 0 && tag != null && tag.equals(manager.getBackStackEntryAt(count - 1).getName())) {
            manager.popBackStackImmediate();
        } else {
            // commitAllowingStateLoss lets the removal run after the activity has saved its state,
            // where commit would throw.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
