/*
 * Starts the NIS provider for JNDI and builds the context for each NIS map. getInitialContext
 * hands the whole environment to NISInitCtx. getNISCtxInstance chooses a context class from the
 * exact map name, then calls init with the domain, server, map name and environment. Every context
 * is therefore built with a no-argument constructor and is only ready after init has run, so init
 * must stay the single place where a context gets its data.
 */
package com.sun.jndi.nis;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The factory that JNDI starts for java.naming.factory.initial = com.sun.jndi.nis.NISCtxFactory:
 * it opens the NIS domain of java.naming.provider.url, nis://server/domain.
 */
public class NISCtxFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable env) throws NamingException {
        return new NISInitCtx(env);
    }

    /**
     * Makes the context of one map: the class that knows the map's entries, or a plain NISCtx for
     * any other map.
     */
    static NISCtx getNISCtxInstance(String domain, String server, String mapname,
            Hashtable env) throws NamingException {
        NISCtx ctx;
        // Matching is exact and case-sensitive: "passwd" and "passwd.byname" both give
        // NISCtxPasswd, while an unlisted name such as "passwd.byuid" falls to the plain NISCtx. A
        // null map name makes the string switch throw NullPointerException.
        switch (mapname) {
          case "passwd":
          case "passwd.byname":
            ctx = new NISCtxPasswd();
            break;
          case "hosts":
          case "hosts.byname":
            ctx = new NISCtxHosts();
            break;
          case "group.byname":
            ctx = new NISCtxGroup();
            break;
          case "ethers.byname":
            ctx = new NISCtxEthers();
            break;
          case "networks.byname":
            ctx = new NISCtxNetworks();
            break;
          case "netmasks.byaddr":
            ctx = new NISCtxNetmasks();
            break;
          case "protocols.byname":
            ctx = new NISCtxProtocols();
            break;
          case "rpc.bynumber":
            ctx = new NISCtxRpc();
            break;
          case "services.byname":
            ctx = new NISCtxServices();
            break;
          case "bootparams":
            ctx = new NISCtxBootparams();
            break;
          case "mail.aliases":
            ctx = new NISCtxMail();
            break;
          case "printers.conf.byname":
            ctx = new NISCtxPrinters();
            break;
          case "timezone.byname":
            ctx = new NISCtxTimezone();
            break;
          default:
            ctx = new NISCtx();
        }
        // init runs only after the class is chosen, so every class gets the same setup; if init
        // throws, the exception propagates and no context is returned.
        ctx.init(domain, server, mapname, env);
        return ctx;
    }
}
