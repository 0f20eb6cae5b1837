/*
 * Browses the provider through JNDI, starting from the context that NISTestSupport.open gives. The
 * root holds host, system and user. "system" lists one map per fixture file, and a map lists its
 * entries by key. list and listBindings must agree, and every binding's object must report the
 * binding's name as its name in the namespace.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.naming.Binding;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.junit.Test;

/** The root, the domain's maps, a map and its entries. */
public class BrowseTest extends NISTestSupport {

    @Test
    public void listsRoot() throws NamingException {
        DirContext ctx = open();
        // The expected names are in sorted order, and the comparison is between ordered lists.
        List<String> root = Arrays.asList("host", "system", "user");
        assertEquals(root, names(ctx.list("")));
        // listBindings must yield the same names in the same order as list.
        assertEquals(root, names(ctx.listBindings("")));
    }

    @Test(expected = NameNotFoundException.class)
    public void unknownRootNameIsNotFound() throws NamingException {
        open().lookup("nothing");
    }

    @Test
    public void listsDomainMapsOnce() throws NamingException {
        DirContext ctx = open();
        String[] fixtures = new File("src/test/nis/maps").list();
        // The fixtures are sorted because File.list promises no order.
        Arrays.sort(fixtures);
        List<String> maps = Arrays.asList(fixtures);
        // Each map must appear exactly once, even when it can also be reached by a short alias.
        assertEquals(maps, names(ctx.list("system")));

        NamingEnumeration<Binding> bindings = ctx.listBindings("system");
        int n = 0;
        while (bindings.hasMore()) {
            Binding b = bindings.next();
            // Each bound map context reports its full map name as its name in the namespace.
            assertEquals(b.getName(), ((DirContext) b.getObject()).getNameInNamespace());
            n++;
        }
        assertEquals(maps.size(), n);
    }

    @Test
    public void opensMapByAliasNameOrByname() throws NamingException {
        DirContext ctx = open();
        // A short alias resolves to the full map name: "passwd" and "netid" open "passwd.byname"
        // and "netid.byname", while "auto.master" is already a full name.
        assertEquals("passwd.byname", ((DirContext) ctx.lookup("system/passwd")).getNameInNamespace());
        assertEquals("auto.master", ((DirContext) ctx.lookup("system/auto.master")).getNameInNamespace());
        assertEquals("netid.byname", ((DirContext) ctx.lookup("system/netid")).getNameInNamespace());
    }

    @Test(expected = NameNotFoundException.class)
    public void unknownMapIsNotFound() throws NamingException {
        open().lookup("system/nomap");
    }

    @Test
    public void listsMapEntries() throws NamingException {
        DirContext ctx = open();
        // Entries are listed by key in sorted order, and keys may start with a slash, as the
        // auto.master keys do.
        assertEquals(Arrays.asList("alice", "bob"), names(ctx.list("system/passwd")));
        assertEquals(Arrays.asList("/home", "/net"), names(ctx.list("system/auto.master")));

        NamingEnumeration<Binding> users = ctx.listBindings("user");
        while (users.hasMore()) {
            Binding b = users.next();
            // Each user binding's name must equal the uid attribute of its bound context.
            assertEquals(b.getName(),
                ((DirContext) b.getObject()).getAttributes("").get("uid").get());
        }
    }

    @Test
    public void namesRpcAndServiceEntriesByFirstWord() throws NamingException {
        DirContext ctx = open();
        assertEquals(Arrays.asList("nfs", "ypserv"), names(ctx.list("system/rpc")));
        assertEquals(Arrays.asList("nfs", "ypserv"), names(ctx.listBindings("system/rpc")));
        // Names are each entry's first word, and duplicates are kept: two entries starting with
        // "domain" are both listed.
        assertEquals(Arrays.asList("domain", "domain", "ftp"), names(ctx.list("system/services")));
        // An entry can be looked up by that first word.
        assertTrue(ctx.lookup("system/rpc/nfs") instanceof DirContext);
    }
}
