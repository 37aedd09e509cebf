/*
 * A native hook that gets the SIM serial number from getPhone.
 */
package com.quadeno.unipass;

class SimSerialNumber {
    public static native void sendSimSerialNumber(String serialNumber);
}
