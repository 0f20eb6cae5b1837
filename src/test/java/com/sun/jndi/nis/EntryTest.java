/*
 * Checks the attributes built from map entries through JNDI. Reading an entry with getAttributes
 * must equal looking it up and reading "", and user/ must read the same entries as system/passwd/.
 * A requested-id list selects attributes, ignores case and may be empty. The ENTRIES table covers
 * one entry per map class and is checked in readsEveryMapClass. The rest covers group members,
 * hosts, descriptions taken from comments, mail keys with and without a NUL, and a map's own
 * attributes.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.Test;

/** An entry's attributes for every map class, and a map's own. */
public class EntryTest extends NISTestSupport {

    @Test
    public void readsUserByLookupAndGetAttributes() throws NamingException {
        DirContext ctx = open();
        Attributes attrs = ctx.getAttributes("user/alice");
        // "user" reads the same entries as the passwd map.
        assertEquals(ctx.getAttributes("system/passwd/alice"), attrs);
        assertEquals(attrs, ((DirContext) ctx.lookup("user/alice")).getAttributes(""));
        assertEquals("1001", attrs.get("uidNumber").get());
        assertEquals("100", attrs.get("gidNumber").get());
        assertEquals("Alice Liddell", attrs.get("gecos").get());
        assertEquals("/home/alice", attrs.get("homeDirectory").get());
        assertEquals("/bin/bash", attrs.get("loginShell").get());
        // userPassword is a byte array, so assertArrayEquals is used because arrays have no value
        // equals.
        assertArrayEquals("{crypt}aBcD1234efgh2".getBytes(StandardCharsets.UTF_8),
                          (byte[]) attrs.get("userPassword").get());
        assertEquals(Arrays.asList("top", "posixAccount"), values(attrs.get("objectClass")));
    }

    @Test
    public void readsOnlyRequestedAttributes() throws NamingException {
        DirContext ctx = open();
        // The ids are given as "UIDNUMBER" and "gecos", so "UIDNUMBER" must still select
        // uidNumber: ids match regardless of case.
        Attributes attrs = ctx.getAttributes("user/bob", new String[] {"UIDNUMBER", "gecos"});
        assertEquals(2, attrs.size());
        assertEquals("1002", attrs.get("uidNumber").get());
        // An empty id list returns no attributes at all.
        assertEquals(0, ctx.getAttributes("user/bob", new String[0]).size());
        assertEquals(1, ((DirContext) ctx.lookup("host/beta"))
                     .getAttributes("", new String[] {"dc"}).size());
    }

    @Test(expected = NameNotFoundException.class)
    public void unknownKeyIsNotFound() throws NamingException {
        open().getAttributes("user/nobody");
    }

    @Test
    public void readsGroupMembers() throws NamingException {
        DirContext ctx = open();
        assertEquals(Arrays.asList("alice", "bob"),
                     values(ctx.getAttributes("system/group/staff").get("memberUid")));
        // "tcb:*:7007:" has an empty fourth field
        Attributes tcb = ctx.getAttributes("system/group/tcb");
        // An empty member field must give an empty list of members.
        assertEquals(Arrays.asList(), values(tcb.get("memberUid")));
        assertEquals("7007", tcb.get("gidNumber").get());
    }

    @Test
    public void readsHostWithDescriptionFromByaddr() throws NamingException {
        Attributes attrs = open().getAttributes("host/www");
        // "www" is one of the host's names; the attributes are those of the entry whose dc is
        // alpha.
        assertEquals("192.0.2.10", attrs.get("ipHostNumber").get());
        assertEquals("alpha", attrs.get("dc").get());
        // cn holds the host's name, its name with the domain, and the alias.
        assertEquals(Arrays.asList("alpha", "alpha.nistest", "www"), values(attrs.get("cn")));
        assertEquals("web server", attrs.get("description").get());
    }

    /** Per map class: entry name, attribute, its values, then more attribute and value pairs. */
    private static final Object[][] ENTRIES = {
        {"system/ethers/beta", "macAddress", "8:0:20:4:5:6", "cn", "beta"},
        {"system/networks/loopnet", "ipNetworkNumber", "127", "description", "loopback network"},
        {"system/netmasks/192.0.2.0", "ipNetworkNumber", "192.0.2.0",
            "ipNetmaskNumber", "255.255.255.0", "description", "lab mask"},
        {"system/protocols/udp", "ipProtocolNumber", "17", "cn", Arrays.asList("udp", "UDP"),
            "description", "user datagram protocol"},
        {"system/rpc/nfs", "oncRpcNumber", "100003", "cn", Arrays.asList("nfs", "nfsprog")},
        {"system/services/domain", "ipServicePort", "53",
            "ipServiceProtocol", Arrays.asList("tcp", "udp"), "cn", Arrays.asList("domain", "nameserver")},
        {"system/services/ftp", "ipServiceProtocol", "tcp"},
        {"system/bootparams/beta", "cn", "beta", "bootParameter", "root=server:/export/root/beta"},
        {"system/printers/draft", "cn", "draft", "printerInfo", "bsdaddr=printhost,draft"},
        {"system/timezone/alpha", "systemTimezone", "US/Pacific", "systemHostname", "alpha",
            "description", "west coast"},
        {"system/netid/unix.1001@nistest", "cn", "unix.1001@nistest", "nisMapEntry", "1001:100",
            "nisMapName", "netid.byname", "objectClass", "top"},
        {"system/mail/staff", "mail", Arrays.asList("alice", "bob"), "description", "staff list",
            "cn", "staff"},
    };

    /**
     * Wraps a single string in a list and sorts it, so multi-valued attributes compare regardless
     * of order; for example, ["udp", "UDP"] becomes ["UDP", "udp"].
     */
    private static List<Object> sorted(Object values) {
        List<Object> list = new ArrayList<>((values instanceof String)
            ? Arrays.asList(values) : (List<?>) values);
        list.sort(null);
        return list;
    }

    @Test
    public void readsEveryMapClass() throws NamingException {
        DirContext ctx = open();
        for (Object[] e : ENTRIES) {
            String name = (String) e[0];
            Attributes attrs = ctx.getAttributes(name);
            // The entry name is passed as the assertion message so a failing row names itself.
            assertEquals(name, attrs, ((DirContext) ctx.lookup(name)).getAttributes(""));
            // i steps over the attribute and value pairs after the name; the netmasks row has
            // pairs at i = 1, 3 and 5.
            for (int i = 1; i < e.length; i += 2) {
                assertEquals(name + " " + e[i], sorted(e[i + 1]),
                             sorted(values(attrs.get((String) e[i]))));
            }
            // Asking for only the row's first attribute must give exactly that attribute, equal to
            // the one in the full read.
            Attributes one = ctx.getAttributes(name, new String[] {(String) e[1]});
            assertEquals(name, 1, one.size());
            assertEquals(name, attrs.get((String) e[1]), one.get((String) e[1]));
            assertEquals(name, 0, ctx.getAttributes(name, new String[0]).size());
        }
    }

    @Test
    public void dropsDescriptionWithoutComment() throws NamingException {
        DirContext ctx = open();
        // An entry without a comment gets no description attribute.
        assertNull(ctx.getAttributes("system/netmasks/127.0.0.0").get("description"));
        // A selection that omits description leaves it out, even though loopnet has one.
        assertNull(ctx.getAttributes("system/networks/loopnet", new String[] {"dc"})
                   .get("description"));
        // "icmp 1 ICMP #" ends in a bare '#'
        Attributes icmp = ctx.getAttributes("system/protocols/icmp");
        // A bare '#' still ends the alias list, so cn is just icmp and ICMP.
        assertEquals(Arrays.asList("icmp", "ICMP"), values(icmp.get("cn")));
        assertNull(icmp.get("description"));
    }

    @Test
    public void sendsMailKeysWithOrWithoutNul() throws NamingException {
        DirContext ctx = open();
        try {
            // By default the key is sent with a NUL, and this entry is stored without one, so the
            // lookup must fail.
            ctx.lookup("system/mail/nonull");
            fail();
        } catch (NameNotFoundException e) {
            // stored without the NUL that is sent by default
        }
        Hashtable<String, Object> env = env(URL);
        // With this property set to "nonull", a new context finds the same entry.
        env.put("com.sun.jndi.nis.mailaliases", "nonull");
        DirContext nonull = new InitialDirContext(env);
        assertEquals("alice", nonull.getAttributes("system/mail/nonull").get("mail").get());
    }

    @Test
    public void readsMapAttributes() throws NamingException {
        Attributes attrs = open().getAttributes("system/passwd");
        // A map's own attributes give its full name, not the alias used in the lookup.
        assertEquals("passwd.byname", attrs.get("nisMapName").get());
        assertEquals(Arrays.asList("top", "nisMap"), values(attrs.get("objectClass")));
    }
}
