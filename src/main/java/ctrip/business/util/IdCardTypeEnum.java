/*
 * The constants carry no data, so only their names and declared order tell them apart.
 */
package ctrip.business.util;

/**
 * Which product an identity card type list is for.
 */
public enum IdCardTypeEnum {
    is_my_ctrip,
    is_credit_idcard_type,
    is_flight,
    is_global_flight,
    is_train,
    is_ticket,
    is_selfguidedtour,
    is_debitcard
}
