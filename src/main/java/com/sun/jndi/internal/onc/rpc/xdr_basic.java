/*
 * Keeps one byte array with a cursor. Encoding writes big-endian four-byte units at pos and grows
 * the array as needed. Decoding reads from pos up to limit and throws IOException when the data
 * runs short. Opaque data and strings go on the wire as a length, the bytes, and zero padding to a
 * four-byte boundary; xdr_data copies out what has been written.
 */
package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * XDR (RFC 4506) encoding and decoding of the basic types: int, bool, string and variable-length
 * opaque data. One instance either encodes into a growing buffer or decodes a received one.
 * Optional data is a bool followed by the data when the bool is true; its callers write or read
 * the two in turn.
 */
public class xdr_basic {

    private byte[] buf;
    /**
     * The next byte to write when encoding, or to read when decoding.
     */
    private int pos;
    /**
     * The end of readable data; it stays 0 for an encoding stream.
     */
    private int limit;

    /** An empty stream to encode into. */
    public xdr_basic() {
        buf = new byte[256];
    }

    /** A stream to decode len bytes of data from, starting at off. */
    public xdr_basic(byte[] data, int off, int len) {
        buf = data;
        pos = off;
        limit = off + len;
    }

    /** The encoded bytes. */
    public byte[] xdr_data() {
        return Arrays.copyOf(buf, pos);
    }

    public void xdr_encode_int(int v) {
        grow(4);
        buf[pos++] = (byte) (v >>> 24);
        buf[pos++] = (byte) (v >>> 16);
        buf[pos++] = (byte) (v >>> 8);
        buf[pos++] = (byte) v;
    }

    public int xdr_decode_int() throws IOException {
        need(4);
        return ((buf[pos++] & 0xff) << 24) | ((buf[pos++] & 0xff) << 16)
            | ((buf[pos++] & 0xff) << 8) | (buf[pos++] & 0xff);
    }

    public boolean xdr_decode_bool() throws IOException {
        return xdr_decode_int() != 0;
    }

    /** Variable-length opaque: the length, the bytes, then zeros up to a multiple of four. */
    public void xdr_encode_bytes(byte[] b) {
        xdr_encode_int(b.length);
        // Makes room for the bytes plus up to three padding bytes; bytes past pos were never
        // written, so the padding stays zero.
        grow(b.length + 3);
        System.arraycopy(b, 0, buf, pos, b.length);
        // Rounds up to a multiple of four: 5 bytes advance pos by 8, and 8 bytes by 8.
        pos += (b.length + 3) & ~3;
    }

    public byte[] xdr_decode_bytes() throws IOException {
        int len = xdr_decode_int();
        if (len < 0) {
            throw new IOException("XDR: bad opaque length " + len);
        }
        need(len);
        byte[] b = Arrays.copyOfRange(buf, pos, pos + len);
        // Capped at limit so that a last item sent without its padding still decodes.
        pos += Math.min((len + 3) & ~3, limit - pos);
        return b;
    }

    /** Strings travel as UTF-8 opaque data. */
    public void xdr_encode_string(String s) {
        xdr_encode_bytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public String xdr_decode_string() throws IOException {
        return new String(xdr_decode_bytes(), StandardCharsets.UTF_8);
    }

    private void grow(int n) {
        if (pos + n > buf.length) {
            // Doubling keeps many small writes cheap, while one large write gets at least what it
            // needs.
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, pos + n));
        }
    }

    private void need(int n) throws IOException {
        if (n > limit - pos) {
            throw new IOException("XDR: data ends early");
        }
    }
}
