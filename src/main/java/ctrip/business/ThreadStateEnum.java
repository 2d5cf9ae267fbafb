/*
 * Three states of a request token; ThreadStateManager stores only activite and cancel.
 */
package ctrip.business;

/**
 * State of a business request, tracked by its token.
 */
public enum ThreadStateEnum {
    activite,
    finish,
    cancel
}
