/*
 * Plain bean for a push message: expiry time and title as strings, plus a payload object, each
 * with a getter and setter and no validation.
 */
package ctrip.vbooking.link.vbk.model;

public class PushMsg {

    String ExpiredTime;

   public String getExpiredTime() {
        return ExpiredTime;
    }

   public void setExpiredTime(String expiredTime) {
        this.ExpiredTime = expiredTime;
    }

    String Title;

   public String getTitle() {
        return Title;
    }

   public void setTitle(String title) {
        this.Title = title;
    }

    PushMsgPay Payload;

   public PushMsgPay getPayload() {
        return Payload;
    }

    public void setPayload(PushMsgPay pushMsgPay) {
        this.Payload = pushMsgPay;
    }


}
