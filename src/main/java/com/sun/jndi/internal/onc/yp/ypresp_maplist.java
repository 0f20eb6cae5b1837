/*
 * Decodes a MAPLIST reply into a status and a linked list of map names, kept in the order
 * received.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.xdr_basic;

import java.io.IOException;

/** The result of YPPROC_MAPLIST: a status and the optional list of the domain's maps. */
public class ypresp_maplist {
    public ypstat stat = new ypstat();
    public ypmaplist maps;

    void xdrin(xdr_basic xdrs) throws IOException {
        stat.value = xdrs.xdr_decode_int();
        ypmaplist last = null;
        // each element is optional data: present or not, then the map name
        while (xdrs.xdr_decode_bool()) {
            ypmaplist l = new ypmaplist();
            l.map = new mapname();
            l.map.data = xdrs.xdr_decode_string();
            // last tracks the tail, so each append keeps wire order without walking the list.
            if (last == null) {
                maps = l;
            } else {
                last.next = l;
            }
            last = l;
        }
    }
}
