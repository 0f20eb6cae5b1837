package com.sun.jndi.internal.onc.rpc;

import java.io.IOException;

/**
 * Implementations write their own data to xdrs; an IOException goes back to the caller unchanged.
 */
public interface xdrout_upcall_priv {

    // This method is equivalent to the xdr_callback type.
    // This function differs from the C library equivalent at xdr_callback
    //    in:  that the first argument, xdrs, is of type xdr_basic
    //         rather than XDR.
    void xdrout(xdr_basic xdrs) throws IOException;
}
