package com.dantsu.escposprinter.exceptions;

/**
 * Replacement for the ESC/POS printer library's EscPosConnectionException (not served): the printer
 * could not be reached or did not take the data.
 */
public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
