/*
 * Holds a voice clip's fields behind plain getters and setters; toString gives the fixed text
 * "[voice]" whatever the clip holds.
 */
package ctrip.android.imlib.model;

/**
 * A voice clip: the local file while it is being sent, the uploaded URL afterwards; duration in
 * seconds.
 */
public class CTChatAudioMessage extends CTChatMessageContent {

    /**
     * Fixed serialization version; changing it makes clips serialized before the change
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private String audioPath;
    private String audioUrl;
    /**
     * Whole seconds held as an int, and 0 until set.
     */
    private int duration;
    private String format;
    private String extend;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // The same text for every clip; none of the path, URL or duration is included.
        return "[voice]";
    }
}
