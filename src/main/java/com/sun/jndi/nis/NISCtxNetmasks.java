/*
 * Presents entries of the netmasks.byaddr NIS map as ipNetwork objects. The superclass parse of an
 * entry supplies the base attributes, the lookup key is added as the network number, and the
 * result passes through fixDescription before it is returned.
 */
package com.sun.jndi.nis;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

final class NISCtxNetmasks extends NISCtx { 

    private static final String[] netmasksAttrIds =
        { "ipNetmaskNumber", "description" };

    private static final String netmasksAddrId = "ipNetworkNumber";

    NISCtxNetmasks() {
        objectclass.add("ipNetwork");
    }

    public Attributes getAttributesFromEntry(String key, String entry,
        String[] ids) throws NamingException { 

        Attributes eattrs = super.getAttributesFromEntry(key, entry, ids);
        boolean allAttrs = (ids == null);

        // The map key is the network address, so it is stored as ipNetworkNumber, but only when
        // all attributes or that id are requested.
        if (allAttrs || findId(ids, netmasksAddrId) >= 0)
            eattrs.put(netmasksAddrId, key);

        return fixDescription(eattrs);
    }

    /**
    * Returns the list of supported attribute identifiers.
    */
    protected String[] getIDs() {
        return netmasksAttrIds;
    }

    /**
     * Returns the network number from the given attributes.
     */
    protected Attribute getPrimaryAttribute(Attributes attrs) {

        if (attrs == null)
            return null;

        Attribute addr = attrs.get(netmasksAddrId);

        // Without a network number, cn is used instead, and null is returned if neither is
        // present.
        if (addr != null)
            return addr;
        else
            return attrs.get("cn");
    }

    /**
     * The name argument is ignored; the real and reported map names are both fixed to
     * netmasks.byaddr.
     */
    protected void initMapname(String name) {
        // The name of the netmasks NIS map
        realMapname = "netmasks.byaddr";
        mapname = "netmasks.byaddr";
    }

}
// vim: ts=4:sw=4:expandtab
