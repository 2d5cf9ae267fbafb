/*
 * Shared base for fragments; adds no behavior to support Fragment.
 */
package ctrip.vbooking.link.vbk.fragment;

import android.support.v4.app.Fragment;

public class VbkBaseFragment extends Fragment {
    public VbkBaseFragment() {
        super();
    }

}
