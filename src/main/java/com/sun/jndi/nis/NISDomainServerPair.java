/*
 * Splits a nis URL into server and domain, and finds a server for a domain by broadcasting a YP
 * domain query. parseURL only slices strings and does no lookups. broadcastForServer reads the
 * broadcast address from a system property on every call. Both methods report failure by returning
 * null rather than throwing, so callers must test for null.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.domainname;
import com.sun.jndi.internal.onc.yp.service2;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The NIS domain and server named by a URL, nis://server/domain, and the search for a server of
 * a domain by broadcast.
 */
final class NISDomainServerPair {
    private static final String SCHEME = "nis://";

    /**
     * Where broadcasts go; unset, the local network's broadcast address.
     */
    static final String BROADCAST = "com.sun.jndi.nis.broadcast";

    String domain;
    String server;

    /**
     * "nis://server/domain" gives both; "nis:///domain" no server; "nis://server" and
     * "nis://server/" no domain. Null when the URL is not a nis URL.
     */
    static NISDomainServerPair parseURL(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return null;
        }
        NISDomainServerPair dsp = new NISDomainServerPair();
        String rest = url.substring(SCHEME.length());
        int slash = rest.indexOf('/');
        String server = (slash < 0) ? rest : rest.substring(0, slash);
        String domain = (slash < 0) ? "" : rest.substring(slash + 1);
        dsp.server = server.isEmpty() ? null : server;
        dsp.domain = domain.isEmpty() ? null : domain;
        return dsp;
    }

    /**
     * Returns the address of the first server that answers a broadcast for domain, or null when
     * none does.
     */
    static String broadcastForServer(String domain) {
        domainname dn = new domainname();
        dn.data = domain;
        try {
            // The property is read on each call, so a change takes effect on the next search
            // without a restart.
            InetAddress bcast = InetAddress.getByName(
                System.getProperty(BROADCAST, "255.255.255.255"));
            InetAddress server = service2.YPPROC_DOMAIN_NONACK(bcast, dn);
            return (server == null) ? null : server.getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }
}
