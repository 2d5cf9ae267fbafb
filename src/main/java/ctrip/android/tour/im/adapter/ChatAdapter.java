/*
 * Turns the chat's message list into rows. getItemViewType sorts each message into a ViewType from
 * its content class and direction, and getView passes the row to one builder per kind. Each
 * builder inflates a self or other layout once, keeps its views in a holder on the row's tag,
 * binds the content and then calls bindBase for the avatar, name, director badge and send status.
 * Images are never loaded here; postLoad hands them to the screen's handler. Group member avatars,
 * names and director flags are looked up through CTChatClientProxy and kept in three plain maps
 * keyed by lower-case uid, so getView is meant to run on the UI thread only.
 */
package ctrip.android.tour.im.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.holder.AudioHolder;
import ctrip.android.tour.im.adapter.holder.BaseHolder;
import ctrip.android.tour.im.adapter.holder.CardHolder;
import ctrip.android.tour.im.adapter.holder.CardMsgGoodsHolder;
import ctrip.android.tour.im.adapter.holder.ImageHolder;
import ctrip.android.tour.im.adapter.holder.LocationHolder;
import ctrip.android.tour.im.adapter.holder.TextHolder;
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.message.ViewType;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.utils.ChatRestConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The message list of the 1:1 and group chat screens. Each message is a row of one of the
 * ViewType kinds; own messages sit on the right. Avatars are loaded by the screen's handler
 * (what 0: ImageView in obj, "url" in data) and pictures likewise (what 2). A long press on a
 * bubble is passed to the list's item long-click listener with the bubble as view, so the screen
 * can tell the kind apart; a long press on an image goes to CTChatLongClickImage.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Receives the adapter position and message when the error icon of one's own failed message is
     * tapped.
     */
    public interface ErrorClickListener {
        void onErrorClick(int position, CTChatMessage chatMessage);
    }

    /**
     * Receives the sender uid when another member's avatar is long-pressed in a group chat.
     */
    public interface TextChangeClickListener {
        void onLongItemClickAvatar(String uid);
    }

    /**
     * Passed with every CTChatClientProxy and ChatBusObjectProxy call made by this adapter.
     */
    private static final String APP_CODE = "TL01";
    /**
     * A card message whose local id equals this value is shown as a goods row with a send button
     * instead of a normal card bubble.
     */
    private static final String COUNSELOR_LOCAL_ID = "counselor";

    private final Activity activity;
    private final Handler handler;
    private final LayoutInflater inflater;
    private final boolean isGroup;
    /**
     * The partner of a 1:1 chat, or the group id of a group chat.
     */
    private final String partnerId;
    private final String gid;
    /**
     * Null in group chats. When set, it both shows the goods row's send button and takes over
     * avatar taps in a 1:1 chat.
     */
    private final CTChatSendCardCallBack sendCardCallBack;
    private final CTChatLongClickImage longClickImage;
    private final String partnerName;
    /**
     * In a 1:1 chat this URL is used for the partner's avatar before any lookup, and it is never
     * put into avatarCache.
     */
    private final String partnerPortraitUrl;

    /**
     * Replaced as a whole by setDataSource, never changed in place, so positions stay valid
     * between notifyDataSetChanged calls.
     */
    private List<CTChatMessage> data = new ArrayList<CTChatMessage>();
    private ErrorClickListener errorClickListener;
    private TextChangeClickListener textChangeClickListener;
    private String userPath;
    private String customerPath;

    /**
     * Avatar URLs and names of group members by uid, so each member is looked up once.
     */
    private final Map<String, String> avatarCache = new HashMap<String, String>();
    private final Map<String, String> nameCache = new HashMap<String, String>();
    /**
     * Unlike avatarCache, this map also stores false results, so a member who isn't a director, or
     * whose lookup failed, is not looked up again while this adapter lives.
     */
    private final Map<String, Boolean> directorCache = new HashMap<String, Boolean>();

    /**
     * 1:1 chat with uid; gid is the group the chat was started from (may be empty).
     */
    public ChatAdapter(Activity activity, Handler handler, String uid, CTChatSendCardCallBack sendCardCallBack,
                       String gid, CTChatLongClickImage longClickImage, String name, String portraitUrl) {
        this.activity = activity;
        this.handler = handler;
        this.inflater = LayoutInflater.from(activity);
        this.isGroup = false;
        this.partnerId = uid;
        this.gid = gid;
        this.sendCardCallBack = sendCardCallBack;
        this.longClickImage = longClickImage;
        this.partnerName = name;
        this.partnerPortraitUrl = portraitUrl;
    }

    /**
     * Group chat of gid.
     */
    public ChatAdapter(Activity activity, Handler handler, String gid, CTChatLongClickImage longClickImage) {
        this.activity = activity;
        this.handler = handler;
        this.inflater = LayoutInflater.from(activity);
        this.isGroup = true;
        this.partnerId = gid;
        this.gid = gid;
        this.sendCardCallBack = null;
        this.longClickImage = longClickImage;
        this.partnerName = null;
        this.partnerPortraitUrl = null;
    }

    /**
     * Shows a copy of the list, so later changes to the caller's list appear only with the next
     * call.
     */
    public void setDataSource(List<CTChatMessage> list) {
        // A null list shows an empty chat rather than failing in getCount.
        data = list == null ? new ArrayList<CTChatMessage>() : new ArrayList<CTChatMessage>(list);
        notifyDataSetChanged();
    }

    public void setErrorClickListener(ErrorClickListener listener) {
        this.errorClickListener = listener;
    }

    public void setTextChangeClickListener(TextChangeClickListener listener) {
        this.textChangeClickListener = listener;
    }

    /**
     * The H5 page opened by a tap on one's own avatar.
     */
    public void setUserPath(String userPath) {
        this.userPath = userPath;
    }

    /**
     * The H5 page opened by a tap on the partner's avatar.
     */
    public void setCustomerPath(String customerPath) {
        this.customerPath = customerPath;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CTChatMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift whenever messages are inserted above.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView uses the type as an index into its recycled views, so every value from
        // getItemViewType must be below this count.
        return ViewType.TYPE_COUNT;
    }

    /**
     * The ViewType of the row; 0 (TYPE_TIME) for time separators. An index outside the list is
     * treated as a system row.
     */
    @Override
    public int getItemViewType(int position) {
        // getView does no bounds check of its own and calls data.get directly, so an index outside
        // the list still fails there.
        if (position < 0 || position >= data.size()) {
            return ViewType.TYPE_SYSTEM;
        }
        CTChatMessage message = data.get(position);
        // A null message, or one without content, matches none of the branches and ends up as a
        // system row.
        CTChatMessageContent content = message == null ? null : message.getContent();
        boolean self = isSelf(message);
        if (content instanceof CTChatSysMessage) {
            SysMessageType type = ((CTChatSysMessage) content).getType();
            // Of the system messages, the default time type is a time separator, the default or
            // null type is a plain system line, and any other type becomes an event row.
            if (type == SysMessageType.SYS_TIME_DEFAULT) {
                return ViewType.TYPE_TIME;
            } else if (type == SysMessageType.SYS_DEFAULT || type == null) {
                return ViewType.TYPE_SYSTEM;
            }
            return ViewType.TYPE_EVENT;
        } else if (content instanceof CTChatCustomSysMessage) {
            return ViewType.TYPE_CUSTOM_SYS;
        } else if (content instanceof CTChatTextMessage) {
            return self ? ViewType.TYPE_TEXT_SELF : ViewType.TYPE_TEXT_OTHER;
        } else if (content instanceof CTChatImageMessage) {
            return self ? ViewType.TYPE_IMAGE_SELF : ViewType.TYPE_IMAGE_OTHER;
        } else if (content instanceof CTChatCardMessage) {
            // The counselor check comes before the direction test, so a goods card looks the same
            // whichever side sent it.
            if (COUNSELOR_LOCAL_ID.equals(message.getLocalId())) {
                return ViewType.TYPE_MSG_GOODS;
            }
            return self ? ViewType.TYPE_MIXED_SELF : ViewType.TYPE_MIXED_OTHER;
        } else if (content instanceof CTChatRemindMessage) {
            return self ? ViewType.TYPE_REMIND_SELF : ViewType.TYPE_REMIND_OTHER;
        } else if (content instanceof CTChatLocationMessage) {
            return self ? ViewType.TYPE_LOCATION_SELF : ViewType.TYPE_LOCATION_OTHER;
        } else if (content instanceof CTChatCustomMessage) {
            return self ? ViewType.TYPE_CUSTOM_SELF : ViewType.TYPE_CUSTOM_OTHER;
        } else if (content instanceof CTChatAudioMessage) {
            return self ? ViewType.TYPE_AUDIO_SELF : ViewType.TYPE_AUDIO_OTHER;
        }
        return ViewType.TYPE_SYSTEM;
    }

    private boolean isSelf(CTChatMessage message) {
        // Anything not marked RECEIVE counts as one's own, including a message whose direction is
        // null.
        return message != null && message.getMessageDirection() != MessageDirection.RECEIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed from the same position as the message, so the recycled convertView
        // ListView passes in always comes from a row of the same type and its holder cast holds.
        int type = getItemViewType(position);
        CTChatMessage message = data.get(position);
        switch (type) {
            case ViewType.TYPE_TIME:
            case ViewType.TYPE_EVENT:
            case ViewType.TYPE_SYSTEM:
            case ViewType.TYPE_CUSTOM_SYS:
                return getNoticeView(type, message, convertView, parent);
            case ViewType.TYPE_IMAGE_SELF:
            case ViewType.TYPE_IMAGE_OTHER:
                return getImageView(type, position, message, convertView, parent);
            case ViewType.TYPE_MIXED_SELF:
            case ViewType.TYPE_MIXED_OTHER:
                return getCardView(type, position, message, convertView, parent);
            case ViewType.TYPE_LOCATION_SELF:
            case ViewType.TYPE_LOCATION_OTHER:
                return getLocationView(type, position, message, convertView, parent);
            case ViewType.TYPE_AUDIO_SELF:
            case ViewType.TYPE_AUDIO_OTHER:
                return getAudioView(type, position, message, convertView, parent);
            case ViewType.TYPE_MSG_GOODS:
                return getGoodsView(message, convertView, parent);
            default:
                // The default branch covers the text, remind and custom types of both sides.
                return getTextView(type, position, message, convertView, parent);
        }
    }

    // ------------------------------------------------------------------ rows

    private View getNoticeView(int type, CTChatMessage message, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // convertView is only reused within one type, so the layout inflated here already
            // matches later reuse.
            convertView = inflater.inflate(type == ViewType.TYPE_TIME ? R.layout.cttour_chat_row_time
                    : R.layout.cttour_chat_row_system, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.cttour_chat_row_text);
        CTChatMessageContent content = message.getContent();
        String value = "";
        if (content instanceof CTChatSysMessage) {
            value = ((CTChatSysMessage) content).getContent();
        } else if (content instanceof CTChatCustomSysMessage) {
            // A custom system message shows the "title" of its JSON, or its raw text when that
            // isn't JSON.
            value = customTitle(((CTChatCustomSysMessage) content).getContent());
        }
        text.setText(value == null ? "" : value);
        return convertView;
    }

    private View getTextView(int type, final int position, final CTChatMessage message, View convertView, ViewGroup parent) {
        // Text, remind and custom messages share one layout pair, so all three self types choose
        // the right-hand layout.
        boolean self = type == ViewType.TYPE_TEXT_SELF || type == ViewType.TYPE_REMIND_SELF || type == ViewType.TYPE_CUSTOM_SELF;
        TextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.cttour_chat_row_text_self : R.layout.cttour_chat_row_text_other, parent, false);
            holder = new TextHolder();
            findBase(holder, convertView);
            // The name view is kept separately so bindBase can show it for other group members and
            // hide it otherwise.
            holder.otherUid = (TextView) convertView.findViewById(R.id.cttour_chat_row_name);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }
        CTChatMessageContent content = message.getContent();
        String text = "";
        String action = null;
        if (content instanceof CTChatTextMessage) {
            text = ((CTChatTextMessage) content).getContent();
        } else if (content instanceof CTChatRemindMessage) {
            text = ((CTChatRemindMessage) content).getContent();
        } else if (content instanceof CTChatCustomMessage) {
            // A custom message shows its JSON "title" as text and, if the JSON has an "action",
            // opens that as an H5 page on tap.
            String json = ((CTChatCustomMessage) content).getContent();
            text = customTitle(json);
            action = customAction(json);
        }
        holder.text.setText(text == null ? "" : text);
        final String actionUrl = action;
        // The tap listener is cleared when there is no action, because a recycled row may still
        // carry the listener of the message it showed before.
        if (!TextUtils.isEmpty(actionUrl)) {
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CtripH5Manager.openUrl(activity, actionUrl, null);
                }
            });
        } else {
            holder.text.setOnClickListener(null);
        }
        bindLongClick(holder.text, position);
        bindBase(holder, holder.otherUid, self, position, message);
        return convertView;
    }

    private View getImageView(int type, final int position, final CTChatMessage message, View convertView, ViewGroup parent) {
        boolean self = type == ViewType.TYPE_IMAGE_SELF;
        ImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.cttour_chat_row_image_self : R.layout.cttour_chat_row_image_other, parent, false);
            holder = new ImageHolder();
            findBase(holder, convertView);
            holder.image = (ctrip.android.tour.im.utils.OverlayImageView) convertView.findViewById(R.id.cttour_chat_row_image);
            holder.otherImageUid = (TextView) convertView.findViewById(R.id.cttour_chat_row_name);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // The cast holds because getItemViewType returns the image types only for
        // CTChatImageMessage.
        CTChatImageMessage image = (CTChatImageMessage) message.getContent();
        String url = firstNonEmpty(image.getThumbUrl(), image.getImageUrl());
        if (TextUtils.isEmpty(url)) {
            String path = firstNonEmpty(image.getThumbPath(), image.getImagePath());
            url = TextUtils.isEmpty(path) ? null : "file://" + path;
        }
        // The grey placeholder goes in first so a recycled row never shows the previous picture
        // while the new one is still loading.
        holder.image.setImageResource(R.drawable.cttour_chat_chat_bg_image_gray_message);
        if (!TextUtils.isEmpty(url)) {
            // what 2 tells the handler this is a picture, not an avatar.
            postLoad(2, holder.image, url);
        }
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // CTChatLongClickImage takes the long press when given; otherwise it goes to the
                // list's item long-click like other bubbles.
                if (longClickImage != null) {
                    longClickImage.onLongItemImageClick(v, message, position);
                    return true;
                }
                return forwardLongClick(v, position);
            }
        });
        bindBase(holder, holder.otherImageUid, self, position, message);
        return convertView;
    }

    private View getCardView(int type, final int position, final CTChatMessage message, View convertView, ViewGroup parent) {
        boolean self = type == ViewType.TYPE_MIXED_SELF;
        CardHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.cttour_chat_row_card_self : R.layout.cttour_chat_row_card_other, parent, false);
            holder = new CardHolder();
            findBase(holder, convertView);
            holder.linkCard = (RelativeLayout) convertView.findViewById(R.id.cttour_chat_row_card);
            holder.image = (ImageView) convertView.findViewById(R.id.cttour_chat_row_card_image);
            holder.textdesc = (TextView) convertView.findViewById(R.id.cttour_chat_row_card_desc);
            holder.texttype = (TextView) convertView.findViewById(R.id.cttour_chat_row_card_type);
            holder.texttips = (TextView) convertView.findViewById(R.id.cttour_chat_row_card_tips);
            holder.otherCardUid = (TextView) convertView.findViewById(R.id.cttour_chat_row_name);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        final CTChatCardMessage card = (CTChatCardMessage) message.getContent();
        // Null title or description show as empty text rather than "null".
        holder.text.setText(card.getTitle() == null ? "" : card.getTitle());
        holder.textdesc.setText(card.getContent() == null ? "" : card.getContent());
        // The type label is always the link label and the tips line always hidden, whatever the
        // card holds.
        holder.texttype.setText(R.string.cttour_chat_card_type_link);
        holder.texttips.setVisibility(View.GONE);
        // The default group picture stays in place if the card has no image URL or the handler
        // never answers.
        holder.image.setImageResource(R.drawable.cttour_chat_chat_group_default);
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            postLoad(2, holder.image, card.getImageUrl());
        }
        holder.linkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCardUrl(card);
            }
        });
        // The long press is bound to the card area, so forwardLongClick passes that view as the
        // item view.
        bindLongClick(holder.linkCard, position);
        bindBase(holder, holder.otherCardUid, self, position, message);
        return convertView;
    }

    private View getLocationView(int type, final int position, final CTChatMessage message, View convertView, ViewGroup parent) {
        boolean self = type == ViewType.TYPE_LOCATION_SELF;
        LocationHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.cttour_chat_row_location_self : R.layout.cttour_chat_row_location_other, parent, false);
            holder = new LocationHolder();
            findBase(holder, convertView);
            holder.ivLocation = (ImageView) convertView.findViewById(R.id.cttour_chat_row_location_image);
            holder.tvLocationAddress = (TextView) convertView.findViewById(R.id.cttour_chat_row_location_address);
            holder.otherLocationUid = (TextView) convertView.findViewById(R.id.cttour_chat_row_name);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        final CTChatLocationMessage location = (CTChatLocationMessage) message.getContent();
        String address = location.getAddress();
        // The place name comes first, with the address on a second line: "Museum" and "1 Main St"
        // give "Museum\n1 Main St"; without a place name only the address shows.
        if (!TextUtils.isEmpty(location.getPoiname())) {
            address = location.getPoiname() + (TextUtils.isEmpty(address) ? "" : "\n" + address);
        }
        holder.tvLocationAddress.setText(address == null ? "" : address);
        holder.ivLocation.setImageResource(R.drawable.cttour_chat_location_placeholder);
        if (!TextUtils.isEmpty(location.getThumburl())) {
            postLoad(2, holder.ivLocation, location.getThumburl());
        }
        holder.ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude go in as their string forms, and only the address is
                // URL-encoded. The place name is not sent, so the map page sees the bare address.
                String url = ChatRestConfig.CHAT_SHOW_LOCATION + "?lat=" + location.getLat() + "&lng=" + location.getLng()
                        + "&address=" + android.net.Uri.encode(location.getAddress() == null ? "" : location.getAddress());
                CtripH5Manager.openUrl(activity, url, activity.getString(R.string.cttour_chat_location_title));
            }
        });
        bindLongClick(holder.ivLocation, position);
        bindBase(holder, holder.otherLocationUid, self, position, message);
        return convertView;
    }

    private View getAudioView(int type, final int position, final CTChatMessage message, View convertView, ViewGroup parent) {
        boolean self = type == ViewType.TYPE_AUDIO_SELF;
        final AudioHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(self ? R.layout.cttour_chat_row_audio_self : R.layout.cttour_chat_row_audio_other, parent, false);
            holder = new AudioHolder();
            findBase(holder, convertView);
            holder.text = (TextView) convertView.findViewById(R.id.cttour_chat_row_name);
            holder.recorderLengthLayout = (FrameLayout) convertView.findViewById(R.id.cttour_chat_row_audio);
            holder.recorderTimeTv = (TextView) convertView.findViewById(R.id.cttour_chat_row_audio_time);
            holder.recorderAnimV = convertView.findViewById(R.id.cttour_chat_row_audio_anim);
            holder.audio_unread_message = (ImageView) convertView.findViewById(R.id.cttour_chat_row_audio_unread);
            convertView.setTag(holder);
        } else {
            holder = (AudioHolder) convertView.getTag();
        }
        final CTChatAudioMessage audio = (CTChatAudioMessage) message.getContent();
        // A zero or negative duration is shown as 1 second and sizes the bubble as one.
        int seconds = Math.max(1, audio.getDuration());
        holder.recorderTimeTv.setText(seconds + "''");
        // The bubble grows with the length: 70dp for a second up to 200dp at a minute.
        float density = activity.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = holder.recorderLengthLayout.getLayoutParams();
        // Width in dp is 70 plus 130/60 dp per second, capped at 60 seconds. A 30-second clip
        // gives 70 + 65 = 135 dp, which is 405 px at density 3, and a 90-second clip stops at 200
        // dp.
        params.width = (int) ((70 + Math.min(60, seconds) * 130f / 60f) * density);
        holder.recorderLengthLayout.setLayoutParams(params);
        // The unread dot appears only on the partner's messages whose play status isn't PLAY yet.
        boolean unplayed = !self && message.getPlayStatus() != MessagePlayStatus.PLAY;
        if (holder.audio_unread_message != null) {
            holder.audio_unread_message.setVisibility(unplayed ? View.VISIBLE : View.GONE);
        }
        holder.recorderLengthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is captured so playback can show and hide this row's level view.
                playAudio(message, audio, holder);
            }
        });
        bindLongClick(holder.recorderLengthLayout, position);
        bindBase(holder, holder.text, self, position, message);
        return convertView;
    }

    private View getGoodsView(final CTChatMessage message, View convertView, ViewGroup parent) {
        CardMsgGoodsHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cttour_chat_row_goods, parent, false);
            holder = new CardMsgGoodsHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.cttour_chat_row_card_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.cttour_chat_row_text);
            holder.descText = (TextView) convertView.findViewById(R.id.cttour_chat_row_card_desc);
            holder.sendLinear = (LinearLayout) convertView.findViewById(R.id.cttour_chat_row_goods_send_layout);
            holder.sendBtn = (Button) convertView.findViewById(R.id.cttour_chat_row_goods_send);
            convertView.setTag(holder);
        } else {
            holder = (CardMsgGoodsHolder) convertView.getTag();
        }
        final CTChatCardMessage card = (CTChatCardMessage) message.getContent();
        holder.titleText.setText(card.getTitle() == null ? "" : card.getTitle());
        holder.descText.setText(card.getContent() == null ? "" : card.getContent());
        holder.image.setImageResource(R.drawable.cttour_chat_chat_group_default);
        if (!TextUtils.isEmpty(card.getImageUrl())) {
            postLoad(2, holder.image, card.getImageUrl());
        }
        // The send area shows only when sendCardCallBack is set, so goods cards in a group chat
        // have no send button.
        holder.sendLinear.setVisibility(sendCardCallBack != null ? View.VISIBLE : View.GONE);
        holder.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendCardCallBack != null) {
                    // The card is sent as a new message; the local preview stays.
                    CTChatMessage toSend = new CTChatMessage();
                    toSend.setPartnerJId(message.getPartnerJId());
                    toSend.setConversationType(message.getConversationType());
                    CTChatCardMessage copy = new CTChatCardMessage();
                    copy.setTitle(card.getTitle());
                    copy.setContent(card.getContent());
                    copy.setImageUrl(card.getImageUrl());
                    copy.setClickUrl(card.getClickUrl());
                    toSend.setContent(copy);
                    toSend.setSentTime(System.currentTimeMillis());
                    toSend.setReceivedTime(System.currentTimeMillis());
                    sendCardCallBack.myOnClick(toSend);
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCardUrl(card);
            }
        });
        return convertView;
    }

    // ------------------------------------------------------------------ shared parts

    private void findBase(BaseHolder holder, View row) {
        // status and avatardirector may be missing from some layouts; bindBase checks both for
        // null before using them.
        holder.avatar = (ImageView) row.findViewById(R.id.cttour_chat_row_avatar);
        holder.text = (TextView) row.findViewById(R.id.cttour_chat_row_text);
        holder.status = (ImageView) row.findViewById(R.id.cttour_chat_row_status);
        holder.avatardirector = (LinearLayout) row.findViewById(R.id.cttour_chat_row_director);
    }

    /**
     * Avatar, sender name, director badge and send status of a bubble row.
     */
    private void bindBase(BaseHolder holder, TextView nameView, final boolean self, final int position, final CTChatMessage message) {
        // The sender is resolved once and shared by the avatar, name, badge and click handlers
        // below.
        final String sender = senderOf(message, self);

        // avatar
        holder.avatar.setImageResource(R.drawable.chat_icon_user);
        String avatarUrl = avatarUrlOf(sender, self);
        if (!TextUtils.isEmpty(avatarUrl)) {
            postLoad(0, holder.avatar, avatarUrl);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAvatarClick(message, sender, self);
            }
        });
        // Only other members' avatars in a group react to a long press; everywhere else the
        // listener is cleared so a recycled row doesn't keep it.
        if (isGroup && !self) {
            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (textChangeClickListener != null && !TextUtils.isEmpty(sender)) {
                        textChangeClickListener.onLongItemClickAvatar(sender);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            holder.avatar.setOnLongClickListener(null);
        }

        // sender name and director badge: group messages of others only
        if (nameView != null) {
            if (isGroup && !self) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(nameOf(sender));
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
        if (holder.avatardirector != null) {
            holder.avatardirector.setVisibility(isGroup && !self && isDirector(sender) ? View.VISIBLE : View.GONE);
        }

        // send status: own messages only
        if (holder.status != null) {
            // Only one's own messages show status: an error icon that reports taps to
            // errorClickListener, a sending icon with no tap, or nothing for any other status. The
            // position reported is the one at bind time.
            MessageSendStatus status = message.getSendStatus();
            if (self && status == MessageSendStatus.ERROR) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.cttour_chat_msg_status_error);
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (errorClickListener != null) {
                            errorClickListener.onErrorClick(position, message);
                        }
                    }
                });
            } else if (self && status == MessageSendStatus.SENDING) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setImageResource(R.drawable.cttour_chat_msg_status_sending);
                holder.status.setOnClickListener(null);
            } else {
                holder.status.setVisibility(View.GONE);
                holder.status.setOnClickListener(null);
            }
        }
    }

    private String senderOf(CTChatMessage message, boolean self) {
        // An empty sender id falls back to the logged-in uid for one's own messages and to
        // partnerId in a 1:1 chat. Another member's message without a sender in a group gets "",
        // which turns off name, badge and avatar lookups.
        String sender = message.getSenderJId();
        if (TextUtils.isEmpty(sender)) {
            if (self) {
                sender = ctrip.android.chat.utils.ChatLoginUtil.getLoginUid();
            } else if (!isGroup) {
                sender = partnerId;
            }
        }
        return sender == null ? "" : sender;
    }

    private String avatarUrlOf(String uid, boolean self) {
        // In a 1:1 chat the portrait given to the constructor wins for the partner and skips both
        // the lookup and the cache.
        if (!self && !isGroup && !TextUtils.isEmpty(partnerPortraitUrl)) {
            return partnerPortraitUrl;
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // Keys are lower-cased, so "Abc" and "abc" share one cache entry.
        String key = uid.toLowerCase();
        if (avatarCache.containsKey(key)) {
            return avatarCache.get(key);
        }
        String url = null;
        try {
            // In a group the member's own portrait is tried first; the general user info is the
            // fallback and the only source in a 1:1 chat.
            if (isGroup) {
                CTChatGroupMember member = CTChatClientProxy.getInstance(APP_CODE).getGroupMember(gid, uid);
                if (member != null) {
                    url = member.getPortraitUrl();
                }
            }
            if (TextUtils.isEmpty(url)) {
                CTChatUserInfo userInfo = CTChatClientProxy.getInstance(APP_CODE).getUserInfo(uid);
                if (userInfo != null) {
                    url = userInfo.getPortraitUrl();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only found URLs are kept, so a member whose info arrives later is looked up again.
        if (!TextUtils.isEmpty(url)) {
            avatarCache.put(key, url);
        }
        return url;
    }

    private String nameOf(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String key = uid.toLowerCase();
        String name = nameCache.get(key);
        // Whatever getNickNameUserGroup returns is stored, but a null result reads as a miss, so
        // that uid is looked up again on the next bind.
        if (name == null) {
            name = ChatCommonFunction.getNickNameUserGroup(activity, uid, gid);
            nameCache.put(key, name);
        }
        return name;
    }

    private boolean isDirector(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        String key = uid.toLowerCase();
        Boolean director = directorCache.get(key);
        if (director == null) {
            director = false;
            try {
                CTChatGroupMember member = CTChatClientProxy.getInstance(APP_CODE).getGroupMember(gid, uid);
                // A member counts as director only when getUserRole() returns 1; no member, or any
                // other role, gives false.
                director = member != null && member.getUserRole() == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            directorCache.put(key, director);
        }
        return director;
    }

    /**
     * 1:1: the screen decides (H5 links of both sides, see setUserPath / setCustomerPath). Group:
     * the member's profile page, or one's own.
     */
    private void onAvatarClick(CTChatMessage message, String sender, boolean self) {
        if (!isGroup) {
            // In a 1:1 chat with sendCardCallBack the screen handles the tap. Without it, the tap
            // opens the own or partner H5 page if one was set, and otherwise does nothing.
            if (sendCardCallBack != null) {
                sendCardCallBack.onAvatarClick(message);
            } else {
                String path = self ? userPath : customerPath;
                if (!TextUtils.isEmpty(path)) {
                    CtripH5Manager.openUrl(activity, path, null);
                }
            }
            return;
        }
        // In a group, one's own avatar opens one's own page, and another member's opens that
        // member's page with the group id. A sender resolved to "" makes the tap do nothing.
        if (self) {
            ChatJumpToH5Util.jumpUserChatPage(activity, null, null, "self");
        } else if (!TextUtils.isEmpty(sender)) {
            ChatJumpToH5Util.jumpUserChatPage(activity, sender, gid, "2", "other");
        }
    }

    private void bindLongClick(View bubble, final int position) {
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return forwardLongClick(v, position);
            }
        });
    }

    /**
     * Hands a long press on a bubble to the list's item long-click listener, with the bubble as
     * the view and the list position (header rows included).
     */
    private boolean forwardLongClick(View bubble, int position) {
        View parent = bubble;
        // Climbs from the bubble to the row root, the view whose parent is the AdapterView: a
        // bubble inside a RelativeLayout inside the row root stops at the row root.
        while (parent.getParent() instanceof View && !(parent.getParent() instanceof AdapterView)) {
            parent = (View) parent.getParent();
        }
        // Only a ListView parent is served, and the long press is consumed only when its listener
        // returns true.
        if (parent.getParent() instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) parent.getParent();
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            if (listener != null) {
                // Header rows come before adapter rows in list positions: adapter position 3 with
                // one header becomes 4.
                int listPosition = position + list.getHeaderViewsCount();
                return listener.onItemLongClick(list, bubble, listPosition, getItemId(position));
            }
        }
        return false;
    }

    private void postLoad(int what, ImageView target, String url) {
        // Without a handler no image is ever requested, and rows keep their placeholders.
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = what;
        // The handler gets the target ImageView in obj, so a recycled row may receive a load meant
        // for its previous message; the placeholder set before each call is what a row shows until
        // its own load arrives.
        msg.obj = target;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void openCardUrl(CTChatCardMessage card) {
        // A card without a click URL does nothing when tapped.
        if (!TextUtils.isEmpty(card.getClickUrl())) {
            CtripH5Manager.openUrl(activity, card.getClickUrl(), card.getTitle());
        }
    }

    /**
     * Plays the voice file (local path first, else its URL). A partner's message is marked
     * played when playback starts; the level view shows while it plays.
     */
    private void playAudio(final CTChatMessage message, CTChatAudioMessage audio, final AudioHolder holder) {
        String path = audio.getAudioPath();
        // The local file is used only if it still exists on disk; otherwise the URL is played, and
        // with neither the method returns before showing anything.
        if (TextUtils.isEmpty(path) || !new java.io.File(path).exists()) {
            path = audio.getAudioUrl();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The level view shows before playback is requested and is hidden again by the complete,
        // error and stop callbacks.
        if (holder.recorderAnimV != null) {
            holder.recorderAnimV.setVisibility(View.VISIBLE);
        }
        // A partner's unplayed message is marked PLAY in memory, its dot is hidden at once without
        // a list refresh, and the mark is also sent through the bus.
        if (!isSelf(message) && message.getPlayStatus() != MessagePlayStatus.PLAY) {
            message.setPlayStatus(MessagePlayStatus.PLAY);
            if (holder.audio_unread_message != null) {
                holder.audio_unread_message.setVisibility(View.GONE);
            }
            ChatBusObjectProxy.doBusJob(activity, "chat/mark_message_as_play", APP_CODE, message);
        }
        ChatBusObjectProxy.doBusJob(activity, "chat/audio_play", APP_CODE, path, new CTChatPalyCallBack() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onComplete() {
                hideAnim();
            }

            @Override
            public void onError() {
                hideAnim();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
                hideAnim();
            }

            private void hideAnim() {
                // Posted to the UI thread, because the view may only be changed there whichever
                // thread the player calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.recorderAnimV != null) {
                            holder.recorderAnimV.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    private static String firstNonEmpty(String a, String b) {
        // b is returned as is, so the result can still be null or empty when both are.
        return TextUtils.isEmpty(a) ? b : a;
    }

    /**
     * The "title" of a custom message's JSON, or the text itself when it is not JSON.
     */
    private static String customTitle(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            // A JSON object without "title" gives "". Text that doesn't parse as a JSON object,
            // such as a plain sentence or a JSON array, is returned unchanged: {"title":"Hi"}
            // gives "Hi", and "Hi" gives "Hi".
            return new JSONObject(json).optString("title", "");
        } catch (Exception e) {
            return json;
        }
    }

    private static String customAction(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Returns null, not "", when "action" is missing or the text isn't a JSON object, so
            // getTextView leaves the row without a tap action.
            return new JSONObject(json).optString("action", null);
        } catch (Exception e) {
            return null;
        }
    }
}
