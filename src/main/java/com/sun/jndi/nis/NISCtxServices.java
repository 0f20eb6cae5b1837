/*
 * Parses lines of the NIS services map, holding a name, port/protocol, aliases and an optional '#'
 * comment, into ipService attributes, while lookup, listing and name matching come from NISCtxRpc.
 * When the protocol is requested, the parser also looks up the same port with the other protocol
 * and lists both protocols if that entry starts with the same service name. getPrimaryAttribute
 * returns an existing ipServicePortProtocol value or composes one from the separate port and
 * protocol attributes.
 */
package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

final class NISCtxServices extends NISCtxRpc {

    private static final String svcnameMapname = "services.byservicename";

    /**
     * Index 1, the combined port/protocol, is never produced by the parser; only
     * getPrimaryAttribute builds it, from indexes 3 and 4.
     */
    private static final String servicesAttrIds[] =
        { "cn", "ipServicePortProtocol", "description",
            "ipServicePort", "ipServiceProtocol" };


    NISCtxServices(){
        super();
        // The superclass constructor adds oncRpc, so it is replaced here to make entries report
        // ipService.
        objectclass.remove("oncRpc");
        objectclass.add("ipService");
    }


    public Attributes getAttributesFromEntry(String name, 
            String matchingEntry, String[] attrIds) throws NamingException {

        BasicAttributes retval = new BasicAttributes(true);

        boolean retrieveAll = (attrIds == null);
        if (retrieveAll == false && attrIds.length == 0)
            return retval;

        StringTokenizer tokenizer = new StringTokenizer(matchingEntry);
        String cn = null;
        BasicAttribute nameattr = new BasicAttribute(servicesAttrIds[0]);

        /*
         * Order is VERY important as we walk: cn, port/protocol, aliases,
         * and comment. 
         */

        // cn
        if (tokenizer.hasMoreTokens()) {
            cn = tokenizer.nextToken();
            nameattr.add(cn);
        }

        // /tcp /udp specifier
        if (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // For "21/tcp", slash is 2, so the port is "21" and the protocol "tcp". A token
            // without '/' sets neither, yet it is still consumed and does not become an alias.
            int slash = token.indexOf('/');
            String ipPort = null;
            String ipProtocol = null;
            if (slash >= 0) {
                ipPort = token.substring(0, slash);
            }
            if (ipPort != null && (retrieveAll == true ||
                                   findId(attrIds, servicesAttrIds[3]) >= 0 )) {
                retval.put(servicesAttrIds[3], ipPort);
            }
            if (slash >= 0 && (retrieveAll == true ||
                    findId(attrIds, servicesAttrIds[4]) >= 0)) {
                ipProtocol = token.substring(slash + 1);
                BasicAttribute proto = new BasicAttribute(servicesAttrIds[4]);
                proto.add(ipProtocol);


                /*
                 * Infer existence of the other protocol by attempting
                 * to look up the entry for it in the map (dual entry:
                 * tcp,udp).
                 */

                String alternativeProtocol = ipProtocol.equals("tcp") ?  "udp" : "tcp";
                // For port 21 with tcp this builds the key "21/udp"; any protocol other than "tcp"
                // maps to "tcp".
                String alternative = ipPort + "/" + alternativeProtocol;

                try {
                    NISMap map = getNISMap();
                    // A NamingException from this lookup is taken to mean the port exists for one
                    // protocol only, and proto keeps just the parsed value.
                    String altentry = getEntry(map, alternative, null);

                    /*
                     * The other protocol is only added when the found
                     * entry starts with the same cn.
                     */

                    if (cn != null && altentry.startsWith(cn)) {
                        // The check is a prefix match of the raw alternative line against the
                        // service name.
                        proto.add(alternativeProtocol);
                    }
                } catch (NamingException e) {
                    // Silent. Map is allowed to not
                    // have an alternative protocol
                }


                // The protocol attribute is stored only when the token had a slash and the
                // protocol was requested.
                retval.put(proto);
            }
        }

        // aliases
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Same alias and comment handling as NISCtxRpc: the first token starting with '#' ends
            // the aliases and starts the description.
            if (token.charAt(0) != '#') {
                nameattr.add(token);
            } else {
                if (retrieveAll == true ||
                         findId(attrIds, servicesAttrIds[2]) >= 0) {
                    // read in the rest of the line
                    if (tokenizer.hasMoreTokens()) {
                        String description = tokenizer.nextToken("\n");
                        description = description.trim();
                        if (description.length() > 0) {
                            retval.put(servicesAttrIds[2], description);
                        }
                    }
                }
                // Leaves the loop at the comment even when no description was wanted.
                break;
            }
        }

        if (nameattr.size() > 0 && (retrieveAll == true ||
                findId(attrIds, servicesAttrIds[0]) >= 0)) {
            retval.put(nameattr);
        }

        if (retrieveAll == true || 
                    findId(attrIds, "nisMapEntry") >= 0) {
            // The unparsed line is kept as nisMapEntry.
            retval.put("nisMapEntry", matchingEntry);
        }

        if (retrieveAll == true ||
                findId(attrIds, "nisMapName") >= 0) {
            /*
             * Associate current map name with this entry
             */
            retval.put("nisMapName", realMapname);
        }

        if (retrieveAll == true ||
                findId(attrIds, "objectClass") >= 0) {
            retval.put(objectclass);
        }

        return retval;
    }


    /**
     * getIDs returns this static array itself.
     */
    protected String[] getIDs() {
        return servicesAttrIds;
    }


    
   /**
    * Prefers an ipServicePortProtocol already in attrs; otherwise it joins the first port and
    * protocol values, so "21" and "tcp" give "21/tcp". It returns null when attrs is null, when
    * either part is missing, or when reading a value fails.
    */
   protected Attribute getPrimaryAttribute(Attributes attrs) {
        Attribute retval;
        if (attrs != null) {

            // inspect the ipServicePortProtocol attr. in the case that it was already provided
            retval = attrs.get(servicesAttrIds[1]);

            if (retval != null) {
                return retval;
            }
        } else {
            return null;
        }

        Attribute port = attrs.get(servicesAttrIds[3]);
        Attribute proto = attrs.get(servicesAttrIds[4]);

        if (port != null && proto != null) {
            try {
                retval = new BasicAttribute(servicesAttrIds[1], port.get() +
                        "/" + proto.get());
                return retval;
            } catch (NamingException e) {
                return null;
            }
        }

        return null;
    }


    /**
     * The name argument is ignored; lookups always use the by-name services map.
     */
    protected void initMapname(String name) {
        realMapname = "services.byname";
        mapname = "services.byname";
    }
}
