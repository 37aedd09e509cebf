package com.sunmi.printerhelper.utils;

/**
 * One ticket type of the day report and its tallies over all turns. Money is in dong.
 */
public class ticketType {
    public String ticketName;
    public int ticketTypeId;
    public long ticketPrice;
    public int cashTotal;
    public int unipassTotal;
    public long totalMoneyCash;
    public long totalMoneyUnipass;
}
