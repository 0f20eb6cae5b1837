/*
 * Wraps one clnt_basic to a NIS server's YP program, with one method per YP procedure. The
 * constructor resolves the host and asks its portmapper for the YP port on the chosen transport.
 * Each call encodes its argument object, waits for the reply, and decodes it into a fresh response
 * object whose stat the caller must check. YPPROC_DOMAIN_NONACK is static because it reaches
 * servers by broadcast rather than through this client. close releases the socket.
 */
package com.sun.jndi.internal.onc.yp;

import com.sun.jndi.internal.onc.rpc.clnt_basic;
import com.sun.jndi.internal.onc.rpc.pmap_clnt;
import com.sun.jndi.internal.onc.rpc.xdr_basic;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A client of version 2 of the YP service (YPPROG 100004) on one server, whose port the server's
 * portmapper gives. Every call throws IOException when the server cannot be reached or refuses it.
 */
public class service2 {

    public static final int YPPROG = 100004;
    public static final int YPVERS = 2;

    static final int YPPROC_NULL = 0;
    static final int YPPROC_DOMAIN = 1;
    static final int YPPROC_DOMAIN_NONACK = 2;
    static final int YPPROC_MATCH = 3;
    static final int YPPROC_FIRST = 4;
    static final int YPPROC_NEXT = 5;
    static final int YPPROC_MAPLIST = 11;

    private final clnt_basic clnt;

    /** Talks to ypserv on host over TCP when tcp is true, else over UDP. */
    public service2(String host, boolean tcp) throws IOException {
        InetAddress addr = InetAddress.getByName(host);
        // The port is looked up once, here, and kept for the lifetime of the client.
        int port = pmap_clnt.pmap_getport(addr, YPPROG, YPVERS,
            tcp ? pmap_clnt.IPPROTO_TCP : pmap_clnt.IPPROTO_UDP);
        clnt = new clnt_basic(addr, port, YPPROG, YPVERS, tcp);
    }

    public void YPPROC_NULL() throws IOException {
        // The reply carries nothing; the call only shows that the server answers.
        clnt.call(YPPROC_NULL, null);
    }

    /** Whether the server serves the domain. */
    public boolean YPPROC_DOMAIN(domainname domain) throws IOException {
        return clnt.call(YPPROC_DOMAIN, domain).xdr_decode_bool();
    }

    public ypresp_val YPPROC_MATCH(ypreq_key req) throws IOException {
        ypresp_val res = new ypresp_val();
        // stat is not checked here; the caller decides what a non-YP_TRUE answer means.
        res.xdrin(clnt.call(YPPROC_MATCH, req));
        return res;
    }

    public ypresp_key_val YPPROC_FIRST(ypreq_nokey req) throws IOException {
        ypresp_key_val res = new ypresp_key_val();
        res.xdrin(clnt.call(YPPROC_FIRST, req));
        return res;
    }

    public ypresp_key_val YPPROC_NEXT(ypreq_key req) throws IOException {
        ypresp_key_val res = new ypresp_key_val();
        res.xdrin(clnt.call(YPPROC_NEXT, req));
        return res;
    }

    public ypresp_maplist YPPROC_MAPLIST(domainname domain) throws IOException {
        ypresp_maplist res = new ypresp_maplist();
        res.xdrin(clnt.call(YPPROC_MAPLIST, domain));
        return res;
    }

    /**
     * Broadcasts YPPROC_DOMAIN_NONACK through the portmappers' CALLIT to bcast and returns the
     * first server that serves the domain, or null. Servers that do not serve it stay silent.
     */
    public static InetAddress YPPROC_DOMAIN_NONACK(InetAddress bcast, domainname domain)
            throws IOException {
        // Using xdr_decode_bool as the resultproc_t accepts the first host whose result decodes as
        // true.
        return pmap_clnt.clnt_broadcast(bcast, YPPROG, YPVERS, YPPROC_DOMAIN_NONACK, domain,
                                        xdr_basic::xdr_decode_bool);
    }

    public void close() throws IOException {
        clnt.close();
    }
}
