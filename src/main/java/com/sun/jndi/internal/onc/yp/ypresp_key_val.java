/*
 * Decodes a FIRST or NEXT reply into stat, val and key.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;

import java.io.IOException;

/**
 * The result of YPPROC_FIRST and YPPROC_NEXT: a status, a value and its key. On the wire the
 * value comes before the key.
 */
public class ypresp_key_val extends ypresp_val {
    public byte[] key;

    void xdrin(xdr_basic xdrs) throws IOException {
        // The parent reads the status and the value, which leaves the stream at the key.
        super.xdrin(xdrs);
        key = xdrs.xdr_decode_bytes();
    }
}
