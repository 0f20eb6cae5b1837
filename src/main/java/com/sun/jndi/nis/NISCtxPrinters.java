/*
 * Turns printers.conf.byname entries into nisPrinter attributes by its own parse rather than the
 * superclass's. The text before the first ':' becomes cn, and every later field becomes one
 * printerInfo value. The nisMapEntry, nisMapName and objectClass attributes are added too. Each
 * attribute is included only if ids is null, meaning all, or if it names that attribute.
 */
package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

final class NISCtxPrinters extends NISCtx { 

        private static final String[] printersAttrIds =
                {"cn", "printerInfo" };

        NISCtxPrinters() {
                objectclass.add("nisPrinter");
        }

        public Attributes getAttributesFromEntry(String key, String entry,
                String[] findAttrIds) throws NamingException { 

                Attributes attrs = new BasicAttributes(true);
                boolean allAttrs = (findAttrIds == null);

                // An empty id array yields an empty attribute set without parsing the entry.
                if (!allAttrs && findAttrIds.length == 0)
                    return attrs;

                boolean needInfo = (allAttrs ||
                        (findId(findAttrIds, printersAttrIds[1]) >= 0));

                // Parse NIS entry and place into attrs
                StringTokenizer t = new StringTokenizer(entry, ":");

                String cname = null;
                // An empty entry, or one made only of colons, has no token, so cname stays null
                // and no cn is added.
                if (t.hasMoreElements()) {
                    cname = t.nextToken();
                }

                if (cname != null && (allAttrs ||
                        (findId(findAttrIds, printersAttrIds[0]) >= 0)))
                    attrs.put(printersAttrIds[0], cname); // "cn"

                // For example, "lp:a:b" gives cn "lp" and printerInfo with the values "a" and "b".
                // With no fields after the name, printerInfo is left out.
                if (needInfo) {
                    Attribute a = new BasicAttribute(printersAttrIds[1]);
                    // Assume only "name printer-info"
                    while (t.hasMoreElements()) {
                        String tok = t.nextToken();
                        if (!tok.equals(""))
                            a.add(tok); // "printerInfo"
                    }
                    if (a.size() > 0)
                        attrs.put(a);
                }

                // nis* attributes
                if (allAttrs || findId(findAttrIds, "nisMapEntry") >= 0)
                    attrs.put ("nisMapEntry", entry);

                // realMapname and mapname are equal here because initMapname sets both to the same
                // value.
                if (allAttrs || findId(findAttrIds, "nisMapName") >= 0)
                    attrs.put ("nisMapName", realMapname); // = mapname here

                if (allAttrs || findId(findAttrIds, "objectClass") >= 0)
                    attrs.put(objectclass);

                return attrs;
        }

        /**
         * Returns the list of supported attribute identifiers.
         */ 
        protected String[] getIDs() {
                return printersAttrIds;
        }

        /**
         * The name argument is ignored, and the map is fixed to printers.conf.byname.
         */
        protected void initMapname(String name) {
                // The name of the printers NIS map
                realMapname = "printers.conf.byname";
                mapname = "printers.conf.byname";
        }

        /**
         * This is the same ':' delimiter the entry tokenizer uses in getAttributesFromEntry.
         */
        protected String getEntrySeparator() {
                return ":";
        }
}
// vim: ts=4:sw=4:expandtab
