package ctrip.vbooking.link.vbk.model;

/**
 * The extra part of a push payload (PushMsgPay.ext); the app reads none of its fields.
 */
public class PushMsgPayExt {
}
