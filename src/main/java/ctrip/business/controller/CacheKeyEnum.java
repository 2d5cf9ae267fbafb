/*
 * Constant names double as preference keys for the persisted client ids, so renaming one loses its
 * saved value.
 */
package ctrip.business.controller;

/**
 * Keys of the process-wide values that BusinessController keeps.
 */
public enum CacheKeyEnum {
    client_id,
    client_id_createByClient,
    user_id,
    user_name,
    resSourceID,
    uuid,
    mac,
    ip,
    ipForPayment,
    token
}
