/*
 * Context for the NIS timezone map that takes its line parsing from NISCtx and applies
 * fixDescription to the result. Entries are identified primarily by systemHostname, with cn as the
 * fallback.
 */
package com.sun.jndi.nis;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

final class NISCtxTimezone extends NISCtx {

    private static final String timezoneAttrIds[] =
        { "systemTimezone", "systemHostname", "description" };

    NISCtxTimezone(){
        super();
        objectclass.add("nisTimezone");
    }

    public Attributes getAttributesFromEntry(String name, 
            String matchingEntry, String[] attrIds) throws NamingException {
        return fixDescription(super.getAttributesFromEntry(name, matchingEntry,
            attrIds));
    }

    protected String[] getIDs() {
        return timezoneAttrIds;
    }

    /**
     * Returns systemHostname when present, otherwise cn, and null when attrs is null.
     */
    protected Attribute getPrimaryAttribute(Attributes attrs) {
        return (attrs != null) ? 
            (attrs.get(timezoneAttrIds[1]) != null ?
                attrs.get(timezoneAttrIds[1]) : attrs.get("cn") ) : null;
    }

    /**
     * The name argument is ignored; the map name is always timezone.byname.
     */
    protected void initMapname(String name) {
        realMapname = "timezone.byname";
        mapname = "timezone.byname";
    }

}
