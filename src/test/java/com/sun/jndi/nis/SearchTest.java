/*
 * These tests search the nistest domain in three ways: with string filters (with or without {n}
 * arguments), in object scope, and by matching attributes, optionally choosing which attributes to
 * return. Results are compared as the sorted entry names that names() produces, so server order
 * does not matter. The MATCHES table feeds one loop, pairing each map with a key attribute or
 * another attribute, and expects exactly one entry per row. Other tests show that misses give
 * empty results rather than exceptions, and that subtree scope is refused.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.Test;

/** Searches with a filter and with matching attributes. */
public class SearchTest extends NISTestSupport {

    /**
     * These controls use object scope with zero count and time limits, meaning no limit, and a
     * null returning list, meaning all attributes.
     */
    private static final SearchControls OBJECT =
        new SearchControls(SearchControls.OBJECT_SCOPE, 0, 0, null, false, false);

    @Test
    public void searchesMapWithFilter() throws NamingException {
        DirContext ctx = open();
        // With null controls the default one-level scope searches the entries of the map, and both
        // entries with gidNumber 100 are found.
        assertEquals(Arrays.asList("alice", "bob"),
                     names(ctx.search("system/passwd", "(gidNumber=100)", null)));
        // The conjunction keeps only the entries that match both parts, which narrows the result
        // to bob.
        assertEquals(Arrays.asList("bob"),
                     names(ctx.search("user", "(&(gidNumber=100)(loginShell=/bin/sh))", null)));
    }

    @Test
    public void searchesObjectScopeWithArguments() throws NamingException {
        DirContext ctx = open();
        // In object scope, searching a map context tests the map itself. It matches
        // objectClass=nisMap and is named by its map name.
        assertEquals(Arrays.asList("passwd.byname"),
                     names(ctx.search("system/passwd", "(objectClass=nisMap)", OBJECT)));
        // The argument replaces {0} in the filter. Searching an entry in object scope returns that
        // entry when it matches.
        assertEquals(Arrays.asList("alice"), names(ctx.search("user/alice", "(uid={0})",
                                                             new Object[] {"alice"}, OBJECT)));
        // A filter that does not match gives an empty enumeration, not an exception.
        assertEquals(Collections.emptyList(),
                     names(ctx.search("user/alice", "(uid={0})", new Object[] {"bob"}, OBJECT)));

        SearchControls some = new SearchControls();
        // Because only uidNumber is requested, the result carries exactly one attribute.
        some.setReturningAttributes(new String[] {"uidNumber"});
        NamingEnumeration<SearchResult> r = ctx.search("user", "(uid=bob)", some);
        // next() is called without hasMore because exactly one result is expected.
        Attributes attrs = r.next().getAttributes();
        assertEquals(1, attrs.size());
        assertEquals("1002", attrs.get("uidNumber").get());
    }

    @Test(expected = OperationNotSupportedException.class)
    public void refusesSubtreeSearch() throws NamingException {
        SearchControls subtree = new SearchControls();
        subtree.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Subtree scope is refused even though the filter would match entries in this map.
        open().search("system/passwd", "(uid=*)", subtree);
    }

    /** Map, matching attribute, its value, the entry found. */
    private static final String[][] MATCHES = {
        {"user", "uid", "alice", "alice"},
        {"system/passwd", "uidNumber", "1002", "bob"},
        {"system/group", "gidNumber", "7007", "tcb"},
        {"host", "ipHostNumber", "192.0.2.11", "beta"},
        {"host", "cn", "www", "alpha"},
        {"system/ethers", "macAddress", "8:0:20:1:2:3", "alpha"},
        {"system/networks", "ipNetworkNumber", "192.0.2", "labnet"},
        {"system/protocols", "ipProtocolNumber", "6", "tcp"},
        {"system/rpc", "oncRpcNumber", "100004", "ypserv"},
        {"system/mail", "cn", "postmaster", "postmaster"},
        {"system/mail", "mail", "root", "postmaster"},
        {"system/auto.master", "nisMapEntry", "-hosts", "/net"},    // no key attribute: a scan
    };

    @Test
    public void searchesByMatchingAttributes() throws NamingException {
        DirContext ctx = open();
        // Each row gives a context name (m[0]), an attribute with its value (m[1] and m[2]), and
        // the only name expected (m[3]). The true argument makes attribute ids case-insensitive,
        // and the row printed as the message shows which row failed.
        for (String[] m : MATCHES) {
            assertEquals(Arrays.toString(m), Arrays.asList(m[3]),
                         names(ctx.search(m[0], new BasicAttributes(m[1], m[2], true))));
        }
    }

    @Test
    public void matchingFindsNothingForMissingKeyOrOtherValues() throws NamingException {
        DirContext ctx = open();
        // A key that is not in the map gives an empty result, not NameNotFoundException.
        assertEquals(Collections.emptyList(),
                     names(ctx.search("user", new BasicAttributes("uid", "nobody"))));
        assertEquals(Collections.emptyList(),
                     names(ctx.search("system/group", new BasicAttributes("gidNumber", "999"))));
        // Every given attribute must match. No user entry has both of these values, so nothing is
        // found.
        Attributes both = new BasicAttributes(true);
        both.put("uid", "alice");
        both.put("gidNumber", "7007");
        assertEquals(Collections.emptyList(), names(ctx.search("user", both)));
        // A mail value that no alias has finds nothing, although the value root finds postmaster
        // in the table.
        assertEquals(Collections.emptyList(),
                     names(ctx.search("system/mail", new BasicAttributes("mail", "nobody"))));
    }

    @Test
    public void returnsRequestedAttributesOfMatch() throws NamingException {
        // uidNumber 1001 matches alice's entry. The third argument limits the result to
        // homeDirectory, so the attribute used for matching is not returned.
        NamingEnumeration<SearchResult> r = open().search("system/passwd",
            new BasicAttributes("uidNumber", "1001"), new String[] {"homeDirectory"});
        Attributes attrs = r.next().getAttributes();
        assertEquals(1, attrs.size());
        assertEquals("/home/alice", attrs.get("homeDirectory").get());
    }
}
