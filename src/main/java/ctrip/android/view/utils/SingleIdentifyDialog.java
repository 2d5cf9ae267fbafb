/*
 * Only the sending side lives here: a receiver registered with LocalBroadcastManager for
 * ACTION_OPEN_IDENTIFY does the showing. Nothing is sent before FoundationContextHolder.context is
 * set.
 */
package ctrip.android.view.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The anti-bot identify (captcha) prompt. When the server asks the client to prove it is not a
 * bot, sendOpenIdentifyBroadcast tells the app, by a local broadcast with ACTION_OPEN_IDENTIFY,
 * to show the prompt on the page in front.
 */
public class SingleIdentifyDialog {

    /**
     * The broadcast never leaves the app's process, since LocalBroadcastManager delivers only
     * in-process.
     */
    public static final String ACTION_OPEN_IDENTIFY = "ctrip.android.view.utils.ACTION_OPEN_IDENTIFY";

    public static void sendOpenIdentifyBroadcast() {
        if (FoundationContextHolder.context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(FoundationContextHolder.context)
                .sendBroadcast(new Intent(ACTION_OPEN_IDENTIFY));
    }
}
