/*
 * NISCtx implements this single method, so the field layout the map's context defines decides
 * which attributes an entry yields.
 */
package com.sun.jndi.nis;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Turns one map entry into attributes; NISObject parses its entry through the context it came
 * from. A null attrIds means all attributes, an empty array none.
 */
interface NISAttrGetter {
    Attributes getAttributesFromEntry(String key, String entry, String[] attrIds)
        throws NamingException;
}
