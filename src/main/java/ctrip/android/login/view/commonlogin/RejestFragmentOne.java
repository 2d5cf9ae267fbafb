package ctrip.android.login.view.commonlogin;

import ctrip.android.fragment.CtripBaseFragmentV2;

/**
 * First step of the old registration flow, kept as the page RejestFragmentTwo steps back to. The
 * registration itself is CtripRegistBaseFragment's.
 */
public class RejestFragmentOne extends CtripBaseFragmentV2 {
}
