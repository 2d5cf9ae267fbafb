/*
 * Settings screen hosted by SettingActivity. onCreateView inflates the layout, and onViewCreated
 * binds one shared click listener to the back arrow, three setting rows and the logout button. The
 * listener branches on the clicked view id. Back finishes the host, the first row confirms and
 * then clears app data, and the second and third rows push a password fragment or a titled web
 * fragment through the host's initFragment. Logout delegates to the host's goOut. These casts
 * assume the host is a SettingActivity.
 */
package ctrip.vbooking.link.vbk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import ctrip.vbooking.link.vbk.component.ConfirmDialog;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.DataCleanManager;

public class SettingFragment extends VbkBaseFragment {

    private Activity mCtx;

    private ImageView back_arrow;

    private RelativeLayout qingChuCasch,changePasswrold,aboutUs;

    private TextView loginOut;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cached here in onCreate, so the click handlers can use it once the view
        // exists.
        mCtx=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not resolved against the container.
        View view =inflater.inflate(R.layout.fragment_setting,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        back_arrow=(ImageView)view.findViewById(R.id.back_arrow);
        qingChuCasch=(RelativeLayout)view.findViewById(R.id.line1);
        changePasswrold=(RelativeLayout)view.findViewById(R.id.line2);
        aboutUs=(RelativeLayout)view.findViewById(R.id.line3);
        loginOut=(TextView)view.findViewById(R.id.btn_loginout);

        back_arrow.setOnClickListener(listener);
        qingChuCasch.setOnClickListener(listener);
        changePasswrold.setOnClickListener(listener);
        aboutUs.setOnClickListener(listener);
        loginOut.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.back_arrow){
                mCtx.finish();
            }else if (view.getId()==R.id.line1){
                // Data is cleared only on confirm. Cancel does nothing extra, and ConfirmDialog
                // dismisses itself after either callback.
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定清除app缓存吗？", new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        DataCleanManager.cleanApplicationData(getActivity());
                        Toast.makeText(getActivity(),"清除成功!",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void doCancel() {
                    }
                });
                dialog.setTitle("提示");
                dialog.show();
            }else if (view.getId()==R.id.line2){
                ((SettingActivity)mCtx).initFragment(new ChangePasswroldFragment(),true,"c_p");
            }else if (view.getId()==R.id.line3){
                VbkH5Fragment h5=new VbkH5Fragment();
                Bundle b=new Bundle();
                b.putBoolean("title_show",true);
                b.putString("title_name","关于我们");
                // The app version name is appended after V; a version name of 1.2 gives ver=V1.2.
                b.putString("web_url", "https://m.vendor.example/webapp/vacations/cvsales/aboutus?ver=V"+ AndroidUtil.getVersionName(mCtx));
                h5.setArguments(b);
                ((SettingActivity)mCtx).initFragment(h5,true,"a_u");
            }else if (view.getId()==R.id.btn_loginout){
                // getActivity returns null once the fragment is detached, and the cast would then
                // fail.
                if (getActivity()!=null)
                    ((SettingActivity)getActivity()).goOut();
            }
        }
    };
}
