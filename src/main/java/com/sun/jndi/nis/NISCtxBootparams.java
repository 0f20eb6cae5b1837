/*
 * Turns one bootparams map entry into directory attributes: the key becomes cn, each
 * whitespace-separated token of the entry becomes one bootParameter value, and the raw entry, the
 * map name and the object class are added when asked for. The map name is fixed to "bootparams"
 * whatever name is passed in.
 */
package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
    A naming context for objects of type bootableDevice
    in NIS's bootparams table.
*/

final class NISCtxBootparams extends NISCtx {
    private static final String[] bootparamsAttrIds = new String[] {
        "cn",
        "bootParameter",
    };

    NISCtxBootparams()
    {
       objectclass.add("bootableDevice");
    }

    public Attributes getAttributesFromEntry(String key, 
                                             String entry, 
                                             String[] attrIds)
        throws NamingException
    {
        Attributes attrs = new BasicAttributes(true);

        // A null id list means every attribute; an empty array makes the guard below skip all
        // work, so an empty attribute set comes back.
        boolean return_all_attrs = (attrIds == null);

        if (return_all_attrs || (attrIds.length != 0)) {
            if (return_all_attrs 
                    || ( NISCtx.findId(attrIds, bootparamsAttrIds[0]) >= 0) ) {
                attrs.put(bootparamsAttrIds[0], key);
            }

            // each whitespace-separated token becomes one attribute value
            if (return_all_attrs 
                    || ( NISCtx.findId(attrIds, bootparamsAttrIds[1]) >= 0) ) {
                // For example, the entry "root=srv:/export swap=srv:/swap" gives bootParameter the
                // two values "root=srv:/export" and "swap=srv:/swap".
                StringTokenizer bootparamTokenizer =
                    new StringTokenizer(entry);
                Attribute bootparam = new BasicAttribute(bootparamsAttrIds[1]);
                while (bootparamTokenizer.hasMoreElements()) {
                    bootparam.add(bootparamTokenizer.nextElement());
                }
                // An entry that is blank or only whitespace yields no tokens, so bootParameter is
                // left out rather than stored with no values.
                if (bootparam.size() > 0) {
                    attrs.put(bootparam);
                }
            }

            if (return_all_attrs || (NISCtx.findId(attrIds, "nisMapEntry") >= 0)) {
                attrs.put("nisMapEntry", entry);
            }

            if (return_all_attrs || (NISCtx.findId(attrIds, "nisMapName") >= 0)) {
                attrs.put("nisMapName", realMapname);
            }

            if (return_all_attrs || (NISCtx.findId(attrIds, "objectClass") >= 0)) {
                attrs.put(objectclass);
            }
        }
        return attrs;
    }

    /*
     * Objects implementing this method return a set of attribute names
     */
    protected String[] getIDs() {
        return bootparamsAttrIds;
    }

    protected void initMapname(String name) {
        // Both names are set to the same value and the name argument is ignored.
        mapname = realMapname = "bootparams"; /* no nis aliases */
    }
}
