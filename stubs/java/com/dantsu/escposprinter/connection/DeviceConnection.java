package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Replacement for the ESC/POS printer library's DeviceConnection (not served): a link to a printer that
 * takes raw ESC/POS bytes.
 */
public abstract class DeviceConnection {
    /**
     * Opens the link; a link already open stays as it is.
     */
    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public abstract void send(byte[] bytes) throws EscPosConnectionException;

    public abstract void disconnect();
}
