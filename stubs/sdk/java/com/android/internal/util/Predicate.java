// Stand-in for the platform's hidden com.android.internal.util.Predicate, which the SDK jar the
// app compiles against does not have: a test on one value.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
