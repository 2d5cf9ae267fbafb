/*
 * Read is the default when PersonInfoBusObject receives no first parameter.
 */
package ctrip.android.personinfo;

/**
 * Whether a download state is read or set.
 */
public enum OperateStateEnum {
    Read, Update
}
