package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

final class NISCtxProtocols extends NISCtx { 

    private static final String addrMapname = "protocols.bynumber";
    private static final String[] protocolsAttrIds =
        { "cn", "ipProtocolNumber", "description" };

    NISCtxProtocols() {
        objectclass.add("ipProtocol");
    }

    public Attributes getAttributesFromEntry(String key, String entry,
        String[] ids) throws NamingException { 

        boolean allAttrs = (ids == null);

        Attributes nameAttr = new BasicAttributes(true);

        // If no attribute id.  Just return.
        if (!allAttrs && ids.length == 0)
            return nameAttr;

        // Parse NIS entry contents and place into attributes
        // Content format:
        //  name <whitespace> num alias-list # comment
        StringTokenizer t = new StringTokenizer(entry);
        String tok;
        Attribute alias = new BasicAttribute(protocolsAttrIds[0]);

        // Store name as first "cn"
        if (t.hasMoreElements())
            alias.add(t.nextToken());   // name as first "cn"

        // 2nd token is the protocol number
        if (t.hasMoreElements()) {
            // The second token is always consumed as the number, even when it is not requested, so
            // it never lands in cn.
            String num = t.nextToken();
            if (allAttrs || findId(ids, protocolsAttrIds[1]) >= 0)
                nameAttr.put(protocolsAttrIds[1], num);
        }

        // Handle remaining "cn"s and/or description and stop at "#"
        while (t.hasMoreElements()) {
            tok = t.nextToken();
            // A token starting with "#" ends the alias list; everything after it on the line is
            // the description.
            if (tok.charAt(0) != '#')
                alias.add(tok);
            else {
                // Switching the delimiter to newline takes the rest of the line as one token; a
                // bare "#" at the end of the line leaves none.
                String descr = t.hasMoreElements() ? t.nextToken("\n").trim() : "";
                if (descr.length() > 0) { // not empty?
                    // The description is parsed either way but kept only when requested and
                    // non-empty.
                    if (allAttrs || findId(ids, protocolsAttrIds[2]) >= 0)
                        nameAttr.put(protocolsAttrIds[2], descr);
                }
                break; // The rest is comment.
            }
        }

        // cn is added only when the entry had at least one name.
        if (alias.size() > 0) {
            if (allAttrs || findId(ids, protocolsAttrIds[0]) >= 0)
                nameAttr.put(alias);
        }

        // nis* attributes
        if (allAttrs || findId(ids, "nisMapEntry") >= 0)
            nameAttr.put ("nisMapEntry", entry);

        if (allAttrs || findId(ids, "nisMapName") >= 0)
            nameAttr.put ("nisMapName", realMapname);

        if (allAttrs || findId(ids, "objectClass") >= 0)
            nameAttr.put(objectclass);

        return nameAttr;
    }


    /**
    * Returns the list of supported attribute identifiers.
    */
    protected String[] getIDs() {
        return protocolsAttrIds;
    }

    /**
     * Returns the id of the entry name attribute.
     */
    protected String getEntryName() {
        return protocolsAttrIds[0];     // protocol name
    }

    /**
     * Returns the protocol number from the given attributes.
     */
    protected Attribute getSecondaryAttribute(Attributes attrs) {

        // The protocol number is the key used in protocols.bynumber.
        if (attrs != null)
            return attrs.get(protocolsAttrIds[1]);
        else
            return null;
    }

    protected String getSecondaryMapname() {
        return addrMapname;
    }

    /**
     * The given name is ignored; this context always reads protocols.byname.
     */
    protected void initMapname(String name) {
        // The name of the protocol NIS map
        realMapname = "protocols.byname";
        mapname = "protocols.byname";
    }

}
// vim: ts=4:sw=4:expandtab
