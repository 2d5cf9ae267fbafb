/*
 * Routes a CTShareModel to one share channel and always ends in report, which may show a result
 * toast and then passes the outcome to the optional CTShareResultListener. doCustomShare filters
 * CTShareType by a bit mask and shows a picker on an Activity, then sends the picked type to
 * doOneShare. doCommonShare goes straight to the system chooser. doOneShare turns each type into
 * an Intent or a clipboard write, checks the target package with isInstalled, and hands Intents to
 * start. The only mutable state is the optional click listener, which is told of each chosen
 * channel before that share runs.
 */
package ctrip.business.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shares a CTShareModel through the device: WeChat, QQ and Weibo by sending the text to their app
 * (when installed), SMS and e-mail through their composers, Copy to the clipboard, and "more"
 * through the system chooser. doCustomShare first lets the user pick a channel from a list.
 */
public class CTShare {

    public enum CTShareResult {
        CTShareResultSuccess,
        CTShareResultCancel,
        CTShareResultFail,
        CTShareResultParamError
    }

    /**
     * Each value after CTShareTypeNone is its own bit, so types can be OR-ed into the mask of
     * doCustomShare: CTShareTypeQQ (8) | CTShareTypeCopy (128) = 136 offers just those two. The
     * title is the label shown in the picker and in the not-installed message.
     */
    public enum CTShareType {
        CTShareTypeNone(0, "None", ""),
        CTShareTypeWeixinFriend(1, "WeixinFriend", "微信好友"),
        CTShareTypeWeixinCircle(1 << 1, "WeixinCircle", "微信朋友圈"),
        CTShareTypeSinaWeibo(1 << 2, "SinaWeibo", "新浪微博"),
        CTShareTypeQQ(1 << 3, "QQ", "QQ"),
        CTShareTypeQQZone(1 << 4, "QQZone", "QQ空间"),
        CTShareTypeSMS(1 << 5, "SMS", "短信"),
        CTShareTypeEmail(1 << 6, "Email", "邮件"),
        CTShareTypeCopy(1 << 7, "Copy", "复制"),
        CTShareTypeOSMore(1 << 8, "OSMore", "更多"),
        CTShareTypeCancel(1 << 9, "Cancel", "取消");

        private final int value;
        private final String name;
        private final String title;

        CTShareType(int value, String name, String title) {
            this.value = value;
            this.name = name;
            this.title = title;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        /** The type called name (ignoring case), or CTShareTypeNone. */
        public static CTShareType getShareTypeByName(String name) {
            // Matches the name field rather than the constant's identifier, so "qq" finds
            // CTShareTypeQQ; a null or unknown name finds nothing and yields CTShareTypeNone.
            for (CTShareType type : values()) {
                if (type.name.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return CTShareTypeNone;
        }
    }

    public interface CTShareResultListener {
        void onShareResultBlock(CTShareResult result, CTShareType shareType, String error);
    }

    public interface CTShareClickListener {
        void doClick(CTShareType shareType);
    }

    public interface CTShareDataSourceListener {
        CTShareModel getShareModel(CTShareType shareType);
    }

    /**
     * An Activity here enables the picker dialog and lets start skip FLAG_ACTIVITY_NEW_TASK; any
     * other context gets the chooser fallback and the flag.
     */
    private final Context context;
    private final String businessCode;
    /**
     * Optional; told which channel was chosen before doOneShare runs, even if that share then
     * fails.
     */
    private CTShareClickListener shareClickListener;

    public CTShare(Context context, String businessCode) {
        this.context = context;
        this.businessCode = businessCode == null ? "" : businessCode;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setShareClickListener(CTShareClickListener listener) {
        this.shareClickListener = listener;
    }

    /**
     * Offers the channels of shareTypeMask (CTShareType values OR-ed) in a list; the chosen
     * channel's model comes from dataSource. Closing the list reports a cancel.
     */
    public void doCustomShare(final CTShareDataSourceListener dataSource, final CTShareResultListener listener, int shareTypeMask) {
        // Collects types in declaration order, which becomes the picker order. None and Cancel are
        // never offered, because Cancel is the dialog's negative button, and a mask of 0 offers
        // every other type.
        final ArrayList<CTShareType> types = new ArrayList<CTShareType>();
        for (CTShareType type : CTShareType.values()) {
            if (type != CTShareType.CTShareTypeNone && type != CTShareType.CTShareTypeCancel
                    && (shareTypeMask == 0 || (shareTypeMask & type.getValue()) != 0)) {
                types.add(type);
            }
        }
        if (dataSource == null || types.isEmpty()) {
            // A null model is passed, so report shows no toast for this case.
            report(listener, CTShareResult.CTShareResultParamError, CTShareType.CTShareTypeNone, "nothing to share", null);
            return;
        }
        if (!(context instanceof Activity)) {
            // No dialog can be shown without an Activity, so this falls back to the system
            // chooser, whatever the mask holds.
            doOneShare(dataSource.getShareModel(CTShareType.CTShareTypeOSMore), CTShareType.CTShareTypeOSMore, listener);
            return;
        }
        // titles is built in the same order as types, so the index handed to onClick maps straight
        // back to a type.
        String[] titles = new String[types.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = types.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CTShareType type = types.get(which);
                        if (shareClickListener != null) {
                            shareClickListener.doClick(type);
                        }
                        // dataSource may return null for a type; doOneShare then reports a param
                        // error for that type.
                        doOneShare(dataSource.getShareModel(type), type, listener);
                    }
                })
                .setNegativeButton(CTShareType.CTShareTypeCancel.getTitle(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling rather than dismissing sends the Cancel button through the
                        // same OnCancelListener as the back key, so every cancel is reported in
                        // one place. Picking an item closes the list without a cancel, so no
                        // cancel is reported then.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        report(listener, CTShareResult.CTShareResultCancel, CTShareType.CTShareTypeCancel, "", null);
                    }
                })
                .show();
    }

    /** Shares through the system chooser. */
    public void doCommonShare(CTShareModel model, CTShareResultListener listener) {
        if (shareClickListener != null) {
            // The click listener is told before the model is checked, so it fires even when
            // doOneShare then reports a param error.
            shareClickListener.doClick(CTShareType.CTShareTypeOSMore);
        }
        doOneShare(model, CTShareType.CTShareTypeOSMore, listener);
    }

    /** Shares model through one channel. */
    public void doOneShare(CTShareModel model, CTShareType type, CTShareResultListener listener) {
        if (model == null || type == null || type == CTShareType.CTShareTypeNone || context == null) {
            // A null type is reported as CTShareTypeNone; with a null model report shows no toast.
            report(listener, CTShareResult.CTShareResultParamError, type == null ? CTShareType.CTShareTypeNone : type, "share parameters missing", model);
            return;
        }
        try {
            switch (type) {
                case CTShareTypeCancel:
                    // Reported without a toast, because report only toasts Success and Fail.
                    report(listener, CTShareResult.CTShareResultCancel, type, "", model);
                    return;
                case CTShareTypeCopy:
                    // The model title becomes the clip's label and the joined text and link become
                    // its content.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(model.getTitle(), model.getShareText()));
                    report(listener, CTShareResult.CTShareResultSuccess, type, "", model);
                    return;
                case CTShareTypeSMS:
                    // smsto: with no number opens the composer with an empty recipient; the body
                    // travels in the sms_body extra.
                    Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    sms.putExtra("sms_body", model.getShareText());
                    start(sms, type, listener, model);
                    return;
                case CTShareTypeEmail:
                    // mailto: with no address opens a mail composer with the recipient left blank.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    mail.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
                    mail.putExtra(Intent.EXTRA_TEXT, model.getShareText());
                    start(mail, type, listener, model);
                    return;
                case CTShareTypeOSMore:
                    start(Intent.createChooser(textIntent(model), model.getTitle()), type, listener, model);
                    return;
                default:
                    // Only the Weixin, QQ and SinaWeibo types reach this branch. The two Weixin
                    // types share one package, as do the two QQ types, so each pair sends the same
                    // Intent.
                    String pkg = packageOf(type);
                    if (!isInstalled(pkg)) {
                        // For example, a missing QQ app gives the message "QQ not installed".
                        report(listener, CTShareResult.CTShareResultFail, type, type.getTitle() + " not installed", model);
                        return;
                    }
                    Intent intent = textIntent(model);
                    intent.setPackage(pkg);
                    start(intent, type, listener, model);
            }
        } catch (Exception e) {
            // Any exception, such as no app able to handle an Intent, becomes a Fail carrying its
            // message; String.valueOf turns a null message into "null".
            report(listener, CTShareResult.CTShareResultFail, type, String.valueOf(e.getMessage()), model);
        }
    }

    /**
     * A plain-text ACTION_SEND carrying the title as subject and the joined content and link as
     * text, shared by the chooser and the app-targeted branch.
     */
    private static Intent textIntent(CTShareModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, model.getShareText());
        return intent;
    }

    private void start(Intent intent, CTShareType type, CTShareResultListener listener, CTShareModel model) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Success is reported as soon as startActivity returns. This means the target screen was
        // opened, not that the user finished sharing.
        report(listener, CTShareResult.CTShareResultSuccess, type, "", model);
    }

    private static String packageOf(CTShareType type) {
        switch (type) {
            case CTShareTypeWeixinFriend:
            case CTShareTypeWeixinCircle:
                return "com.tencent.mm";
            case CTShareTypeQQ:
            case CTShareTypeQQZone:
                return "com.tencent.mobileqq";
            case CTShareTypeSinaWeibo:
                return "com.sina.weibo";
            default:
                return "";
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that
     * exception is the only signal of absence used here.
     */
    private boolean isInstalled(String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void report(CTShareResultListener listener, CTShareResult result, CTShareType type, String error, CTShareModel model) {
        // The toast appears only for Success or Fail, only when a model exists and asks for it,
        // and before the listener is called. The listener, when present, always gets the result.
        if (context != null && model != null && model.isShowResultToast()
                && (result == CTShareResult.CTShareResultSuccess || result == CTShareResult.CTShareResultFail)) {
            Toast.makeText(context, result == CTShareResult.CTShareResultSuccess ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            listener.onShareResultBlock(result, type, error);
        }
    }
}
