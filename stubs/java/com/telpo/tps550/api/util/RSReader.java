package com.telpo.tps550.api.util;

import android.content.Context;

import com.telpo.tps550.api.TelpoException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the Telpo terminal's serial QR reader (a device). The reader is attached when the system
 * property telpo.qr names a file of codes, one QR payload a line; each read returns the next one.
 */
public class RSReader {
    public static final String QR_FILE = "telpo.qr";

    private volatile Deque<String> codes = null;

    /**
     * Returns a result whose first byte is 0 when the reader is attached and configured, 1 otherwise.
     */
    public byte[] RsConfig(Context context, int baudrate, byte databit, byte parity, byte stopbit, byte flow) throws TelpoException {
        String file = System.getProperty(QR_FILE);
        if (file == null) {
            return new byte[] {1};
        }
        try {
            Deque<String> lines = new ArrayDeque<String>();
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            codes = lines;
        } catch (IOException e) {
            throw new TelpoException("QR reader: " + e);
        }
        return new byte[] {0};
    }

    /**
     * Reads for the whole timeout, as the serial reader does, and returns the buffers read: the next
     * payload, or null when nothing came.
     */
    public List<byte[]> rs_read(Context context, int len, int timeout) throws TelpoException {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Deque<String> lines = codes;
        String code = lines == null ? null : lines.poll();
        if (code == null) {
            return null;
        }
        List<byte[]> buffers = new ArrayList<byte[]>();
        buffers.add(code.getBytes());
        return buffers;
    }
}
