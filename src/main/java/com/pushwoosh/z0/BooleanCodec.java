/*
 * Encodes a boolean as two bytes, the marker then 0 or 1, and decodes it from the byte after the
 * marker.
 */
package com.pushwoosh.z0;

public final class BooleanCodec {
    // Type marker stored in the first byte of an encoded boolean
    private static final byte TAG = -7;

    public boolean isTag(byte b) {
        return b == TAG;
    }

    public boolean decode(byte[] buffer) {
        return decode(buffer, 0);
    }

    /**
     * pos must point at the marker, which is not checked; any nonzero next byte decodes as true.
     */
    public boolean decode(byte[] buffer, int pos) {
        return buffer[pos + 1] != 0;
    }

    public byte[] encode(boolean value) {
        byte[] buffer = new byte[2];
        buffer[0] = TAG;
        buffer[1] = (byte) (value ? 1 : 0);
        return buffer;
    }
}
