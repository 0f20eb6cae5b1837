/*
 * Presents one NIS map as a JNDI directory context whose child names are the map's keys. Lookups,
 * attribute reads, listings and searches all fetch through a fresh NISMap built from domainName,
 * hostName and realMapname. getAttributesFromEntry turns the text of each entry into attributes.
 * Subclasses give their map's format by overriding the protected hooks: field ids, separator,
 * naming attribute, and the key attributes a search may read directly. init fills in the domain,
 * host and map name that every read uses, so it must come before any other call.
 */
package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.dir.ContainmentFilter;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import javax.naming.spi.DirectoryManager;

/**
 * The context of one NIS map, whose bindings are the map's entries. It serves any map whose
 * entries have no fields of their own; the NISCtxXxx subclasses name the fields of theirs.
 */
class NISCtx extends NISBaseCtx implements NISAttrGetter {

    /**
     * Returned by getIDs, so a plain entry yields no field attributes, only the name, entry, map
     * and class ones.
     */
    private static final String[] noIDs = {};

    protected String domainName;
    protected String hostName;
    /** The map name this context goes by, and the map it reads. */
    protected String mapname;
    /**
     * initMapname is the only place either field is set; here both get the same name, and
     * getNISMap reads realMapname.
     */
    protected String realMapname;

    /** The objectClass of every entry; each subclass adds its own class. */
    protected Attribute objectclass = new BasicAttribute("objectClass", "top");

    NISCtx() {
        super(null);
    }

    void init(String domainName, String hostName, String mapname, Hashtable env)
            throws NamingException {
        this.domainName = domainName;
        this.hostName = hostName;
        if (env != null) {
            // Cloned so that later changes to the caller's table do not reach this context; with
            // null, the inherited environment is left as it is.
            environment = (Hashtable) env.clone();
        }
        initMapname(mapname);
    }

    protected void initMapname(String name) {
        mapname = realMapname = name;
    }

    protected NISMap getNISMap() {
        // Builds a new NISMap for each read; this class keeps nothing about the map between calls.
        return new NISMap(domainName, hostName, realMapname);
    }

    /** The index of id in ids, case ignored; -1 when absent. */
    static int findId(String[] ids, String id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equalsIgnoreCase(id)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean wanted(String[] attrIds, String id) {
        // null asks for every id; otherwise attrIds must contain a case-insensitive match.
        return attrIds == null || findId(attrIds, id) >= 0;
    }

    // ---------------- defaults that subclasses override ----------------

    /** The ids of an entry's fields, in order. */
    protected String[] getIDs() {
        return noIDs;
    }

    /** The characters between fields. */
    protected String getEntrySeparator() {
        return " \t";
    }

    /** The attribute that names an entry. */
    protected String getEntryName() {
        return "cn";
    }

    /** The attribute whose first value is a key of this map. */
    protected Attribute getPrimaryAttribute(Attributes attrs) {
        return (attrs != null) ? attrs.get("cn") : null;
    }

    /** The attribute whose first value is a key of getSecondaryMapname(). */
    protected Attribute getSecondaryAttribute(Attributes attrs) {
        return null;
    }

    protected String getSecondaryMapname() {
        return null;
    }

    protected String getEntry(NISMap map, String key, String[] attrIds)
            throws NamingException {
        // This default ignores attrIds and fetches the whole entry.
        return map.getEntry(key);
    }

    protected String getNameFromEntry(String key, Attributes attrs) throws NamingException {
        Attribute name = attrs.get(getEntryName());
        // Falls back to the key when the entry has no naming attribute or that attribute holds no
        // value.
        return (name != null && name.size() > 0) ? (String) name.get() : key;
    }

    // ---------------- entries ----------------

    /**
     * Field i of the entry goes under getIDs()[i], and the last id takes the rest of the entry.
     * With ":" between fields, empty fields count; with blanks, a run of them is one separator.
     */
    public Attributes getAttributesFromEntry(String key, String entry, String[] attrIds)
            throws NamingException {
        // Ids are case-insensitive, so "CN" and "cn" find the same attribute.
        Attributes attrs = new BasicAttributes(true);
        // An empty attrIds returns no attributes at all, not even the name or nisMapEntry.
        if (attrIds != null && attrIds.length == 0) {
            return attrs;
        }

        String[] ids = getIDs();
        String sep = getEntrySeparator();
        // True for the default blank and tab separator, false for a separator such as ":".
        boolean blanks = sep.trim().isEmpty();
        int len = entry.length();
        int pos = 0;
        // The test pos <= len lets a trailing ":" produce one empty field. With ids {a, b, c}, the
        // separator ":" and the entry x::y:z, a gets x, b gets the empty text between the colons,
        // and c, the last id, takes y:z.
        for (int i = 0; i < ids.length && pos <= len; i++) {
            if (blanks) {
                // Leading and repeated blanks are skipped before each field, so ids {a, b} on "  x
                // y z" give a = x and b = "y z".
                while (pos < len && sep.indexOf(entry.charAt(pos)) >= 0) {
                    pos++;
                }
                // Only blanks remain, so the ids not yet reached get no attribute.
                if (pos == len) {
                    break;
                }
            }
            int end = len;
            if (i < ids.length - 1) {
                end = pos;
                while (end < len && sep.indexOf(entry.charAt(end)) < 0) {
                    end++;
                }
            }
            if (wanted(attrIds, ids[i])) {
                attrs.put(ids[i], entry.substring(pos, end));
            }
            // Steps over one separator; after the last field, pos becomes len + 1 and the loop
            // ends.
            pos = end + 1;
        }

        String name = getEntryName();
        // When no field supplied the naming attribute, the key stands in for it.
        if (attrs.get(name) == null && wanted(attrIds, name)) {
            attrs.put(name, key);
        }
        if (wanted(attrIds, "nisMapEntry")) {
            attrs.put("nisMapEntry", entry);
        }
        if (wanted(attrIds, "nisMapName")) {
            attrs.put("nisMapName", realMapname);
        }
        if (wanted(attrIds, "objectClass")) {
            attrs.put(objectclass);
        }
        return attrs;
    }

    /**
     * A description keeps only the text after its first '#'; without any, it is removed.
     */
    protected Attributes fixDescription(Attributes attrs) throws NamingException {
        Attribute descr = attrs.get("description");
        if (descr != null) {
            // Only the first value is read: "login shell # admin" keeps "admin".
            String text = (String) descr.get();
            int hash = text.indexOf('#');
            text = (hash < 0) ? "" : text.substring(hash + 1).trim();
            if (text.length() == 0) {
                attrs.remove("description");
            } else {
                attrs.put("description", text);
            }
        }
        return attrs;
    }

    /** The attributes of the map itself. */
    protected Attributes getMapAttributes(String[] attrIds) {
        Attributes attrs = new BasicAttributes(true);
        if (wanted(attrIds, "nisMapName")) {
            attrs.put("nisMapName", realMapname);
        }
        if (wanted(attrIds, "objectClass")) {
            // The map itself has the classes top and nisMap, while its entries get objectclass
            // instead.
            Attribute oc = new BasicAttribute("objectClass", "top");
            oc.add("nisMap");
            attrs.put(oc);
        }
        return attrs;
    }

    protected Attributes getMyAttributes(String[] attrIds) {
        return getMapAttributes(attrIds);
    }

    protected String getMyName() {
        return mapname;
    }

    public String getNameInNamespace() {
        return mapname;
    }

    protected Object c_lookup(Name name, Continuation cont) throws NamingException {
        if (name.isEmpty()) {
            cont.setSuccess();
            return this;
        }

        // The string form of the whole name is the key; it is not split into components.
        String key = name.toString();
        String entry;
        try {
            entry = getEntry(getNISMap(), key, null);
        } catch (NamingException e) {
            // On a failed read, cont records this context and the name, and the exception is
            // filled in from cont.
            cont.setError(this, name);
            throw cont.fillInException(e);
        }
        cont.setSuccess();

        Object obj = new NISObject(this, key, entry, environment);
        try {
            // The factories receive the parsed attributes; when none of them produces an object,
            // DirectoryManager returns the NISObject itself.
            return DirectoryManager.getObjectInstance(obj, name, this, environment,
                getAttributesFromEntry(key, entry, null));
        } catch (NamingException e) {
            throw cont.fillInException(e);
        } catch (Exception e) {
            // Failures from a factory that are not naming exceptions are wrapped, with the cause
            // kept.
            NamingException ne =
                new NamingException("problem generating object using object factory");
            ne.setRootCause(e);
            throw cont.fillInException(ne);
        }
    }

    protected Attributes c_getAttributes(Name name, String[] attrIds, Continuation cont)
            throws NamingException {
        if (name.isEmpty()) {
            cont.setSuccess();
            return getMapAttributes(attrIds);
        }

        String key = name.toString();
        try {
            Attributes attrs =
                getAttributesFromEntry(key, getEntry(getNISMap(), key, attrIds), attrIds);
            cont.setSuccess();
            return attrs;
        } catch (NamingException e) {
            cont.setError(this, name);
            throw cont.fillInException(e);
        }
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
        // Every listing reads the whole map.
        return getNameClassList(getNISMap().getAllEntries());
    }

    protected NamingEnumeration getBindingList(boolean resolve) throws NamingException {
        return getBindingList(getNISMap().getAllEntries(), resolve);
    }

    /** Names each entry of keyvalues by its key. */
    protected NamingEnumeration getNameClassList(NamingEnumeration keyvalues) {
        return new EntryList(keyvalues, false, false);
    }

    protected NamingEnumeration getBindingList(NamingEnumeration keyvalues, boolean resolve) {
        return new EntryList(keyvalues, true, resolve);
    }

    // ---------------- search by attributes ----------------

    /**
     * A search at this map reads the one entry that the primary attribute, or else the
     * secondary attribute in the secondary map, names; without either it scans the map.
     */
    protected NamingEnumeration c_search(Name name, Attributes matchingAttrs,
            String[] attrsToReturn, Continuation cont) throws NamingException {
        if (!name.isEmpty()) {
            // Searches below the map are handled by the base class.
            return super.c_search(name, matchingAttrs, attrsToReturn, cont);
        }

        // Copied into a case-insensitive set so that getPrimaryAttribute's get("cn") also finds
        // CN.
        Attributes matching = makeCaseIgnore(matchingAttrs);
        Attribute keyAttr = getPrimaryAttribute(matching);
        NISMap map = getNISMap();
        if (keyAttr == null) {
            keyAttr = getSecondaryAttribute(matching);
            // Without a usable key, the base class scans the map, given the case-insensitive copy.
            if (keyAttr == null || getSecondaryMapname() == null) {
                return super.c_search(name, matching, attrsToReturn, cont);
            }
            map = new NISMap(domainName, hostName, getSecondaryMapname());
        }

        cont.setSuccess();
        // Only the first value of the key attribute is used, and it must be a String.
        String key = (String) keyAttr.get();
        Attributes attrs;
        try {
            attrs = getAttributesFromEntry(key, getEntry(map, key, null), null);
        } catch (NameNotFoundException e) {
            return new SearchEnumerationImpl();
        }
        // Every matching attribute, not only the key, must hold for the single entry.
        if (!ContainmentFilter.contains(attrs, matching)) {
            return new SearchEnumerationImpl();
        }
        // Named by the entry's naming attribute or else its key, with no object, and only
        // attrsToReturn kept.
        return new SearchEnumerationImpl(new SearchResult(getNameFromEntry(key, attrs), null,
            SearchFilter.selectAttributes(attrs, attrsToReturn)));
    }

    /** A copy of attrs whose ids ignore case. */
    protected Attributes makeCaseIgnore(Attributes attrs) throws NamingException {
        // The Attribute objects themselves are shared; only the container is new.
        Attributes copy = new BasicAttributes(true);
        if (attrs != null) {
            NamingEnumeration all = attrs.getAll();
            while (all.hasMore()) {
                copy.put((Attribute) all.next());
            }
        }
        return copy;
    }

    /**
     * The map's entries as NameClassPairs or Bindings of NISObjects, named by their keys.
     */
    class EntryList extends NISBaseCtx.NISEnum {
        private NamingEnumeration keyvalues;
        private boolean bindings;
        private boolean resolve;

        EntryList(NamingEnumeration keyvalues, boolean bindings, boolean resolve) {
            this.keyvalues = keyvalues;
            this.bindings = bindings;
            this.resolve = resolve;
        }

        public void close() throws NamingException {
            keyvalues.close();
        }

        public boolean hasMore() throws NamingException {
            return keyvalues.hasMore();
        }

        public Object next() throws NamingException {
            KeyValuePair kv = (KeyValuePair) keyvalues.next();
            String key = kv.getKey();
            if (!bindings) {
                // Every entry reports the NISObject class, without one being created.
                return new NameClassPair(key, NISObject.class.getName());
            }
            Object obj = new NISObject(NISCtx.this, key, kv.getValue(), environment);
            if (resolve) {
                try {
                    // A one-component CompositeName keeps a key that contains '/' as a single
                    // name.
                    Name cname = new CompositeName();
                    cname.add(key);
                    obj = DirectoryManager.getObjectInstance(obj, cname, NISCtx.this,
                        environment, getAttributesFromEntry(key, kv.getValue(), null));
                } catch (NamingException e) {
                    // Naming exceptions pass through unchanged; others are wrapped as in c_lookup.
                    throw e;
                } catch (Exception e) {
                    NamingException ne =
                        new NamingException("problem generating object using object factory");
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return new Binding(key, obj);
        }
    }

    /** The results of a search that finds at most one entry. */
    static class SearchEnumerationImpl extends NISBaseCtx.NISEnum {
        private SearchResult result;

        SearchEnumerationImpl() {
        }

        SearchEnumerationImpl(SearchResult result) {
            this.result = result;
        }

        public void close() {
            // After close, hasMore is false.
            result = null;
        }

        public boolean hasMore() {
            return result != null;
        }

        public Object next() {
            if (result == null) {
                throw new NoSuchElementException();
            }
            SearchResult r = result;
            // Cleared so the result is handed out only once.
            result = null;
            return r;
        }
    }
}
