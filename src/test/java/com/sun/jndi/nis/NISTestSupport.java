/*
 * Shared helpers let each test open the nistest domain through the normal JNDI entry point and
 * flatten the results into plain lists for assertEquals. env builds the environment, open uses it
 * with the fixed URL, and names and values turn enumerations and attributes into lists that can be
 * compared.
 */
package com.sun.jndi.nis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Opens the test domain that src/test/nis/start-server serves, as an application does.
 */
abstract class NISTestSupport {
    static final String URL = "nis://localhost/nistest";

    static Hashtable<String, Object> env(String url) {
        Hashtable<String, Object> env = new Hashtable<>();
        // The factory is named by a string, so InitialDirContext loads it by class name.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.nis.NISCtxFactory");
        // A null url leaves PROVIDER_URL unset, so tests can check that a missing URL is refused,
        // or can pass the URL to an NISInitCtx constructor instead.
        if (url != null) {
            env.put(Context.PROVIDER_URL, url);
        }
        return env;
    }

    static DirContext open() throws NamingException {
        return new InitialDirContext(env(URL));
    }

    /** The sorted names of a listing, a search's results or a listing of bindings. */
    static List<String> names(NamingEnumeration<? extends NameClassPair> e) throws NamingException {
        List<String> names = new ArrayList<>();
        while (e.hasMore()) {
            names.add(e.next().getName());
        }
        // Sorting makes the assertions independent of the order in which the server returns
        // entries.
        Collections.sort(names);
        return names;
    }

    /** The values of an attribute, in order; null when it is absent. */
    static List<Object> values(Attribute attr) throws NamingException {
        if (attr == null) {
            return null;
        }
        List<Object> values = new ArrayList<>();
        // Reading by index keeps the values of a multi-valued attribute in order. An attribute
        // with no values gives an empty list, which differs from the null returned for an absent
        // attribute.
        for (int i = 0; i < attr.size(); i++) {
            values.add(attr.get(i));
        }
        return values;
    }
}
