/*
 * Wraps one YP map for lookups, full reads and presence checks. Each operation opens a fresh
 * service2 client, builds its request from the fixed domain and map name, and turns the returned
 * ypstat into an exception through mapStatusToException. It closes the client in a finally block.
 * Keys and values are decoded as UTF-8 after one trailing NUL is dropped. getAllEntries buffers
 * the whole map before returning, so callers iterate with no connection open.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.internal.onc.yp.ypreq_key;
import com.sun.jndi.internal.onc.yp.ypreq_nokey;
import com.sun.jndi.internal.onc.yp.ypresp_key_val;
import com.sun.jndi.internal.onc.yp.ypresp_val;
import com.sun.jndi.internal.onc.yp.ypstat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.ConfigurationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * One NIS map of a domain on one server. Each call opens a UDP client to the server's ypserv and
 * closes it again.
 */
final class NISMap {

    /**
     * Indexed by stat + 8: stat -8 gives index 0, and 0 gives index 8; for example, -4 gives index
     * 4, "YP_BADOP".
     */
    private static final String[] statusNames = {
        "YP_VERS", "YP_BADARGS", "YP_YPERR", "YP_BADDB", "YP_BADOP", "YP_NOKEY", "YP_NODOM",
        "YP_NOMAP", "YP_FALSE"
    };

    /**
     * These three fields never change and feed every request the object builds.
     */
    private final String domain;
    private final String host;
    private final String mapname;

    NISMap(String domain, String host, String mapname) {
        this.domain = domain;
        this.host = host;
        this.mapname = mapname;
    }

    /**
     * The string is encoded with no NUL appended, so a key stored with a trailing NUL is only
     * found through the byte[] overload.
     */
    String getEntry(String key) throws NamingException {
        return getEntry(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Looks key up (YPPROC_MATCH); the key is sent as given, so keys stored with a trailing NUL
     * byte are found.
     */
    String getEntry(byte[] key) throws NamingException {
        ypreq_key req = keyRequest(key);
        // open is called outside the try, so the finally block only runs once a client exists; if
        // open throws, there is nothing to close.
        service2 yp = open();
        try {
            ypresp_val res = yp.YPPROC_MATCH(req);
            // A status other than success throws before val is read; for example, -3 becomes
            // NameNotFoundException "no such key".
            check(res.stat.value);
            return toText(res.val);
        } catch (IOException e) {
            throw rpcFailure(e);
        } finally {
            close(yp);
        }
    }

    /**
     * Reads the whole map (YPPROC_FIRST, then YPPROC_NEXT until no more) into KeyValuePairs.
     */
    NamingEnumeration getAllEntries() throws NamingException {
        Vector entries = new Vector();
        service2 yp = open();
        try {
            ypresp_key_val res = yp.YPPROC_FIRST(nokeyRequest());
            // Each NEXT request is keyed on the previous raw key bytes, not on the decoded text,
            // so a trailing NUL the server stored is sent back intact.
            while (res.stat.value == ypstat.YP_TRUE) {
                entries.addElement(new KeyValuePair(toText(res.key), toText(res.val)));
                res = yp.YPPROC_NEXT(keyRequest(res.key));
            }
            // The loop stops at the first status that is not success. YP_NOMORE passes the check,
            // but any other status throws, and the entries gathered so far are discarded.
            check(res.stat.value);
        } catch (IOException e) {
            throw rpcFailure(e);
        } finally {
            close(yp);
        }
        // The enumeration runs over the buffered entries, so it stays usable after the client was
        // closed in the finally block.
        return new EntryList(entries.elements());
    }

    /**
     * Whether the server has the map: its first entry is there, or the map is empty.
     */
    static boolean checkMap(String domain, String host, String map) throws NamingException {
        NISMap nismap = new NISMap(domain, host, map);
        service2 yp = nismap.open();
        try {
            int stat = yp.YPPROC_FIRST(nismap.nokeyRequest()).stat.value;
            // An empty map answers the first read with YP_NOMORE and still counts as present.
            // Statuses such as "no such map" return false rather than throwing, but an RPC failure
            // still throws.
            return stat == ypstat.YP_TRUE || stat == ypstat.YP_NOMORE;
        } catch (IOException e) {
            throw rpcFailure(e);
        } finally {
            close(yp);
        }
    }

    /**
     * The exception for a ypstat; null for true and no more.
     */
    static NamingException mapStatusToException(int stat) {
        switch (stat) {
          case ypstat.YP_TRUE:
          case ypstat.YP_NOMORE:
            return null;
          case -1:
            return new NameNotFoundException("no such map");
          case -3:
            return new NameNotFoundException("no such key");
          case -2:
            return new ConfigurationException("domain not served");
          default:
            // The range check keeps the index inside the nine names. stat 0 gives "NIS error
            // YP_FALSE (0)", while stat 5 gets an empty name: "NIS error  (5)".
            String name = (stat >= -8 && stat <= 0) ? statusNames[stat + 8] : "";
            return new NamingException("NIS error " + name + " (" + stat + ")");
        }
    }

    private ypreq_nokey nokeyRequest() {
        ypreq_nokey req = new ypreq_nokey();
        req.domain.data = domain;
        req.map.data = mapname;
        return req;
    }

    private ypreq_key keyRequest(byte[] key) {
        ypreq_key req = new ypreq_key();
        req.domain.data = domain;
        req.map.data = mapname;
        req.key = key;
        return req;
    }

    private void check(int stat) throws NamingException {
        NamingException ne = mapStatusToException(stat);
        if (ne != null) {
            throw ne;
        }
    }

    private service2 open() throws NamingException {
        try {
            // The false flag selects UDP; the tests pass true for TCP.
            return new service2(host, false);
        } catch (IOException e) {
            throw rpcFailure(e);
        }
    }

    /**
     * The IOException is swallowed so that a failing close never replaces the result or the
     * exception from the try block it ends.
     */
    static void close(service2 yp) {
        try {
            yp.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }

    private static NamingException rpcFailure(IOException e) {
        // The IOException's message is copied, and the IOException is kept as the root cause for
        // callers that want the RPC detail.
        NamingException ne = new NamingException(e.getMessage());
        ne.setRootCause(e);
        return ne;
    }

    /** The map's entries as read. */
    private static final class EntryList extends NISBaseCtx.NISEnum {
        private Enumeration entries;

        EntryList(Enumeration entries) {
            this.entries = entries;
        }

        /**
         * Closing does nothing because the entries are already in memory.
         */
        public void close() {
        }

        public boolean hasMore() {
            return entries.hasMoreElements();
        }

        public Object next() {
            return entries.nextElement();
        }
    }

    /** UTF-8 text, without the trailing NUL byte that some maps store. */
    private static String toText(byte[] b) {
        // Only one trailing NUL is dropped: the 6 bytes of "staff\0" give "staff".
        int len = b.length;
        if (len > 0 && b[len - 1] == 0) {
            len--;
        }
        return new String(b, 0, len, StandardCharsets.UTF_8);
    }
}
