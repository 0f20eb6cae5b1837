/*
 * Adds a key to the FIRST arguments, written as opaque bytes after the domain and map; key must
 * not be null.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;

/** The arguments of YPPROC_MATCH and YPPROC_NEXT: a domain, a map and a key (opaque bytes). */
public class ypreq_key extends ypreq_nokey {
    public byte[] key;

    public void xdrout(xdr_basic xdrs) {
        super.xdrout(xdrs);
        xdrs.xdr_encode_bytes(key);
    }
}
