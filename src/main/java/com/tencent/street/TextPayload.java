/*
 * Holds raw bytes that toString decodes with charset; any decoding failure, null data included,
 * gives an empty string.
 */
package com.tencent.street;

public class TextPayload {

    @Override
    public String toString() {
        String s = "";
        try {
            s = new String(data, charset);
        } catch (Exception e) {
        }
        return s;
    }

    public byte[] data;
    public String charset = "GBK";
}
