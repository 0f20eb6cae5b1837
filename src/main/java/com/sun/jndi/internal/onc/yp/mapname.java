/*
 * Carries a NIS map name and writes it as a UTF-8 XDR string argument of YP calls; data must be
 * set first.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;
import com.sun.jndi.internal.onc.rpc.xdrout_upcall_priv;

/** The YP type mapname: the name of a map, an XDR string. */
public class mapname implements xdrout_upcall_priv {
    public String data;

    public void xdrout(xdr_basic xdrs) {
        xdrs.xdr_encode_string(data);
    }
}
