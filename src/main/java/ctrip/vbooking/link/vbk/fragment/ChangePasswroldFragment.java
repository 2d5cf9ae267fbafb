/*
 * Checks the three password fields locally before the bus call. That call gets the old and new
 * passwords, this fragment, the activity and the user's mobile number. The answer arrives later on
 * CtripEventBus, which this fragment hears only between onStart and onStop. An answer delivered
 * while the fragment is stopped is not handled, and a success pops the page off the back stack.
 */
package ctrip.vbooking.link.vbk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;

/**
 * Change password page of the settings: the current password and the new one twice. The change
 * goes through the bus name the login module uses for it ("myctrip/changePassword"); its answer
 * comes back as LoginEvents.ChangePasswordEvent.
 */
public class ChangePasswroldFragment extends VbkBaseFragment {

    private EditText oldPassword, newPassword, confirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        oldPassword = (EditText) view.findViewById(R.id.old_password);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        String old = oldPassword.getText().toString();
        String pwd = newPassword.getText().toString();
        // Only the current and new fields are checked for emptiness. An empty confirmation with a
        // non-empty new password ends up at the mismatch toast below.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(confirmPassword.getText().toString())) {
            Toast.makeText(getActivity(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            // The passwords are sent exactly as typed, without trimming.
            Bus.callData(getActivity(), "myctrip/changePassword", old, pwd, this, getActivity(),
                    CtripLoginManager.getUserModel().mobilephone);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CtripEventBus.register(this);
    }

    @Override
    public void onStop() {
        CtripEventBus.unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivery runs the toast and the back-stack pop on the UI thread, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.ChangePasswordEvent event) {
        // A fragment detached from its activity ignores the answer, because both toasts need an
        // activity.
        if (getActivity() == null) {
            return;
        }
        if (event.success) {
            Toast.makeText(getActivity(), "密码修改成功", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getActivity(), "密码修改失败", Toast.LENGTH_SHORT).show();
        }
    }
}
