/*
 * A native hook that gets NFC card IDs as hex strings.
 */
package com.quadeno.unipass;

class MyJavaNatives
{
    public static native void sendIDData(String data);
}
