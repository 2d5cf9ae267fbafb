/*
 * Adds to the base fragment a list of request tokens and dialog display with itself as the click
 * receiver. tokenList is filled by the code that sends requests and emptied here in onDestroy,
 * after each matching worker thread is detached.
 */
package ctrip.android.fragment;

import java.util.ArrayList;

import ctrip.android.view.CtripBaseActivity;
import ctrip.android.view.manager.CtripDialogManager;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.base.logical.DataReadThread;
import ctrip.business.base.logical.ThreadPool;

/**
 * A fragment that sends requests through CtripServerManager. The manager records each request's
 * token in tokenList; when the fragment goes away its pending requests stop delivering to it.
 */
public class CtripServiceFragment extends CtripBaseFragmentV2 {

    public ArrayList<String> tokenList = new ArrayList<String>();

    /**
     * Shows a dialog whose clicks come back to this fragment.
     */
    public void showDialogFragment(CtripDialogExchangeModel model) {
        // The activity is passed only when it is a CtripBaseActivity, and null otherwise.
        CtripDialogManager.showDialogFragment(getFragmentManager(), model, this,
                getActivity() instanceof CtripBaseActivity ? (CtripBaseActivity) getActivity() : null);
    }

    @Override
    public void onDestroy() {
        // Iterates over a copy, so changes to tokenList while the loop runs can't break the
        // iteration.
        ArrayList<String> tokens = new ArrayList<String>(tokenList);
        for (String token : tokens) {
            // Tokens whose thread is no longer in the pool are skipped.
            DataReadThread dataThread = ThreadPool.getInstance().findDataThread(token);
            if (dataThread != null) {
                // With no handler, the thread has nowhere to deliver into this fragment, and
                // clearing the wait flag lets it stop waiting.
                dataThread.setHandler(null);
                dataThread.setWait(false);
            }
        }
        tokenList.clear();
        super.onDestroy();
    }
}
