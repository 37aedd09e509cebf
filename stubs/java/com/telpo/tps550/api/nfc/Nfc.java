package com.telpo.tps550.api.nfc;

import android.content.Context;

import com.telpo.tps550.api.TelpoException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the Telpo terminal's NFC reader (a device). The reader is attached when the system
 * property telpo.nfc.cards names a file of cards: one frame a line in hex, each presented once, in the
 * layout the app reads (byte 0 the type tag 'A' or 'B', bytes 2-3 the ID, byte 4 the type, byte 5 the
 * length n, then n data bytes). Before open, or with no reader attached, the calls throw.
 */
public class Nfc {
    public static final String CARDS = "telpo.nfc.cards";

    private volatile Deque<byte[]> cards = null;

    public Nfc(Context context) {
    }

    public void open() throws TelpoException {
        String file = System.getProperty(CARDS);
        if (file == null) {
            throw new TelpoException("NFC reader not attached");
        }
        Deque<byte[]> frames = new ArrayDeque<byte[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String hex = line.replaceAll("\\s", "");
                if (!hex.isEmpty()) {
                    frames.add(fromHex(hex));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new TelpoException("NFC reader: " + e);
        }
        cards = frames;
    }

    public void close() throws TelpoException {
        opened();
        cards = null;
    }

    /**
     * Returns the next presented card's frame, or null when no card comes within the timeout.
     */
    public byte[] activate(int timeout) throws TelpoException {
        byte[] card = opened().poll();
        if (card == null) {
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return card;
    }

    private Deque<byte[]> opened() throws TelpoException {
        Deque<byte[]> frames = cards;
        if (frames == null) {
            throw new TelpoException("NFC reader not open");
        }
        return frames;
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
