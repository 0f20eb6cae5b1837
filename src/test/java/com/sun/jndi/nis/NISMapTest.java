/*
 * These tests check how NISMap turns YP statuses into naming exceptions, how it checks that a map
 * exists, and how its lookups fail against the server on localhost that serves domain nistest. The
 * status tests call the static mapping directly. The other tests send real requests, so they need
 * that server running. Each failure must arrive as one particular NamingException subclass.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.naming.ConfigurationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.Test;

/** How NISMap turns YP statuses and RPC failures into naming exceptions. */
public class NISMapTest {

    @Test
    public void mapsStatusToException() {
        // Statuses 1 and 2 map to null, so the caller treats them as no error at all.
        assertNull(NISMap.mapStatusToException(1));
        assertNull(NISMap.mapStatusToException(2));
        assertTrue(NISMap.mapStatusToException(-1) instanceof NameNotFoundException);
        assertTrue(NISMap.mapStatusToException(-3) instanceof NameNotFoundException);
        // Status -2 counts as a configuration problem rather than a missing name, unlike -1 and
        // -3.
        assertTrue(NISMap.mapStatusToException(-2) instanceof ConfigurationException);
        NamingException badDb = NISMap.mapStatusToException(-5);
        // Comparing getClass exactly, not with instanceof, checks that -5 falls into neither
        // specific subclass.
        assertEquals(NamingException.class, badDb.getClass());
        // The message is passed first so that a failed assertion shows the text that was actually
        // produced.
        assertTrue(badDb.getMessage(), badDb.getMessage().contains("YP_BADDB"));
    }

    @Test
    public void checksMapsOnServer() throws NamingException {
        assertTrue(NISMap.checkMap("nistest", "localhost", "auto.master"));
        // A map the server lacks yields false rather than an exception. A prefix of an existing
        // map name does not count as a match.
        assertFalse(NISMap.checkMap("nistest", "localhost", "auto"));
    }

    @Test
    public void failsForUnservedDomainMissingMapOrServer() throws NamingException {
        try {
            // Asking about a domain the server does not serve raises ConfigurationException, not
            // NameNotFoundException.
            new NISMap("otherdomain", "localhost", "passwd.byname").getEntry("alice");
            fail();
        } catch (ConfigurationException e) {
            // expected
        }
        try {
            new NISMap("nistest", "localhost", "nomap").getAllEntries();
            fail();
        } catch (NameNotFoundException e) {
            // expected
        }
        try {
            // A host under .invalid can never resolve, so the failure happens in the transport,
            // and the NamingException keeps the IOException as its root cause.
            new NISMap("nistest", "nosuchhost.invalid", "passwd.byname").getEntry("alice");
            fail();
        } catch (NamingException e) {
            assertTrue(e.getRootCause() instanceof IOException);
        }
    }
}
