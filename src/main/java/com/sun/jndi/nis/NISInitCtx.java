/*
 * Root context for one NIS domain that binds three fixed names: "system" to a NISMapList, "user"
 * to the passwd map context and "host" to the hosts map context. init builds all three. The
 * constructors first resolve a domain and server, either from a nis URL given directly or from
 * Context.PROVIDER_URL. They may broadcast to find a server, and may confirm the server with a
 * domain RPC before init runs. Lookups and listings read only initTab and pass each entry through
 * DirectoryManager so object factories may substitute it.
 */
package com.sun.jndi.nis;

import com.sun.jndi.internal.onc.yp.domainname;
import com.sun.jndi.internal.onc.yp.service2;
import com.sun.jndi.toolkit.ctx.Continuation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.spi.DirectoryManager;

/**
  * Initial NIS context that binds the "system", "user" and "host"
  * entries of a NIS domain.
  */

public final class NISInitCtx extends NISBaseCtx {
    /**
     * Maps binding names to child contexts and is filled only by init. It stays empty if init
     * fails, which the first constructor tolerates, so every non-empty lookup on such a context
     * fails with NameNotFoundException.
     */
    private Hashtable initTab = new Hashtable(11);

    private String domain;
    private String server;

    /**
     * Static and not final: the binding name used for the map list is shared by all instances.
     */
    static String nisRootName = "system";

    public NISInitCtx(String domain, String server, Hashtable env){
        super(env);
        try {
            // Any NamingException from init is discarded, so this constructor never reports a bad
            // domain or server.
            init(domain, server, env, false);
        } catch (NamingException e) {
            // ignored
        }
    }

    public NISInitCtx(String nisDirectoryURL, Hashtable initEnv, boolean checkEnv, boolean broadcast)
            throws NamingException {
        super(initEnv);
        // checkEnv is passed on as the flag that asks the server to confirm the domain before
        // init.
        createUsingURL(nisDirectoryURL, initEnv, checkEnv, broadcast);
    }

    public NISInitCtx(Hashtable initEnv) throws NamingException {
        this(initEnv, false);
    }

    public NISInitCtx(Hashtable initEnv, boolean broadcast)
            throws NamingException {
        super(initEnv);

        // The NIS directory URL is required and can only come from Context.PROVIDER_URL.
        String nisDir = (initEnv != null) ? (String)initEnv.get(Context.PROVIDER_URL) : null;

        if (nisDir == null)
            throw new ConfigurationException("NIS requires specification of a NIS domain name");

        createUsingURL(nisDir, initEnv, false, broadcast);
    }

    protected Object c_lookup(Name name, Continuation cont)
            throws NamingException {
        if (name.isEmpty()) { // looking up this context
            cont.setSuccess();
            return this;
        }

        String nname = name.toString();

        // The whole name string must equal a key, so a multi-component name such as "user/x"
        // matches nothing here.
        Object base = initTab.get(nname);

        if (base != null) {
            cont.setSuccess();

            try {
                // These bindings carry no attributes, so the factory gets null.
                return DirectoryManager.getObjectInstance(base, name, this, environment, null);
            } catch (NamingException e) {
                throw cont.fillInException(e);
            } catch (Exception e) {
                NamingException ne = new NamingException("problem generating object using object factory");
                ne.setRootCause(e);
                throw cont.fillInException(ne);
            }
        }

        // Records this context and the name as the point where resolution stopped before the
        // exception is filled in.
        cont.setError(this, name);
        throw cont.fillInException(new NameNotFoundException());
    }

    private void createUsingURL(String nisDir, Hashtable initEnv, boolean checkServer, boolean broadcast )
            throws NamingException {

        // A null result means the URL could not be parsed at all, which is reported apart from a
        // missing domain.
        NISDomainServerPair dsp = NISDomainServerPair.parseURL(nisDir);

        if (dsp == null) {
            throw new ConfigurationException("Invalid NIS URL: " + nisDir);
        }

        if ( dsp.domain == null ) {
            throw new ConfigurationException("Unspecified NIS domain: " + nisDir);
        }

        // determine if we should use broadcast
        if  ( dsp.server == null || broadcast ) {
            // Broadcast runs when the URL names no server or when it is forced. A server found
            // this way is used with checkServer false, since answering the broadcast already shows
            // it serves the domain.
            String s = NISDomainServerPair.broadcastForServer(dsp.domain);
            if ( s != null ) {
                init(dsp.domain, s, initEnv, false);
                return;
            }
        }

        // no server, no entry, get out
        if ( dsp.server == null ) {
            // Reached only when no server was named and broadcast found none; a forced broadcast
            // that fails falls back to the URL's server.
            throw new ConfigurationException("Unspecified NIS server: " + nisDir);
        }

        // The server from the URL is used, and checked only when checkServer is set.
        init(dsp.domain, dsp.server, initEnv, checkServer );
    }

    protected NamingEnumeration getBindingList(boolean resolve)
            throws NamingException {
        return new NISBindingList(resolve);
    }

    protected String getMyName() {
        return "";
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
        return new NISNCList();
    }

    public String getNameInNamespace() {
        return "";
    }

    /**
     * With checkServer set, it asks the server via YPPROC_DOMAIN whether it serves the domain; a
     * false answer or an IOException raises ServiceUnavailableException before any state changes.
     */
    private void init(String domain, String server, Hashtable env, boolean checkServer)
            throws NamingException {

        if (checkServer) {
            domainname dn = new domainname();
            dn.data = domain;
            boolean status = false;

            service2 serv = null;
            try {
	        serv = new service2(server, false);
                status =  serv.YPPROC_DOMAIN(dn);
            } catch (IOException ie) {
                status = false;
            } finally {
                // Released on failure too; a close failure does not change the answer.
                if (serv != null)
                    NISMap.close(serv);
            }
            if (!status) {
                throw new ServiceUnavailableException(server + " for " + domain + " not responding");
            }
        }

        this.domain = domain;
        this.server = server;

        // environment is null when the context was built from a null environment table.
        if (environment == null) {
            environment = new Hashtable(5, 0.75f);
        }

        environment.put(Context.PROVIDER_URL, "nis://" + server + "/" + domain);

        // All three children share this same environment object and the same domain and server.
        initTab.put(nisRootName, new NISMapList(this.domain, this.server, environment));
        initTab.put("user", NISCtxFactory.getNISCtxInstance(this.domain, this.server,
            "passwd", environment));
        initTab.put("host", NISCtxFactory.getNISCtxInstance(this.domain, this.server,
                "hosts", environment));
    }

    /**
     * Like NISNCList, but yields Binding objects, optionally resolved through object factories.
     */
    class NISBindingList extends NISNCList {
        private boolean resolve;

        NISBindingList(boolean resolve) {
            super();
            this.resolve = resolve;
        }

        public Object next() throws NamingException {
            // Names come from the inherited key enumeration, so each next call consumes one key of
            // initTab.
            String name = (String) list.nextElement();
            Object obj = initTab.get(name);

            if (resolve) {
                try {
                    Name cname = new CompositeName();
                    cname.add(name);
                    obj = DirectoryManager.getObjectInstance(obj, cname, NISInitCtx.this, environment, null);
                } catch (NamingException e) {
                    throw e;
                } catch (Exception e) {
                    NamingException ne = new NamingException("problem generating object using object factory");
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return new Binding(name, obj);
        }
    }

    /**
     * Enumerates initTab's keys in Hashtable order, not in insertion order.
     */
    class NISNCList extends NISBaseCtx.NISEnum {
        protected Enumeration list;

        NISNCList() {
            list = initTab.keys();
        }

        public void close() {
            list = null;
        }

        public boolean hasMore() throws NamingException {
            return list.hasMoreElements();
        }

        public Object next() throws NamingException {
            String name = (String) list.nextElement();
            Object obj = initTab.get(name);
            // Reports the runtime class of the bound object, or null if the key no longer maps to
            // one.
            String cname = (obj == null) ? null : obj.getClass().getName();
            return new NameClassPair(name, cname);
        }
    }

}
