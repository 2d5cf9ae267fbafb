/*
 * A checked exception with a message and an optional cause; getNestedException returns the same
 * cause that getCause gives.
 */
package ctrip.android.bundle.framework;

/**
 * Stands in for the host's plug-in bundle framework: a bundle could not be installed.
 */
public class BundleException extends Exception {

    /**
     * Null when built with the message-only constructor.
     */
    private final Throwable nestedException;

    public BundleException(String message) {
        this(message, null);
    }

    public BundleException(String message, Throwable nestedException) {
        super(message, nestedException);
        this.nestedException = nestedException;
    }

    public Throwable getNestedException() {
        return nestedException;
    }
}
