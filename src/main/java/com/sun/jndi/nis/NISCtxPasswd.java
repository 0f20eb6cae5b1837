/*
 * Exposes the passwd.byname NIS map as posixAccount objects, supplying ':' as the entry separator.
 * The seven attribute ids come from getIDs, and entries are turned into attributes by the
 * superclass. A userPassword value is then rewritten as UTF-8 bytes carrying a {crypt} prefix.
 * uid, falling back to cn, is the primary attribute. uidNumber is the secondary one, paired with
 * the passwd.byuid map.
 */
package com.sun.jndi.nis;

import java.io.UnsupportedEncodingException;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

final class NISCtxPasswd extends NISCtx { 

        private static final String uidMapname = "passwd.byuid";

        private static final String[] passwdAttrIds =
                { "uid", "userPassword", "uidNumber", "gidNumber", "gecos",
                "homeDirectory", "loginShell" };

        NISCtxPasswd() {
                objectclass.add("posixAccount");
        }

        public Attributes getAttributesFromEntry(String key, String entry,
                String[] ids) throws NamingException { 

                // The password is returned as {crypt}<passwd>.

                Attributes eattrs = super.getAttributesFromEntry(key,entry,ids);
                Attribute pass;
                // Only the first value of userPassword is read. If the attribute was not requested
                // or is absent, the attributes are returned unchanged.
                if (eattrs != null && (pass = eattrs.get(passwdAttrIds[1])) != null) {
                    String password = (String) pass.get();
                    try {
                        // For example, a stored value "abc" becomes the bytes of "{crypt}abc".
                        byte [] bytes =
                            ("{crypt}" + password).getBytes("UTF8");
                        // clear runs after getBytes succeeds and before add, so the attribute ends
                        // up holding just the single byte-array value.
                        pass.clear();
                        pass.add(bytes);
                    } catch (UnsupportedEncodingException e) {
                        // If that exception occurs, clear has not run yet, so the attribute keeps
                        // its original string value.
                        e.printStackTrace();
                    }
                }

                return eattrs;
        }


        /**
         * Returns the list of supported attribute identifiers.
         */
        protected String[] getIDs() {
                return passwdAttrIds;
        }

        /**
        * Returns the id of the entry name attribute.
        */
        protected String getEntryName() {
            return passwdAttrIds[0];
        }

        /**
         * Returns the UID from the given attributes.
         */
        protected Attribute getPrimaryAttribute(Attributes attrs) {
                if (attrs == null)
                        return null;

                Attribute name = attrs.get(passwdAttrIds[0]);
                // Falls back to cn when no uid is present, and returns null if neither exists.
                if (name != null)
                        return name;
                else
                        return attrs.get("cn");
        }

        /**
         * Returns the UID number from the given attributes.
         */
        protected Attribute getSecondaryAttribute(Attributes attrs) {
                if (attrs != null)
                        return attrs.get(passwdAttrIds[2]);
                else
                        return null;
        }

        /**
         * This map is keyed by the number that getSecondaryAttribute returns from uidNumber.
         */
        protected String getSecondaryMapname() {
                return uidMapname;
        }

        /**
         * The name argument is ignored; both map names are always passwd.byname.
         */
        protected void initMapname(String name) {
                // The name of the passwd NIS map
                realMapname = "passwd.byname";
                mapname = "passwd.byname";
        }

        protected String getEntrySeparator() {
            return ":";
        }
}
// vim: ts=4:sw=4:expandtab
