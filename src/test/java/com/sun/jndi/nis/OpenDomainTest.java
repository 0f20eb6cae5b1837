/*
 * These tests open the nistest domain in several ways: through InitialDirContext with various
 * URLs, and through NISInitCtx constructors that name the server, check it, or find it by
 * broadcast. After each successful open, the test reads the uid of a user entry to show that the
 * context really reaches the domain's data. The failing cases pin down which exception each kind
 * of problem raises: ConfigurationException for a bad URL or an unserved broadcast, and
 * ServiceUnavailableException when the check finds the server lacks the domain.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.Test;

/** Opening a domain, with its server named, checked or found by broadcast. */
public class OpenDomainTest extends NISTestSupport {

    @Test
    public void opensDomainNamedByURL() throws NamingException {
        DirContext ctx = open();
        // The context opened at the domain is the root, so its name within the namespace is empty.
        assertEquals("", ctx.getNameInNamespace());
        assertEquals("alice", ctx.getAttributes("user/alice").get("uid").get());
    }

    @Test
    public void refusesURLsThatNameNoDomain() {
        // The four cases are no URL, the wrong scheme, a URL with no path, and an empty path. Each
        // must fail with ConfigurationException in particular, and any other NamingException fails
        // the test with its message.
        for (String url : Arrays.asList(null, "ldap://localhost/nistest", "nis://localhost",
                                        "nis://localhost/")) {
            try {
                new InitialDirContext(env(url));
                fail(url);
            } catch (ConfigurationException e) {
                // expected
            } catch (NamingException e) {
                fail(url + ": " + e);
            }
        }
    }

    @Test
    public void checksServerServesDomain() throws NamingException {
        // The URL is passed as an argument while the environment holds none, so only the argument
        // decides which domain and server are used.
        NISInitCtx ctx = new NISInitCtx(URL, env(null), true, false);
        assertEquals("bob", ctx.getAttributes("user/bob").get("uid").get());
        try {
            // Here the server is reachable but does not serve the domain, so the check raises
            // ServiceUnavailableException rather than a configuration error.
            new NISInitCtx("nis://localhost/otherdomain", env(null), true, false);
            fail();
        } catch (ServiceUnavailableException e) {
            // expected
        }
    }

    @Test
    public void opensDomainAndServerWithoutCheck() throws NamingException {
        NISInitCtx ctx = new NISInitCtx("nistest", "localhost", env(null));
        assertEquals("nis://localhost/nistest", ctx.getEnvironment().get(Context.PROVIDER_URL));
        assertEquals("alice", ctx.getAttributes("user/alice").get("uid").get());
    }

    @Test
    public void findsServerByBroadcast() throws NamingException {
        DirContext ctx = new InitialDirContext(env("nis:///nistest"));
        assertEquals("nis://127.0.0.1/nistest", ctx.getEnvironment().get(Context.PROVIDER_URL));
        assertEquals("alice", ctx.getAttributes("user/alice").get("uid").get());

        // asked for, the broadcast wins over the URL's server
        Hashtable<String, Object> env = env(URL);
        assertEquals("nis://127.0.0.1/nistest",
                     new NISInitCtx(env, true).getEnvironment().get(Context.PROVIDER_URL));
    }

    @Test(expected = ConfigurationException.class)
    public void broadcastForUnservedDomainFails() throws NamingException {
        // When no server answers the broadcast for the domain, the open fails with
        // ConfigurationException.
        new InitialDirContext(env("nis:///otherdomain"));
    }
}
