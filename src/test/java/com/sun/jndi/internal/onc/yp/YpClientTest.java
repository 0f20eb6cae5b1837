/*
 * Calls ypserv on localhost for the domain "nistest" through the generated service2 client. The
 * tests cover MATCH over UDP and TCP, a FIRST/NEXT walk, NULL, DOMAIN and MAPLIST, and the
 * broadcast search for a server. Status values are compared as raw numbers: 1 for success, 2 for
 * the end of a map, -2 for an unknown domain and -3 for an unknown key. Each client is closed at
 * the end of its test.
 */
package com.sun.jndi.internal.onc.yp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** YP calls to the test server's ypserv, over UDP and TCP, and its search by broadcast. */
public class YpClientTest {

    private static domainname domain(String name) {
        domainname dn = new domainname();
        dn.data = name;
        return dn;
    }

    private static ypreq_key key(String map, byte[] key) {
        ypreq_key req = new ypreq_key();
        req.domain.data = "nistest";
        req.map.data = map;
        req.key = key;
        return req;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void matchesOverUdpAndTcp() throws IOException {
        // The same checks run over UDP, then over TCP.
        for (boolean tcp : new boolean[] {false, true}) {
            service2 yp = new service2("localhost", tcp);
            // The key carries the trailing NUL it is stored with, and the value comes back with
            // its own NUL.
            ypresp_val res = yp.YPPROC_MATCH(key("mail.aliases", bytes("staff\0")));
            assertEquals(1, res.stat.value);
            assertArrayEquals(bytes("alice, bob # staff list\0"), res.val);
            // The same key without the NUL is not found, so keys are matched byte for byte.
            assertEquals(-3, yp.YPPROC_MATCH(key("mail.aliases", bytes("staff"))).stat.value);
            yp.close();
        }
    }

    @Test
    public void walksMapInKeyValueOrder() throws IOException {
        service2 yp = new service2("localhost", true);
        ypreq_nokey first = new ypreq_nokey();
        first.domain.data = "nistest";
        first.map.data = "passwd.byuid";
        List<String> seen = new ArrayList<>();
        ypresp_key_val res = yp.YPPROC_FIRST(first);
        while (res.stat.value == 1) {
            String k = new String(res.key, StandardCharsets.UTF_8);
            // Each passwd.byuid value holds its key as a colon-bounded field; for example, key
            // "1001" sits in alice's line as ":1001:".
            assertTrue(new String(res.val, StandardCharsets.UTF_8).contains(":" + k + ":"));
            seen.add(k);
            res = yp.YPPROC_NEXT(key("passwd.byuid", res.key));
        }
        yp.close();
        // The walk ends with status 2 (no more) rather than an error, after the two fixture
        // entries.
        assertEquals(2, res.stat.value);
        assertEquals(2, seen.size());
    }

    @Test
    public void listsMapsAndDomains() throws IOException {
        service2 yp = new service2("localhost", false);
        yp.YPPROC_NULL();
        assertTrue(yp.YPPROC_DOMAIN(domain("nistest")));
        assertFalse(yp.YPPROC_DOMAIN(domain("otherdomain")));
        ypresp_maplist res = yp.YPPROC_MAPLIST(domain("nistest"));
        assertEquals(1, res.stat.value);
        int n = 0;
        // The map list is a linked list that ends at a null next.
        for (ypmaplist l = res.maps; l != null; l = l.next) {
            n++;
        }
        // ypserv must list one map for each fixture file in src/test/nis/maps.
        assertEquals(new java.io.File("src/test/nis/maps").list().length, n);
        assertEquals(-2, yp.YPPROC_MAPLIST(domain("otherdomain")).stat.value);
        yp.close();
    }

    @Test
    public void broadcastFindsServerOfDomainOnly() throws IOException {
        // The loopback network's broadcast address, so only the local test server can answer.
        InetAddress bcast = InetAddress.getByName("127.255.255.255");
        assertTrue(service2.YPPROC_DOMAIN_NONACK(bcast, domain("nistest")).isLoopbackAddress());
        // No answer for a domain that is not served gives null, not an exception.
        assertNull(service2.YPPROC_DOMAIN_NONACK(bcast, domain("otherdomain")));
    }
}
