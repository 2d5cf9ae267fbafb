/*
 * Static helpers that each run one fragment transaction on the given FragmentManager. They always
 * commit with commitAllowingStateLoss, so a call made after the activity saved its state does not
 * throw, though the change may be lost when the activity is restored. A null manager or fragment
 * turns every method into a no-op. The overloads without a container id use android.R.id.content,
 * the activity's root content view.
 */
package ctrip.android.fragment.helper;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, stacks and removes fragments. initFragment puts a page's first fragment in place;
 * addFragment pushes one on the back stack under its tag, so the back key pops it again.
 */
public class CtripFragmentExchangeController {

    public static void initFragment(FragmentManager manager, Fragment fragment, String tag) {
        initFragment(manager, fragment, tag, android.R.id.content);
    }

    public static void initFragment(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        if (manager == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragments sit in the container before adding this one, and
        // nothing goes on the back stack, so the back key does not undo this step.
        transaction.replace(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, String tag) {
        addFragment(manager, fragment, android.R.id.content, tag);
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId, String tag) {
        if (manager == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        // Naming the back stack entry with the tag lets popBackStack find it by the same string
        // that findFragmentByTag uses.
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager manager, Fragment fragment) {
        if (manager == null || fragment == null) {
            return;
        }
        // Dialog fragments are closed through their own dismiss, so the dialog window goes away
        // with the fragment; the manager is not used on this path.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The activity's added fragments, in the order they were added.
     */
    public static ArrayList<Fragment> getAllFragments(FragmentActivity activity) {
        ArrayList<Fragment> result = new ArrayList<Fragment>();
        if (activity == null) {
            return result;
        }
        // Null entries in the manager's list are skipped, and a null list gives an empty result
        // rather than null.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    result.add(fragment);
                }
            }
        }
        return result;
    }
}
