/*
 * The constants carry no data; each one names an encoding that a SerializeField may select.
 */
package ctrip.business.handle.annotation;

/**
 * How a bean field is written: a 4-byte int, a length-prefixed string, an enum by its code, a
 * fixed-length string, a list, a decimal with 6 places, or a boolean.
 */
public enum SerializeType {
    Int4,
    Dynamic,
    Enum,
    Default,
    List,
    Decimal6,
    Boolean
}
