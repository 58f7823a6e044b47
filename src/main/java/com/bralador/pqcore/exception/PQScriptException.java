/*
 * A checked exception whose only content is its message.
 */
package com.bralador.pqcore.exception;

public class PQScriptException extends Exception {
    public PQScriptException(String message) { super(message); }
}
