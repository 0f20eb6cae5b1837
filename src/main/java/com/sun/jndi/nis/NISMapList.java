package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.domainname;
import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.internal.onc.yp.ypmaplist;
import com.sun.jndi.internal.onc.yp.ypresp_maplist;
import com.sun.jndi.internal.onc.yp.ypstat;
import com.sun.jndi.toolkit.ctx.Continuation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.ConfigurationException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.DirectoryManager;

/**
 * The NISMapList class represent a tree node to list the NIS maps
 * avaliable in a NIS domain as NISCtx objects.
 *
 *
 *
 */

final class NISMapList extends NISBaseCtx {

    /**
     * The NIS domain executing the query.
     */
    private String domainName = null;

    /**
     * The NIS host server to make queries to.
     */
    private String hostName = null;

    /**
     * The names of the NIS maps available in this domain.
     */
    private Vector maplist;

    // The alias names for some DIT maps.
    private static Hashtable preDefinedMaps;
    static {
        // Short aliases that checkMapExist resolves without asking the server. Both "printers" and
        // "printers.conf" resolve to "printers.conf.byname".
        preDefinedMaps = new Hashtable();
        preDefinedMaps.put("mail", "mail.aliases");
        preDefinedMaps.put("netmasks", "netmasks.byaddr");
        preDefinedMaps.put("bootparams", "bootparams");
        preDefinedMaps.put("ethers", "ethers.byname");
        preDefinedMaps.put("group", "group.byname");
        preDefinedMaps.put("hosts", "hosts.byname");
        preDefinedMaps.put("locale", "locale");
        preDefinedMaps.put("netgroup", "netgroup");
        preDefinedMaps.put("networks", "networks.byname");
        preDefinedMaps.put("passwd", "passwd.byname");
        preDefinedMaps.put("printers", "printers.conf.byname");
        preDefinedMaps.put("printers.conf", "printers.conf.byname");
        preDefinedMaps.put("protocols", "protocols.byname");
        preDefinedMaps.put("rpc", "rpc.bynumber");
        preDefinedMaps.put("services", "services.byname");
        preDefinedMaps.put("timezone", "timezone.byname");
    }

    NISMapList(String domainName, String hostName, Hashtable env) throws NamingException {
        super(env);
        this.domainName = domainName;
        this.hostName = hostName;

        if (this.domainName == null) {
            throw new ConfigurationException("Unspecified NIS domainname");
        }

        // With no host given, a broadcast picks a server for the domain. If no server answers,
        // construction fails.
        if (this.hostName == null) {
            // bind to any server that serves a domain.
            if ((this.hostName = NISDomainServerPair.broadcastForServer(this.domainName)) == null) {
                throw new ConfigurationException("Unspecified NIS server");
            }
        }
    }

    /**
     * Look up the specified NIS Map.
     *
     * @param name  name to look up
     * @param cont continuation for resolved intermediate contexts
     * @return The Java object bound to <tt>name</tt>.
     * @throws NamingException if an error prevents the lookup
     * from succeeding.
     */
    protected Object c_lookup(Name name, Continuation cont)
        throws NamingException {

        // An empty name resolves to this map-list context itself.
        if (name.isEmpty()) {
            return this;
        }

        // map only on a single level
        String map = checkMapExist(name.toString());
        // The whole name string is treated as one map name, so a name with several components is
        // checked as a single map.
        if (map != null) {
            cont.setSuccess();

            NISCtx newCtx = NISCtxFactory.getNISCtxInstance(domainName,
                hostName, map, environment);

            try {
                // Object factories may replace the new NISCtx. Their NamingExceptions pass through
                // unchanged, and any other exception is wrapped.
                return DirectoryManager.getObjectInstance(newCtx, name, this,
                                                          environment, null);
            } catch (NamingException e) {
                throw cont.fillInException(e);
            } catch (Exception e) {
                // Wrap all other exceptions with a NamingException
                NamingException ne =
                    new NamingException("problem generating object using object factory");
                ne.setRootCause(e);
                throw cont.fillInException(ne);
            }
        } else {
            cont.setError(this, name);
            throw cont.fillInException(
                new NameNotFoundException());
        }
    }

    /**
     * Check if the user supplied map name actually exists in natural
     * form or in the DIT form.
     *
     * @return The natural form of the DIT map name.
     * @throws NamingException if an error occurs.
     */
    private String checkMapExist(String map) throws NamingException {
        // Aliases win before the server is asked. For example, "hosts" always yields
        // "hosts.byname", even if the server has a map literally named "hosts".
        String aliasedMap = (String)preDefinedMaps.get(map);
        // check if the name is a predefined alias
        if (aliasedMap != null) {
            return aliasedMap;
        }

        // check the name as specifed natural name
        if (NISMap.checkMap(domainName, hostName, map)) {
            return map;
        }

        // try appending .byname
        int i = map.indexOf('.');
        // Only dotless names get the suffix. "passwd" would become "passwd.byname", but
        // "auto.master" is never extended.
        if (i < 0) {
            map += ".byname";
            if (NISMap.checkMap(domainName, hostName, map)) {
                return map;
            }
        }
        return null;
    }

    protected NamingEnumeration getBindingList(boolean resolve)
        throws NamingException {
        return new NISBindingList(getMapList(), resolve);
    }

    /**
     * Retrieves the list of NIS maps aviable in the current domain.
     *
     * @return Vector containing the names of the maps.
     * @exception NamingException If the list cannot be retrieved.
     */
    private synchronized Vector getMapList() throws NamingException {
        // Only a successful list is cached, and it is then kept for the life of this object.
        // Because the method is synchronized, concurrent callers share one server query.
        if (maplist != null) {
            return maplist;
        }

        ypresp_maplist result;
        service2 nis = null;

        try {
            nis = new service2(hostName, true);
            nis.YPPROC_NULL();
            domainname doma = new domainname();
            doma.data = domainName;
            result = nis.YPPROC_MAPLIST(doma);
            // YP_TRUE is success. Any other status goes through mapStatusToException.
            if (result.stat.value == ypstat.YP_TRUE) {
                maplist = sanitizeMapNames(result.maps);
                return maplist;
            } else {
                NamingException ne =
                    NISMap.mapStatusToException(result.stat.value);
                if (ne != null) {
                    throw ne;
                }
            }
        } catch (IOException e) {
            NamingException ne = new NamingException();
            ne.setRootCause(e);
            throw ne;
        } finally {
          // Close failures are ignored so they cannot replace the result or an exception already
          // being thrown.
          if (nis != null)
            NISMap.close(nis);
        }
        // Reached only when a failing status maps to no exception. Nothing is cached in that case.
        return null;
    }

    protected String getMyName() {
        return "system";
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
        return new NISNCList(getMapList());
    }

    public String getNameInNamespace() {
        return "system";
    }

    /**
     * Collects the map names from the server's map list, dropping
     * duplicates while keeping the original order.
     */
    private Vector sanitizeMapNames(ypmaplist maps) {
        // The contains check is linear, so removing duplicates costs time quadratic in the number
        // of maps. The first occurrence keeps its position.
        Vector ret = new Vector();
        String map;

        while (maps != null) {
            map = maps.map.data;
            if (!ret.contains(map)) {
                ret.addElement(map);
            }
            maps = maps.next;
        }
        return ret;
    }

    /**
     * The NISNCList class lists the NIS maps as NameClassPair objects.
     */
    class NISNCList extends NISBaseCtx.NISEnum {

    protected Enumeration maps = null;

    /**
     * Create a new enumeration of Name-Class Pair's map name.
     */
    NISNCList (Vector maplist) {
        // Enumerates the cached Vector that all listings share.
        maps = maplist.elements();
    }

    public void close() {
        maps = null;
    }

    public boolean hasMore() throws NamingException {
        return maps.hasMoreElements();
    }

    public Object next() throws NamingException {
        String mapname = (String)maps.nextElement();
        return new NameClassPair(mapname, NISCtx.class.getName());
    }

    } // NISNCList

    class NISBindingList extends NISNCList {
    private boolean resolve;

    NISBindingList(Vector maplist, boolean resolve) {
        super(maplist);
        this.resolve = resolve;
    }

    public Object next() throws NamingException {
        // Each binding builds a fresh NISCtx for the map.
        String mapname = (String)maps.nextElement();
        Object obj = NISCtxFactory.getNISCtxInstance(domainName, hostName,
                        mapname, environment);

        // generate reference for the bound object
        if (resolve) {
            try {
                // The name is built with add rather than parsed, so a map name containing '/'
                // stays a single component.
                Name target = new CompositeName();
                target.add(mapname);
                obj = DirectoryManager.getObjectInstance(obj, target,
                                                         NISMapList.this,
                                                         environment, null);
            } catch (NamingException e) {
                // Rethrown as is, because this enumeration holds no Continuation to fill in.
                throw e;
            } catch (Exception e) {
                // Wrap all other exceptions with a NamingException
                NamingException ne =
                    new NamingException("problem generating object using object factory");
                ne.setRootCause(e);
                throw ne;
            }
        }

        return new Binding(mapname, obj);
    }
    } // NISBindingList
} // NISMapList
