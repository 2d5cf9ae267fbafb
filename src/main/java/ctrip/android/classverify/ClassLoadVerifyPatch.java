package ctrip.android.classverify;

/**
 * Marker class. Classes that must not be pre-verified against one dex refer to it from a static
 * block; it has no members and does nothing.
 */
public class ClassLoadVerifyPatch {
}
