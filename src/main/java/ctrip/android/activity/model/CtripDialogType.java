/*
 * A plain enum with no fields; ordinal() follows declaration order, so reordering the constants
 * changes any stored ordinal.
 */
package ctrip.android.activity.model;

/**
 * Kinds of dialog CtripDialogManager can show: one button (SINGLE), two buttons (EXCUTE), a
 * waiting dialog (PROGRESS), a two-button dialog with an input field (EDIT), and a two-button
 * dialog whose texts are all set by the caller (CUSTOMER).
 */
public enum CtripDialogType {
    SINGLE,
    EXCUTE,
    PROGRESS,
    EDIT,
    CUSTOMER
}
