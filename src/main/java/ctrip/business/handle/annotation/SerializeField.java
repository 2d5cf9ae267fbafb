/*
 * Retained at runtime and allowed only on fields, so the serializer can read it reflectively;
 * index and type have no default and must be given on every use.
 */
package ctrip.business.handle.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one field of a business bean: its position (index), fixed length, whether it is
 * required, the server-side type name, the serialization type and, for enums, the "code=Name=text"
 * list in format.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeField {
    String format() default "";

    int index();

    int length() default 0;

    boolean require() default false;

    String serverType() default "";

    SerializeType type();
}
