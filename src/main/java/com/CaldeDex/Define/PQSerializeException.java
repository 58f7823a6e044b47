/*
 * Checked exception for serialization failures, optionally wrapping the cause.
 */
package com.CaldeDex.Define;

public class PQSerializeException extends Exception {
    public PQSerializeException(String message) { super(message); }
    public PQSerializeException(String message, Throwable cause) { super(message, cause); }
}
