/*
 * Writes the domain and then the map as two XDR strings; both holders start empty, and their data
 * must be set before encoding.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;
import com.sun.jndi.internal.onc.rpc.xdrout_upcall_priv;

/** The arguments of YPPROC_FIRST: a domain and a map. */
public class ypreq_nokey implements xdrout_upcall_priv {
    public domainname domain = new domainname();
    public mapname map = new mapname();

    public void xdrout(xdr_basic xdrs) {
        domain.xdrout(xdrs);
        map.xdrout(xdrs);
    }
}
