/*
 * Presents the entries of the NIS RPC program map as a flat naming context. c_lookup and
 * c_getAttributes scan every entry of the map from getNISMap and pick the first line whose first
 * whitespace-separated token equals the requested name. They then turn that line into attributes
 * with getAttributesFromEntry. Lookups wrap the raw line in a NISObject and pass it, with the
 * parsed attributes, through DirectoryManager so an object factory can substitute another object.
 * Listing uses the two inner enumerations, which name each key/value pair by the same first-token
 * rule. NISCtxServices reuses these paths and overrides the parser.
 */
package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.Continuation;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.ConfigurationException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.spi.DirectoryManager;

class NISCtxRpc extends NISCtx {

    /**
     * Attribute ids in the order getAttributesFromEntry parses a line. getIDs returns this static
     * array itself, so a change made through it affects every instance.
     */
    private static final String rpcAttrIds[] = { "cn", "oncRpcNumber", "description" };

    NISCtxRpc() {
        super();
        // The inherited objectclass set is later reported as the objectClass attribute of each
        // entry.
        objectclass.add("oncRpc");
    }

    protected Attributes c_getAttributes(Name name, String[] attrIds,
               Continuation cont) throws NamingException {
        // An empty name denotes this context, so its attributes come from the map as a whole
        // rather than from one entry.
        if (name.isEmpty()) { // asking for own attributes
            cont.setSuccess();
            return getMapAttributes(attrIds);
        }

        NISMap map = getNISMap();
        String nname = name.toString();
        // Linear scan over all entries; the match uses equals on the line's first token, so it is
        // exact and case-sensitive.
        String entry = findEntry(map.getAllEntries(), nname);

        if (entry != null) {
            Attributes retval = getAttributesFromEntry(nname, entry, attrIds);
            cont.setSuccess();
            return retval;
        } else
            throw cont.fillInException(new NameNotFoundException());
    }

    protected Object c_lookup(Name name, Continuation cont)
            throws NamingException {
        if (name.isEmpty()) { // looking up this context
            cont.setSuccess();
            return this;
        }

        NISMap map = getNISMap();
        String nname = name.toString();
        String entry = findEntry(map.getAllEntries(), nname);

        if (entry != null) {
            cont.setSuccess();

            // The factory receives both the raw line, inside the NISObject, and the parsed
            // attributes, so it can build its result without parsing the line again.
            Object base = new NISObject(this, nname, entry, environment);
            try {
                Attributes attrs = getAttributesFromEntry(nname, entry, null);

                return DirectoryManager.getObjectInstance(base, name, this, environment, attrs);
            } catch (NamingException e) {
                throw cont.fillInException(e);
            } catch (Exception e) {
                NamingException ne = new NamingException("problem generating object using object factory");
                ne.setRootCause(e);
                throw cont.fillInException(ne);
            }
        } else
            throw cont.fillInException(new NameNotFoundException());
    }

    /**
     * Returns the whole value line of the first binding whose first token equals requiredName, or
     * null when the enumeration runs out. Keys are ignored; a value with no tokens makes getName
     * throw NoSuchElementException.
     */
    protected String findEntry(NamingEnumeration bindings, String requiredName) throws NamingException {
        while (bindings.hasMore()) {
            KeyValuePair binding = (KeyValuePair) bindings.next();
            String value = binding.getValue();

            if (getName(value).equals(requiredName)) {
                return value;
            }
        }
        return null;
    }

    public Attributes getAttributesFromEntry(String name, 
            String matchingEntry, String[] attrIds) throws NamingException {

        // true makes attribute ids case-insensitive, so a request for "CN" finds "cn".
        BasicAttributes retval = new BasicAttributes(true);
        boolean retrieveAll = (attrIds == null);

        // A null attrIds means all attributes, while an empty array means none, so the method
        // returns an empty set without parsing.
        if (retrieveAll == false && attrIds.length == 0) {
            return retval;
        }

        StringTokenizer tokenizer = new StringTokenizer(matchingEntry);
        // The program name and every alias collect in this one cn attribute, which is stored only
        // after the whole line is read.
        BasicAttribute nameattr = new BasicAttribute(rpcAttrIds[0]);

        /*
         * Order is VERY important as we walk: cn, number, aliases,
         * and comment. 
         */

        // cn
        if (tokenizer.hasMoreTokens()) {
            String cn = tokenizer.nextToken();
            nameattr.add(cn);
        }

	// oncRpcNumber
        if (tokenizer.hasMoreTokens()) {
            // Example: for "rpcbind 100000 portmap sunrpc # port mapper", cn gets rpcbind,
            // oncRpcNumber is 100000, cn also gets portmap and sunrpc, and description becomes
            // "port mapper".
            String rpcNumber = tokenizer.nextToken();
            if (retrieveAll == true ||
                    findId(attrIds, rpcAttrIds[1]) >= 0) {
                retval.put(rpcAttrIds[1], rpcNumber);
            }
        }

        // aliases
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // StringTokenizer never returns empty tokens, so charAt(0) is in range; the first
            // token starting with '#' ends the aliases.
            if (token.charAt(0) != '#') {
                nameattr.add(token);
            } else {
                if (retrieveAll == true ||
                        findId(attrIds, rpcAttrIds[2]) >= 0) {
                    // read in the rest of the line
                    if (tokenizer.hasMoreTokens()) {
                        // Switching the delimiter to newline makes the next token the rest of the
                        // line after the '#' token, inner spaces included; trimming turns " port
                        // mapper" into "port mapper", and a blank remainder adds no description.
                        String description = tokenizer.nextToken("\n");
                        description = description.trim();
                        if (description.length() > 0) {
                            retval.put(rpcAttrIds[2], description);
                        }
                    }
                }
                // Stops at the comment even when no description was requested, so comment words
                // never become aliases.
                break;
            }
        }

        // nameattr is empty only when the line had no tokens at all.
        if (nameattr.size() > 0 && (retrieveAll == true ||
                findId(attrIds, rpcAttrIds[0]) >= 0)) {
            retval.put(nameattr);
        }

        if (retrieveAll == true || 
                    findId(attrIds, "nisMapEntry") >= 0) {
            // The unparsed line is kept so a caller can read fields the parser does not split out.
            retval.put("nisMapEntry", matchingEntry);
        }

        if (retrieveAll == true ||
                findId(attrIds, "nisMapName") >= 0) {
            /*
             * Associate current map name with this entry
             */
            retval.put("nisMapName", realMapname);
        }

        if (retrieveAll == true ||
                findId(attrIds, "objectClass") >= 0) {
            retval.put(objectclass);
        }

        return retval;
    }


    protected NamingEnumeration getBindingList(
            NamingEnumeration bindings, boolean resolve) {
        // resolve selects whether each listed entry goes through an object factory or is bound as
        // a plain NISObject.
        return new NISBindingList(bindings, resolve);
    }

    protected String[] getIDs() {
        return rpcAttrIds;
    }

    protected String getName(String entry) {
        StringTokenizer st = new StringTokenizer(entry);
        return st.nextToken();
    }

    protected NamingEnumeration getNameClassList(NamingEnumeration bindings) {
        return new NISNCList(bindings);
    }

    /**
     * Returns the first cn value, which the parser fills with the program name before any alias. A
     * ConfigurationException is thrown when cn is missing, for example when it was not requested.
     */
    protected String getNameFromEntry(String nname, Attributes attrs)
            throws NamingException{

        Attribute cnattr = attrs.get("cn");

        if (cnattr == null)
            throw new ConfigurationException(
               "an rpc.bynumber entry must have a name");

        return (String)cnattr.get();
    }

    protected Attribute getPrimaryAttribute(Attributes attrs) {
        // The RPC number is the primary attribute; the result is null when attrs is null or has no
        // oncRpcNumber.
        return (attrs != null) ? attrs.get(rpcAttrIds[1]) : null; 
    }

    /**
     * The name argument is ignored; both the real and the logical map names are fixed.
     */
    protected void initMapname(String name) {
        realMapname = "rpc.bynumber";
        mapname = "rpc.bynumber";
    }

    /**
     * Like NISNCList, but yields Binding objects carrying an object instead of only a class name.
     */
    class NISBindingList extends NISNCList {
        boolean resolve;

        NISBindingList(NamingEnumeration bindings, boolean resolve) {
            super(bindings);
            this.resolve = resolve;
        }

        public Object next() throws NamingException {
            KeyValuePair binding = (KeyValuePair) keyvalues.next();
            String value = binding.getValue();
            String name = getName(value);
            // Bound as is when resolve is false, which matches the class name NISNCList reports.
            Object obj = new NISObject(NISCtxRpc.this, name, value, environment);

            if (resolve) {
                try {
                    Name cname = new CompositeName();
                    cname.add(name);
                    // Resolving parses every listed line in full, so a resolved listing costs one
                    // parse per entry.
                    Attributes attrs = getAttributesFromEntry(name,
                        value, null);

                    obj = DirectoryManager.getObjectInstance(obj, cname,
                         NISCtxRpc.this, environment, attrs);
                } catch (NamingException e) {
                    throw e;
                } catch (Exception e) {
                    NamingException ne =
                        new NamingException(
                          "problem generating object using object factory");
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return new Binding(name, obj);
        }

    }

    /**
     * Adapts an enumeration of KeyValuePair values to NameClassPair results, naming each entry by
     * the first token of its value.
     */
    class NISNCList implements NamingEnumeration {
        NamingEnumeration keyvalues;

        NISNCList(NamingEnumeration keyvalues) {
            this.keyvalues = keyvalues;
        }

        public void close() {
            // Drops the underlying enumeration; the list cannot be used after close.
            keyvalues = null;
        }

        public boolean hasMore() throws NamingException {
            return keyvalues.hasMore();
        }

        /**
         * A NamingException reads as the end of the list to plain Enumeration users.
         */
        public boolean hasMoreElements() {
            try {
                return hasMore();
            } catch (NamingException e) {
                return false;
            }
        }

        public Object next() throws NamingException {
            KeyValuePair binding = (KeyValuePair) keyvalues.next();
            // Every pair reports NISObject as its class, without parsing the line.
            String cname = NISObject.class.getName();

            String value = binding.getValue();
            String name = getName(value);
            return new NameClassPair(name, cname);
        }

        public Object nextElement() {
            try {
                return next();
            } catch (NamingException e) {
                // Enumeration.nextElement cannot throw checked exceptions, so a NamingException
                // becomes a NoSuchElementException, and the original cause is not attached.
                throw new NoSuchElementException();
            }
        }

    }

}
