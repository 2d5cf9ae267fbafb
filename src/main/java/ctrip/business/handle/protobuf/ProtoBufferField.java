/*
 * Kept at runtime and allowed on fields only. tag and type must be given, while label defaults to
 * OPTIONAL, so repeated or required fields must say so.
 */
package ctrip.business.handle.protobuf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protocol-buffer description of a business bean field: tag number, label and wire type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoBufferField {
    int tag();

    Label label() default Label.OPTIONAL;

    Datatype type();

    enum Label {
        OPTIONAL,
        REQUIRED,
        REPEATED
    }

    enum Datatype {
        INT32,
        INT64,
        BOOL,
        STRING,
        ENUM,
        MESSAGE,
        DOUBLE
    }
}
