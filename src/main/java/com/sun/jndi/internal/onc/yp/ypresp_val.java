/*
 * Decodes a MATCH reply: the status int, then the value as opaque bytes, whatever the status is.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;

import java.io.IOException;

/** The result of YPPROC_MATCH: a status and the value (opaque bytes). */
public class ypresp_val {
    public ypstat stat = new ypstat();
    public byte[] val;

    void xdrin(xdr_basic xdrs) throws IOException {
        stat.value = xdrs.xdr_decode_int();
        val = xdrs.xdr_decode_bytes();
    }
}
