package com.quadeno.unipass;

/**
 * One entry of the print queue: the ticket text and its type label.
 */
class dataPrinter
{
    private final String data;
    private final String type;

    dataPrinter(String data, String type)
    {
        this.data = data;
        this.type = type;
    }

    String getData()
    {
        return data;
    }

    String getType()
    {
        return type;
    }
}
