/*
 * Process-wide holder for one pluggable IShareConfigSource. Callers set it and later fetch it to
 * share into in-app chat, and the outcome comes back through CTIMShareResultListener.
 */
package ctrip.business.share.util;

import android.content.Context;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

/**
 * Holds the app's share settings source, which handles sharing into the app's own chat.
 */
public class CTShareConfig {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the source stays
     * null until setShareConfigSource is called.
     */
    private static final CTShareConfig instance = new CTShareConfig();
    private IShareConfigSource shareConfigSource;

    public static CTShareConfig getInstance() {
        return instance;
    }

    public void setShareConfigSource(IShareConfigSource source) {
        this.shareConfigSource = source;
    }

    public IShareConfigSource getShareConfigSource() {
        return shareConfigSource;
    }

    public interface IShareConfigSource {
        /** Shares model into the app's chat and reports the outcome to listener. */
        void doIMOnClick(Context context, CTShareModel model, CTIMShareResultListener listener);
    }

    public interface CTIMShareResultListener {
        void onShareResult(CTShare.CTShareResult result, String message);
    }
}
