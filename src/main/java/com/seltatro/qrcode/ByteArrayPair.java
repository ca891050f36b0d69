/*
 * Holds two byte arrays as a fixed pair; the same array references go in and come out, uncopied.
 */
package com.seltatro.qrcode;

final class ByteArrayPair {
    private final byte[] first;
    private final byte[] second;

    ByteArrayPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
