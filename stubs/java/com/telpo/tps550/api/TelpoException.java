package com.telpo.tps550.api;

/**
 * Stand-in for the Telpo SDK's TelpoException: the checked exception its device calls throw.
 */
public class TelpoException extends Exception {
    public TelpoException(String message) {
        super(message);
    }
}
