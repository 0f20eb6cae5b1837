package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.dir.ContainmentFilter;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;
import javax.naming.spi.DirectoryManager;

/**
 * Context over the mail aliases map. Entries are address lists, so it has no primary attribute and
 * getPrimaryAttribute returns null.
 */
final class NISCtxMail extends NISCtx {
    private static final String addrMapname = "mail.byaddr";
    private static final String[] mailAttrIds =
        { "mail", "description" };
    private static final String aliasAttrId = "cn";

    /**
     * When true, lookup keys are sent as UTF-8 bytes with no trailing zero byte. It is set only in
     * init, from the environment.
     */
    private boolean nonull = false;

    static private final String NULLSWITCH =
        "com.sun.jndi.nis.mailaliases";

    NISCtxMail() {
        objectclass.add("rfc822MailGroup");
    }

    protected String[] getIDs() {
        return mailAttrIds;
    }

    public Attributes getAttributesFromEntry(String key, String entry,
        String[] ids) throws NamingException {
        Attributes nameAttr = new BasicAttributes(true);
        // A null id list means every attribute; an empty array means none.
        boolean allAttrs = (ids == null);

        // If no attribute id.  Just return.
        if (!allAttrs && ids.length == 0)
            return nameAttr;

        boolean needrfc822 = allAttrs ||
            (findId(ids, mailAttrIds[0]) >= 0);
        boolean needdescr = allAttrs ||
            (findId(ids, mailAttrIds[1]) >= 0);

        if (needrfc822 || needdescr) {
            // Parse NIS entry contents and place into attributes
            StringTokenizer t = new StringTokenizer(entry, ",\t #", true);
            Attribute a = new BasicAttribute(mailAttrIds[0]);

            while (t.hasMoreElements()) {
                String tok = t.nextToken();
                if (tok.equals("#")) {
                    if (needdescr && t.hasMoreElements()) {
                        // Switching the delimiter set to newline returns the rest of the line as
                        // one token.
                        String descr = t.nextToken("\n").trim();
                        if (descr.length() > 0) { // not empty?
                            nameAttr.put(mailAttrIds[1], descr);
                        }
                    }
                    break; // The rest is comment.
                }

                // Separator tokens are dropped, so runs of spaces or commas add no empty values.
                if (!tok.equals(" ") && !tok.equals("\t") && !tok.equals(","))
                    a.add(tok);
            }

            // The mail attribute is added only when at least one address was found.
            if (needrfc822 && a.size() > 0)
                nameAttr.put(a);
        }
        // "cn" is the alias name
        if (allAttrs || findId(ids, aliasAttrId) >= 0)
            nameAttr.put(aliasAttrId, key);

        // nis* attributes
        if (allAttrs || findId(ids, "nisMapEntry") >= 0)
            nameAttr.put ("nisMapEntry", entry);

        if (allAttrs || findId(ids, "nisMapName") >= 0)
            nameAttr.put ("nisMapName", realMapname);

        if (allAttrs || findId(ids, "objectClass") >= 0)
            nameAttr.put(objectclass);

        return nameAttr;
    }

    protected Attribute getPrimaryAttribute(Attributes attrs) {
        return null;
    }

    /**
     * Returns the attributes of the alias bound to "name".
     */
    protected Attributes c_getAttributes(Name name, String[] attrIds,
        Continuation cont) throws NamingException {

        // An empty name means the map itself, not an alias.
        if (name.isEmpty()) {
            cont.setSuccess();
            return getMapAttributes(attrIds);
        }

        NISMap map = getNISMap();
        String key = name.toString();
        Attributes attrs = getAttributesFromEntry(key,
            map.getEntry(getNullTerminated(key)), attrIds);
        cont.setSuccess();
        return attrs;
    }

    /**
     * Lookup NIS object bound to "name".
     *
     * The name is an alias name in the mail aliases map.
     */
    protected Object c_lookup(Name name, Continuation cont)
        throws NamingException {

        if (name.isEmpty()) {
            // %%% Spec lacks example of Context.lookup() on empty name
            cont.setSuccess();
            // An empty name resolves to this context itself.
            return this;    // NISCtxMail obj for empty name
        }

        NISMap map = getNISMap();
        String key = name.toString();

        String entry = map.getEntry(getNullTerminated(key));
        cont.setSuccess();
        // The raw entry is wrapped first. The object factory may replace it, and gets attributes
        // parsed from the same entry.
        Object obj = new NISObject(this, key, entry, environment);

        try {
            Attributes oattrs = getAttributesFromEntry(key, entry, null);
            return DirectoryManager.getObjectInstance(obj, name, this,
                                                      environment, oattrs);
        } catch (NamingException e) {
            throw cont.fillInException(e);
        } catch (Exception e2) {
            // Any non-naming failure from the factory is wrapped so callers only see
            // NamingException, with the cause kept as root cause.
            NamingException e = new
                NamingException("problem generating object using object factory");
            e.setRootCause(e2);
            throw cont.fillInException(e);
        }
    }

    /*
        * Search for objects bound to "name" matching the attributes
        * "matchingAttributes". A "cn" or "mail" search attribute is
        * looked up directly in the corresponding map; otherwise the
        * search is left to the superclass.
        */
    protected NamingEnumeration c_search(
            Name name,
            Attributes matchingAttributes,
            String[] attributesToReturn,
            Continuation cont)
    throws NamingException {

        // Only a search at this context is served by direct key lookups.
        if (name.isEmpty()) {

            // Get "cn" and "mail" search attrs; for optimization
            Attributes ciAttrs = makeCaseIgnore(matchingAttributes);
            Attribute cnAttr = ciAttrs.get(aliasAttrId);
            Attribute mailAttr = ciAttrs.get(mailAttrIds[0]);

            // "cn" wins over "mail" when both are given.
            if (cnAttr != null) {
                NISMap map = getNISMap();
                // Optimization avoiding NI server call:
                // Only the first value of the cn attribute is used as the key.
                String key = (String) cnAttr.get();

                try {
                    String entry = map.getEntry(getNullTerminated(key));

                    Attributes attrs = getAttributesFromEntry(key, entry, null);

                    // Match remaining search attrs
                    if (ContainmentFilter.contains(attrs, ciAttrs)) {
                        SearchResult res = new SearchResult(key, null,
                            SearchFilter.selectAttributes(attrs, attributesToReturn));
                        return new SearchEnumerationImpl(res);
                    }
                } catch (NamingException e) {
                    // no match
                }
                return new SearchEnumerationImpl();     // empty enumeration
            } else if (mailAttr != null) {

                // Reverse lookup in mail.byaddr: the key is the address and the entry is the alias
                // name.
                NISMap map = new NISMap(domainName, hostName, addrMapname);

                String key = (String) mailAttr.get();
                try {
                    String entry = map.getEntry(getNullTerminated(key));

                    Attributes attrs = new BasicAttributes(true);
                    attrs.put(mailAttr);
                    // The entry from the address map becomes both the cn value and the result
                    // name.
                    attrs.put(aliasAttrId, entry);
                    attrs.put(objectclass);
                    attrs.put("nisMapName", mapname);
                    // Rebuilt as "alias address". For example, entry "joe" for key "joe@host"
                    // gives "joe joe@host".
                    attrs.put("nisMapEntry", entry + " " + key);

                    // Match remaining search attrs
                    if (ContainmentFilter.contains(attrs, ciAttrs)) {
                        SearchResult res = new SearchResult(entry, null,
                            SearchFilter.selectAttributes(attrs, attributesToReturn));
                        return new SearchEnumerationImpl(res);
                    }
                } catch (NamingException e) {
                    // no match
                }
                return new SearchEnumerationImpl();     // empty enumeration
            }
            // With neither cn nor mail given, the general search runs on the ignore-case
            // attributes.
            return super.c_search(
                name, ciAttrs, attributesToReturn, cont);

        } else {
            // should not happen since NISCtxMail is leaf node
            return super.c_search(
                name, matchingAttributes, attributesToReturn, cont);
        }
    }

    /**
     * Return byte array with '\0' terminated string of input
     */
   private byte[] getNullTerminated(String str) {
       // Keys are UTF-8 followed by one zero byte unless nonull is set. For example, "joe" gives 4
       // bytes, the last one 0.
       byte[] entry = null;
       try {
            entry = str.getBytes("UTF8");
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       if (nonull) {
           return entry;
       }

       int len = entry.length;
       byte[] newentry = new byte[len+1];
       System.arraycopy(entry, 0, newentry, 0, len);
       newentry[len] = (byte)'\0';
       return newentry;
   }

   /*
    * Called by init() in the superclass only
    */
    protected void initMapname(String name) {
        // The given name is ignored; this context always reads mail.aliases.
        realMapname = "mail.aliases";
        mapname = "mail.aliases";
    }

   /*
    * Calls super.init() and checks if the NULLSWITCH was set and its
    * value is "nonull".
    */
    void init(String domainName, String hostName,
        String mapname, Hashtable environ) throws NamingException {

        super.init(domainName, hostName, mapname, environ);

        if (environ != null) {
            Object switchval = environment.get(NULLSWITCH);
            // Only the exact value "nonull" drops the zero byte; any other value, or none, keeps
            // it.
            nonull = "nonull".equals(switchval);
        }
    }

}
// vim: ts=4:sw=4:expandtab
