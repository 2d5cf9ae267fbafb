/*
 * Bean for a push payload, pairing a text body with an extension object; both fields start as
 * null.
 */
package ctrip.vbooking.link.vbk.model;

public class PushMsgPay {

    String body;
    PushMsgPayExt ext;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public PushMsgPayExt getExt() {
        return ext;
    }

    public void setExt(PushMsgPayExt ext) {
        this.ext = ext;
    }
}
