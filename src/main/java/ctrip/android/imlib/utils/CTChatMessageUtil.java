/*
 * Turns message contents into a msgtype code, a log label, a media URL and body text, and turns a
 * body plus its code back into a content object. The encoder (typeOf,
 * getChatMessageBodyByCTChatMessage) and the decoder (toCTChatMessageBody) must agree on every
 * JSON key. A key renamed on one side only reads back as null or 0. Content classes are tested in
 * a fixed order in every method; if one kind ever extends another, the subclass has to be tested
 * first.
 */
package ctrip.android.imlib.utils;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message body codec. Every content kind has a numeric msgtype (MessageType; system notices
 * use SysMessageType's values) that travels beside the body and is stored in Message.MsgType.
 * Bodies: text, custom and custom-system messages are the text itself; images, voice, cards,
 * locations and reminds are JSON objects; a system notice is its text, or a JSON object whose
 * "content" is the payload. The stored form (forSend false) also keeps local file paths.
 */
public class CTChatMessageUtil {

    /**
     * The msgtype code of a message, as text.
     */
    public static String getChatMessageBTypeByCTChatMessage(CTChatMessage message) {
        // A null message or null content gives UNKNOW's code.
        return String.valueOf(typeOf(message == null ? null : message.getContent()));
    }

    /**
     * What Message.MsgType stores: the same code.
     */
    public static String getCTChatMessageType(CTChatMessage message) {
        // Delegating keeps the stored type and the sent type from ever differing.
        return getChatMessageBTypeByCTChatMessage(message);
    }

    /**
     * A readable kind for logs.
     */
    public static String getCTChatMessageTypeLog(CTChatMessage message) {
        // Tests the same classes in the same order as typeOf, so the label always matches the
        // stored code.
        CTChatMessageContent content = message == null ? null : message.getContent();
        if (content instanceof CTChatTextMessage) {
            return "text";
        } else if (content instanceof CTChatImageMessage) {
            return "image";
        } else if (content instanceof CTChatCardMessage) {
            return "card";
        } else if (content instanceof CTChatLocationMessage) {
            return "location";
        } else if (content instanceof CTChatAudioMessage) {
            return "audio";
        } else if (content instanceof CTChatRemindMessage) {
            return "remind";
        } else if (content instanceof CTChatCustomMessage) {
            return "custom";
        } else if (content instanceof CTChatCustomSysMessage) {
            return "customsys";
        } else if (content instanceof CTChatSysMessage) {
            return "sys";
        }
        return "unknown";
    }

    /**
     * The media URL a message carries (picture, voice clip, card picture), or "".
     */
    public static String getChatMessageUrlByCTChatMessage(CTChatMessage message) {
        // A location yields its thumbnail URL. Text, remind, custom and system kinds carry no URL.
        CTChatMessageContent content = message == null ? null : message.getContent();
        String url = null;
        if (content instanceof CTChatImageMessage) {
            url = ((CTChatImageMessage) content).getImageUrl();
        } else if (content instanceof CTChatAudioMessage) {
            url = ((CTChatAudioMessage) content).getAudioUrl();
        } else if (content instanceof CTChatCardMessage) {
            url = ((CTChatCardMessage) content).getImageUrl();
        } else if (content instanceof CTChatLocationMessage) {
            url = ((CTChatLocationMessage) content).getThumburl();
        }
        // Null becomes "", so callers can store or concatenate the result without a check.
        return url == null ? "" : url;
    }

    /**
     * A system notice takes its own SysMessageType code rather than a fixed MessageType value. A
     * notice with no type falls back to SYS_DEFAULT.
     */
    private static int typeOf(CTChatMessageContent content) {
        if (content instanceof CTChatTextMessage) {
            return MessageType.TEXT.getValue();
        } else if (content instanceof CTChatImageMessage) {
            return MessageType.IMAGE.getValue();
        } else if (content instanceof CTChatCardMessage) {
            return MessageType.CARD.getValue();
        } else if (content instanceof CTChatLocationMessage) {
            return MessageType.LOCATION.getValue();
        } else if (content instanceof CTChatAudioMessage) {
            return MessageType.AUDIO.getValue();
        } else if (content instanceof CTChatRemindMessage) {
            return MessageType.REMIND.getValue();
        } else if (content instanceof CTChatCustomMessage) {
            return MessageType.CUSTOM.getValue();
        } else if (content instanceof CTChatCustomSysMessage) {
            return MessageType.CUSTOM_SYS.getValue();
        } else if (content instanceof CTChatSysMessage) {
            SysMessageType type = ((CTChatSysMessage) content).getType();
            return type == null ? SysMessageType.SYS_DEFAULT.getValue() : type.getValue();
        }
        return MessageType.UNKNOW.getValue();
    }

    /**
     * Null values are left out of the body, and the decoder's optString reads a missing key back
     * as null. Numbers are written with put directly, since primitives are never null.
     */
    private static void putOpt(JSONObject json, String key, Object value) throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    /**
     * The body text of a message.
     *
     * @param forSend true for the wire (URLs only), false for the store (local paths kept too)
     */
    public static String getChatMessageBodyByCTChatMessage(CTChatMessage message, boolean forSend) {
        // A null message or null content gives "", which decodes back to an empty text message.
        CTChatMessageContent content = message == null ? null : message.getContent();
        if (content == null) {
            return "";
        }
        try {
            // Plain-text kinds return their text unchanged, with null as "". CustomSys is tested
            // before Sys, matching typeOf.
            if (content instanceof CTChatTextMessage) {
                return nonNull(((CTChatTextMessage) content).getContent());
            } else if (content instanceof CTChatCustomMessage) {
                return nonNull(((CTChatCustomMessage) content).getContent());
            } else if (content instanceof CTChatCustomSysMessage) {
                return nonNull(((CTChatCustomSysMessage) content).getContent());
            } else if (content instanceof CTChatSysMessage) {
                return nonNull(((CTChatSysMessage) content).getContent());
            } else if (content instanceof CTChatImageMessage) {
                CTChatImageMessage image = (CTChatImageMessage) content;
                JSONObject json = new JSONObject();
                putOpt(json, "url", image.getImageUrl());
                putOpt(json, "thumbUrl", image.getThumbUrl());
                // Thumbnail width and height are always written, 0 included. The decoder also
                // reads a missing dimension as 0.
                json.put("thumbWidth", image.getThumbWidth());
                json.put("thumbHeight", image.getThumbHeight());
                // Only the stored form keeps the local paths. Decoding a wire body leaves both
                // paths null.
                if (!forSend) {
                    putOpt(json, "imagePath", image.getImagePath());
                    putOpt(json, "thumbPath", image.getThumbPath());
                }
                return json.toString();
            } else if (content instanceof CTChatAudioMessage) {
                CTChatAudioMessage audio = (CTChatAudioMessage) content;
                JSONObject json = new JSONObject();
                putOpt(json, "content", audio.getContent());
                putOpt(json, "url", audio.getAudioUrl());
                json.put("duration", audio.getDuration());
                putOpt(json, "format", audio.getFormat());
                putOpt(json, "extend", audio.getExtend());
                if (!forSend) {
                    // Same rule as images: the local voice file path is kept only in the stored
                    // form.
                    putOpt(json, "path", audio.getAudioPath());
                }
                return json.toString();
            } else if (content instanceof CTChatCardMessage) {
                CTChatCardMessage card = (CTChatCardMessage) content;
                JSONObject json = new JSONObject();
                putOpt(json, "title", card.getTitle());
                putOpt(json, "content", card.getContent());
                putOpt(json, "imageUrl", card.getImageUrl());
                putOpt(json, "clickUrl", card.getClickUrl());
                return json.toString();
            } else if (content instanceof CTChatLocationMessage) {
                CTChatLocationMessage location = (CTChatLocationMessage) content;
                JSONObject json = new JSONObject();
                // Coordinates are written as plain numbers, and the decoder reads a missing one as
                // 0.
                json.put("lat", location.getLat());
                json.put("lng", location.getLng());
                putOpt(json, "address", location.getAddress());
                putOpt(json, "city", location.getCity());
                putOpt(json, "country", location.getCountry());
                putOpt(json, "poiname", location.getPoiname());
                putOpt(json, "thumburl", location.getThumburl());
                return json.toString();
            } else if (content instanceof CTChatRemindMessage) {
                CTChatRemindMessage remind = (CTChatRemindMessage) content;
                JSONObject json = new JSONObject();
                putOpt(json, "content", remind.getContent());
                // Decoding reads this key with opt and toString, so it always comes back as a
                // string, whatever JSON type was written.
                putOpt(json, "remindUserList", remind.getRemindUserList());
                putOpt(json, "senderNickName", remind.getSenderNickName());
                return json.toString();
            }
        } catch (JSONException e) {
            // A JSONException is logged and falls through to String.valueOf(content), as does a
            // content kind none of the branches knows. JSONObject rejects NaN numbers, so a NaN
            // coordinate takes this path.
            LogUtils.e("getChatMessageBody error; message = " + e.getMessage());
        }
        return String.valueOf(content);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns null for empty text, for text that does not start with "{" after trimming, and for
     * malformed JSON. So "hello" and "{bad" both give null, and parsing never throws to the
     * caller.
     */
    private static JSONObject asJson(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(trimmed);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Absent keys and JSON nulls both give null. This is checked before optString, so a JSON null
     * is never read as text.
     */
    private static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /**
     * Decodes a body of the given msgtype. An unknown code, or a JSON kind whose body is not JSON,
     * reads as text.
     */
    public static CTChatMessageContent toCTChatMessageBody(String body, String msgType) {
        // A missing or non-numeric msgtype becomes UNKNOW's code. The body is parsed once here,
        // and every branch below shares the result.
        int type = StringUtils.toInt(msgType, MessageType.UNKNOW.getValue());
        JSONObject json = asJson(body);
        // Tested before the system lookup, so this code is decoded here whatever
        // SysMessageType.fromValue would make of it. A JSON body with an object under "content"
        // keeps only that object's text; any other body is kept whole.
        if (type == MessageType.CUSTOM_SYS.getValue()) {
            String content = body;
            if (json != null && json.optJSONObject("content") != null) {
                content = json.optJSONObject("content").toString();
            }
            return new CTChatCustomSysMessage(content);
        }
        SysMessageType sysType = SysMessageType.fromValue(type);
        // A system notice takes the "content" value as its text when the body is JSON with that
        // key, else the whole body. A "tip" key becomes the default extend:
        // {"content":"joined","tip":"t"} gives text "joined" and extend "t".
        if (sysType != null) {
            String content = body;
            if (json != null && json.has("content")) {
                content = json.optString("content");
            }
            CTChatSysMessage sysMessage = CTChatSysMessage.obtain(content, sysType);
            if (json != null && json.has("tip")) {
                sysMessage.setDefaultExtend(json.optString("tip"));
            }
            return sysMessage;
        }
        // Custom bodies are kept verbatim, JSON or not, because this test comes before the JSON
        // kinds.
        if (type == MessageType.CUSTOM.getValue()) {
            return new CTChatCustomMessage(body);
        }
        if (json != null) {
            // Missing keys give null strings and 0 numbers, matching what the encoder leaves out.
            if (type == MessageType.IMAGE.getValue()) {
                CTChatImageMessage image = new CTChatImageMessage();
                image.setImageUrl(optString(json, "url"));
                image.setThumbUrl(optString(json, "thumbUrl"));
                image.setThumbWidth(json.optInt("thumbWidth", 0));
                image.setThumbHeight(json.optInt("thumbHeight", 0));
                // Only stored bodies carry these paths; bodies from the wire leave them null.
                image.setImagePath(optString(json, "imagePath"));
                image.setThumbPath(optString(json, "thumbPath"));
                return image;
            } else if (type == MessageType.AUDIO.getValue()) {
                CTChatAudioMessage audio = new CTChatAudioMessage();
                audio.setContent(optString(json, "content"));
                audio.setAudioUrl(optString(json, "url"));
                audio.setDuration(json.optInt("duration", 0));
                audio.setFormat(optString(json, "format"));
                audio.setExtend(optString(json, "extend"));
                audio.setAudioPath(optString(json, "path"));
                return audio;
            } else if (type == MessageType.CARD.getValue()) {
                CTChatCardMessage card = new CTChatCardMessage();
                card.setTitle(optString(json, "title"));
                card.setContent(optString(json, "content"));
                card.setImageUrl(optString(json, "imageUrl"));
                card.setClickUrl(optString(json, "clickUrl"));
                return card;
            } else if (type == MessageType.LOCATION.getValue()) {
                CTChatLocationMessage location = new CTChatLocationMessage();
                location.setLat(json.optDouble("lat", 0));
                location.setLng(json.optDouble("lng", 0));
                location.setAddress(optString(json, "address"));
                location.setCity(optString(json, "city"));
                location.setCountry(optString(json, "country"));
                location.setPoiname(optString(json, "poiname"));
                location.setThumburl(optString(json, "thumburl"));
                return location;
            } else if (type == MessageType.REMIND.getValue()) {
                CTChatRemindMessage remind = new CTChatRemindMessage();
                remind.setContent(optString(json, "content"));
                // A JSON array or object under this key comes back as its JSON text. A missing key
                // leaves the list null.
                Object users = json.opt("remindUserList");
                remind.setRemindUserList(users == null ? null : users.toString());
                remind.setSenderNickName(optString(json, "senderNickName"));
                return remind;
            }
        }
        // Text, unknown codes and JSON kinds whose body did not parse end here. A null body
        // becomes an empty text message.
        return new CTChatTextMessage(body == null ? "" : body);
    }
}
