package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

final class NISCtxNetworks extends NISCtx { 

    private static final String addrMapname = "networks.byaddr";

    private static final String[] networksAttrIds =
        { "dc", "ipNetworkNumber", "description" };

    NISCtxNetworks() {
        objectclass.add("ipNetwork");
    }

    public Attributes getAttributesFromEntry(String key, String entry,
        String[] ids) throws NamingException { 
        return fixDescription(super.getAttributesFromEntry(key, entry, ids));
    }


        /**
         * Reads the entry by name. When the description may be wanted, it re-reads the entry from
         * networks.byaddr using the second token as key. For example, "loopback 127" is re-read
         * with key "127".
         */
        protected String getEntry(NISMap map, String key,
            String[] findAttrIds) throws NamingException {
            
            String entry = map.getEntry(key);

            // Check if requested attributes include the description.
            // Only if yes, lookup the full entry in the addr map. 
            boolean needDescr = (findAttrIds == null ||
                findId(findAttrIds, networksAttrIds[2]) >= 0);

            // Without the description, the name map entry is enough and the second lookup is
            // skipped.
            if (!needDescr)
                return entry;
        
            try {
                StringTokenizer st = new StringTokenizer(entry);

                st.nextToken();     // Skip the network or host name

                String addr = st.nextToken();
                map = new NISMap(domainName, hostName, getSecondaryMapname());
                return map.getEntry(addr);
                
            } catch (Exception e) {
                // Any failure, such as too few tokens or a missing address entry, falls back to
                // the entry from the name map.
                return entry;
            }
        }

    /**
    * Returns the list of supported attribute identifiers.
    */
    protected String[] getIDs() {
        return networksAttrIds;
    }

    /**
    * Returns the id of the entry name attribute.
    */
    protected String getEntryName() {
        return networksAttrIds[0];
    }

    /**
     * Returns the network name from the given attributes.
     */
    protected Attribute getPrimaryAttribute(Attributes attrs) {

        if (attrs == null)
            return null;

        // The network name ("dc") first, then "cn".
        Attribute name = attrs.get(networksAttrIds[0]);

        if (name != null)
            return name;
        else
            return attrs.get("cn");
    }

    protected Attribute getSecondaryAttribute(Attributes attrs) {
        if (attrs != null)
            return attrs.get(networksAttrIds[1]);
        else
            return null;
    }

    /**
     * Map keyed by network number, matching getSecondaryAttribute.
     */
    protected String getSecondaryMapname() {
        return addrMapname;
    }


    protected void initMapname(String name) {
        // The name of the network NIS map
        realMapname = "networks.byname";
        mapname = "networks.byname";
    }

}
// vim: ts=4:sw=4:expandtab
