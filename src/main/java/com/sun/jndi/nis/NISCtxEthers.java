package com.sun.jndi.nis;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
    A naming context for objects of type ieee802Device
    in NIS's ethers table.
*/

// An Ethers file can have the following syntax:
//
//   Address    Name[.domain]      # [Comment]

//   Example.
//   100:26a:34:23:e:34  host1
//   90:0:b3:2:4:6  gateway
//   3:8:40:0:e:11 dns_appserver

final class NISCtxEthers extends NISCtx {
    private static final String addrMapname = "ethers.byaddr";
    /**
     * Order matters: index 0 is the secondary key and index 1 names entries.
     */
    private static final String[] ethersAttrIds = new String[] {
        "macAddress",
        "cn",
        "description",
    };

    NISCtxEthers()
    {
        objectclass.add("ieee802Device");
    }

    protected String getEntryName() {
        return ethersAttrIds[1];
    }

    /*
     * Objects implementing this method return a set of attribute names
     */

    protected String[] getIDs() {
        return ethersAttrIds;
    }

    /**
     * The MAC address is the key used to look the entry up in ethers.byaddr.
     */
    protected Attribute getSecondaryAttribute(Attributes entry)
    {
        return (entry != null)
            ? entry.get(ethersAttrIds[0])
            : null;
    }

    protected String getSecondaryMapname() {
        return addrMapname;
    }

    protected void initMapname(String name) {
        // The name argument is ignored; the map is always ethers.byname.
        mapname = realMapname = "ethers.byname"; /* no nis aliases */
    }
}
