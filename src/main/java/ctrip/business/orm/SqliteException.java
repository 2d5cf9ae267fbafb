/*
 * Checked exception raised by the database helpers, often with the platform's runtime exception as
 * its cause.
 */
package ctrip.business.orm;

/**
 * A database statement or query failed.
 */
public class SqliteException extends Exception {

    public SqliteException(String message) {
        super(message);
    }

    public SqliteException(String message, Throwable cause) {
        super(message, cause);
    }
}
