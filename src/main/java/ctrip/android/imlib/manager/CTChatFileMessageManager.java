/*
 * Sends picture, card and voice messages whose file must be uploaded first. Each entry point casts
 * the content to its own type and calls prepare. It then either sends at once when there is
 * nothing to upload, or uploads and continues in an UploadResult callback. That callback writes
 * the remote URL into the content, stores the message again and calls send; an empty URL goes to
 * fail instead. Each upload therefore ends in a send attempt or in an ERROR status reported to the
 * callback.
 */
package ctrip.android.imlib.manager;

import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.base.logical.picupload.CtripFileUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sends messages that carry a file (picture, card picture, voice clip): the message is stored and
 * its conversation touched at once (SENDING), the file is uploaded, the URL goes into the
 * message, and then the message is sent like any other: over the XMPP service when tcp is true
 * and the service is connected (the ack comes back through the client's delivery receipt), over
 * HTTP otherwise. A failed
 * upload stores the message as ERROR and reports it.
 */
public class CTChatFileMessageManager {

    /**
     * Upload channel names; the voice upload sets CHANNEL_MEDIA on its option.
     */
    public static final String CHANNEL_IMAGE = "im";
    public static final String CHANNEL_MEDIA = "imedia";

    /**
     * Receives the uploaded file's remote URL, or null when the upload did not succeed.
     */
    private interface UploadResult {
        void done(String remoteUrl);
    }

    public static void doImageMessageUpload(final IXmppFacade xmppFacade, final boolean tcp, final CTChatMessage message,
                                            final CTChatSendMessageCallBack callBack,
                                            final CTChatClient.ConversationObserver observer) {
        // The cast assumes the content is a CTChatImageMessage; any other type throws
        // ClassCastException before anything is stored.
        final CTChatImageMessage image = (CTChatImageMessage) message.getContent();
        prepare(message, callBack, observer);
        // No upload also happens when there is no local path: a picture with neither a URL nor a
        // path is sent as it is.
        if (!TextUtils.isEmpty(image.getImageUrl()) || TextUtils.isEmpty(image.getImagePath())) {
            // Already uploaded (a forwarded picture): send as it is.
            send(xmppFacade, tcp, message, callBack);
            return;
        }
        uploadImage(image.getImagePath(), new UploadResult() {
            @Override
            public void done(String remoteUrl) {
                if (TextUtils.isEmpty(remoteUrl)) {
                    fail(message, callBack, "image upload failed");
                    return;
                }
                // The thumb falls back to the full URL only when none was set, so an existing
                // thumb URL survives.
                image.setImageUrl(remoteUrl);
                if (TextUtils.isEmpty(image.getThumbUrl())) {
                    image.setThumbUrl(remoteUrl);
                }
                // Stored again so the row carries the URL before sending; the status is still
                // SENDING, as set by prepare.
                CTChatMessageDbStore.instance().insertMessage(message);
                send(xmppFacade, tcp, message, callBack);
            }
        });
    }

    /**
     * @param base64 the card's picture as base64; without it the card is sent as it is
     */
    public static void doCardMessageImageUpload(final IXmppFacade xmppFacade, final boolean tcp, String base64,
                                                final CTChatMessage message, final CTChatSendMessageCallBack callBack,
                                                final CTChatClient.ConversationObserver observer) {
        // The cast assumes a CTChatCardMessage; another content type throws before prepare runs.
        final CTChatCardMessage card = (CTChatCardMessage) message.getContent();
        prepare(message, callBack, observer);
        // No base64 means no picture to upload; the card goes out with whatever image URL it
        // already holds.
        if (TextUtils.isEmpty(base64)) {
            send(xmppFacade, tcp, message, callBack);
            return;
        }
        String path;
        try {
            // Decoding or file errors fail the message without any upload; the log keeps the
            // exception text.
            path = writeBase64ToFile(base64);
        } catch (Exception e) {
            LogUtils.e("card image decode error; message = " + e.getMessage());
            fail(message, callBack, "card image is not valid base64");
            return;
        }
        uploadImage(path, new UploadResult() {
            @Override
            public void done(String remoteUrl) {
                if (TextUtils.isEmpty(remoteUrl)) {
                    fail(message, callBack, "card image upload failed");
                    return;
                }
                card.setImageUrl(remoteUrl);
                // Cleared once the URL is set, so the stored message holds only the URL and not
                // the picture data.
                card.setImageBase64(null);
                CTChatMessageDbStore.instance().insertMessage(message);
                send(xmppFacade, tcp, message, callBack);
            }
        });
    }

    public static void doVoiceMessageUpload(final IXmppFacade xmppFacade, final boolean tcp, final CTChatMessage message,
                                            final CTChatSendMessageCallBack callBack) {
        // prepare gets no observer here, so no conversation change is announced for voice
        // messages.
        final CTChatAudioMessage audio = (CTChatAudioMessage) message.getContent();
        prepare(message, callBack, null);
        if (!TextUtils.isEmpty(audio.getAudioUrl()) || TextUtils.isEmpty(audio.getAudioPath())) {
            send(xmppFacade, tcp, message, callBack);
            return;
        }
        // Builds a one-file upload list on the media channel, marked public and audio, not
        // concurrent, and posted to the voice upload URL; results come back through the same
        // UploadCallBack the pictures use.
        CtripFileUploader uploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> options = new ArrayList<>();
        CtripFileUploader.FileUploadOption option = new CtripFileUploader.FileUploadOption();
        option.channel = CHANNEL_MEDIA;
        option.isPublic = true;
        option.filePath = audio.getAudioPath();
        option.mediaType = CtripHttpClient.MULTIPART_DATA_AUDIO;
        options.add(option);
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        config.isConcurrent = false;
        uploader.setUrl(ChatRestConfig.getVoiceUploadUrl());
        uploader.uploadAudioFileList(options, config, new UploadCallBack(new UploadResult() {
            @Override
            public void done(String remoteUrl) {
                if (TextUtils.isEmpty(remoteUrl)) {
                    fail(message, callBack, "voice upload failed");
                    return;
                }
                audio.setAudioUrl(remoteUrl);
                CTChatMessageDbStore.instance().insertMessage(message);
                send(xmppFacade, tcp, message, callBack);
            }
        }));
    }

    /**
     * Uploads a single path as a one-entry list; the outcome reaches the given UploadResult
     * through UploadCallBack.
     */
    private static void uploadImage(String path, UploadResult result) {
        CTChatRequestAPI.uploadImageFileList(Collections.singletonList(path), new UploadCallBack(result));
    }

    /**
     * Takes the first file's result of an upload list.
     */
    private static class UploadCallBack implements CtripFileUploader.UploadFileListCallBack {
        private final UploadResult result;
        /**
         * Set on the first complete call; later calls return at once, so send or fail runs at most
         * once per upload.
         */
        private boolean done;

        UploadCallBack(UploadResult result) {
            this.result = result;
        }

        /**
         * Per-file progress is ignored; only the final list matters.
         */
        @Override
        public void process(CtripFileUploader.UploadResultInfo info) {
        }

        @Override
        public void complete(ArrayList<CtripFileUploader.UploadResultInfo> infos) {
            if (done) {
                return;
            }
            done = true;
            String url = null;
            // A missing list, a null first entry or a failed first upload gives a null URL, which
            // the UploadResult treats as failure; entries after the first are ignored.
            if (infos != null && !infos.isEmpty() && infos.get(0) != null && infos.get(0).uploadResult) {
                url = infos.get(0).remoteFilePath;
            }
            result.done(url);
        }
    }

    /**
     * Decodes the card picture into a new file under the app's cache directory and returns its
     * path. A data-URL prefix is cut first, so for "data:image/png;base64,AAAA" only "AAAA" is
     * decoded. The file is named by the current time with a .jpg suffix whatever the bytes hold.
     * Bad base64 makes Base64.decode throw IllegalArgumentException, which the caller reports as a
     * failure.
     */
    private static String writeBase64ToFile(String base64) throws Exception {
        String data = base64;
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        File dir = new File(CommonUtil.getContext().getCacheDir(), "imcard");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            // Closed in finally so the stream is released even when the write throws.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Stores the message as SENDING, moves (or creates) its conversation and tells the caller
     * and the conversation observer.
     */
    private static void prepare(CTChatMessage message, CTChatSendMessageCallBack callBack,
                                CTChatClient.ConversationObserver observer) {
        // SENDING is set before the first store, so the row exists with that status while the
        // upload runs.
        message.setSendStatus(MessageSendStatus.SENDING);
        CTChatMessageDbStore.instance().insertMessage(message);
        String partnerId = message.getPartnerJId();
        CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(partnerId);
        // An existing conversation only has its last activity moved to the message's sent time.
        if (info != null) {
            CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(partnerId, "" + message.getSentTime());
        } else {
            // group_chat maps to "groupchat", chat to "chat" and anything else to "normal"; the
            // same string goes into the row and into the partner info request.
            String type = message.getConversationType() == ConversationType.group_chat ? "groupchat"
                    : (message.getConversationType() == ConversationType.chat ? "chat" : "normal");
            info = new CTConversationInfo();
            info.setPartnerId(partnerId);
            info.setOwnerId(message.getSenderJId());
            info.setType(type);
            // 0 is the fallback given to StringUtils.toInt for the message's biz type.
            info.setBizType(StringUtils.toInt(message.getBizType(), 0));
            info.setLastActivityTime("" + message.getSentTime());
            // Empty title and avatar and a create time of "0" are set instead of null, because
            // fill skips null values; these are therefore written onto the new row.
            info.setCreateTime("0");
            info.setIsBlock(false);
            info.setTitle("");
            info.setAvatarUrl("");
            // Inserted on this thread, so the read for the observer below already finds the new
            // row.
            CTChatConversationDbStore.instance().insertConversation(info);
            // Asks for the partner's details with a null callback, so nothing here waits on the
            // reply.
            CTChatRequestAPI.requestPartnerInfo(type, partnerId, null);
        }
        if (observer != null) {
            // Observer errors are logged and do not stop the send.
            try {
                observer.notifyConversation(CTChatConversationDbStore.instance().conversationForId(partnerId));
            } catch (Exception e) {
                LogUtils.d("notify conversation error; " + e.getMessage());
            }
        }
        if (callBack != null) {
            // Tells the caller the message is SENDING before any upload starts.
            callBack.onSent(message, MessageSendStatus.SENDING, "uploading...");
        }
    }

    private static void send(IXmppFacade xmppFacade, boolean tcp, CTChatMessage message,
                             CTChatSendMessageCallBack callBack) {
        try {
            // Over the XMPP service only while it is connected; otherwise over HTTP, which reports
            // to the callback itself.
            if (tcp && xmppFacade != null && xmppFacade.isConnected()) {
                // On this path nothing is reported to callBack here.
                xmppFacade.sendMessage(message);
                return;
            }
            CTChatClient.mayBeInitConnnect(null);
            CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, callBack);
        } catch (Exception e) {
            // Any exception, including one from isConnected or the service send, leads to one
            // retry over HTTP; the message fails only if that retry also throws.
            LogUtils.e("send file message error; message = " + e.getMessage());
            try {
                CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, callBack);
            } catch (Exception e2) {
                fail(message, callBack, e2.getMessage());
            }
        }
    }

    /**
     * Stores the ERROR status so the row no longer reads as sending, then reports the reason to
     * the caller when there is one.
     */
    private static void fail(CTChatMessage message, CTChatSendMessageCallBack callBack, String reason) {
        message.setSendStatus(MessageSendStatus.ERROR);
        CTChatMessageDbStore.instance().insertMessage(message);
        if (callBack != null) {
            callBack.onSent(message, MessageSendStatus.ERROR, reason);
        }
    }
}
