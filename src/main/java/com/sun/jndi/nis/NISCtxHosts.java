/*
 * Turns one hosts map entry into ipHost attributes and picks which map to read an entry from.
 * getAttributesFromEntry walks the whitespace tokens in order: the first is the address, the
 * second is the official name, later tokens are aliases until a token starting with '#', and the
 * rest of that line becomes the description. getEntry rereads the entry through the address-keyed
 * map when the description is wanted, using the first token of the name-keyed entry as the key.
 */
package com.sun.jndi.nis;

import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
    A naming context for objects of type ipHost
    in NIS's hosts table.
*/


// A Hosts file can have the following syntax:
//
// Internet_address       Official_hostname  Aliases  # [Comment]

  
final class NISCtxHosts extends NISCtx {
    private static final String addrMapname = "hosts.byaddr";
    private static final String[] hostsAttrIds = new String[] {
        "ipHostNumber",
        "dc",
        "cn",
        "description",
    };

    NISCtxHosts()
    {
        /**
            Add the objectclass of a host
        */

        objectclass.add("ipHost");
    }

    public Attributes getAttributesFromEntry(String key, 
                                             String entry, 
                                             String[] attrIds)
        throws NamingException
    {
        boolean return_all_attrs = (attrIds == null);

        Attributes attrs = new BasicAttributes(true);

        // Check if nothing is requested

        if (! return_all_attrs) {
            // An empty id list returns at once, before the entry is tokenized.
            if (attrIds.length == 0) {
                return attrs;
            }
        }

        StringTokenizer tokenizer = new StringTokenizer(entry);
        String addr = (tokenizer.hasMoreElements())
            ? tokenizer.nextToken() : null;

        if (return_all_attrs || 
            (NISCtx.findId(attrIds, hostsAttrIds[0]) >= 0)) {
            if (addr != null) {
                if (addr.indexOf(',') >= 0) {
                    Attribute ipAddrs = new BasicAttribute(hostsAttrIds[0]);
                    StringTokenizer addrsTokenizer = 
                        new StringTokenizer(addr, ",");
                    while (addrsTokenizer.hasMoreElements()) {
                        ipAddrs.add(addrsTokenizer.nextElement());
                    }
                    attrs.put(ipAddrs);
                }
                else {
                    attrs.put(hostsAttrIds[0], addr);
                }
            }
        }

        // cn collects the official name and every alias, while dc below gets only the official
        // name.
        Attribute names = new BasicAttribute(hostsAttrIds[2]);

        String detail;
        if (tokenizer.hasMoreElements()) {
            detail = tokenizer.nextToken();
            names.add(detail);
            if (return_all_attrs || 
                (NISCtx.findId(attrIds, hostsAttrIds[1]) >= 0)) {
                attrs.put(hostsAttrIds[1], detail);
            }
        }

        while (tokenizer.hasMoreElements()) {
            detail = tokenizer.nextToken();
            if (detail.charAt(0) == '#') {
                detail = tokenizer.hasMoreElements() ? tokenizer.nextToken("\n").trim() : "";
                // A blank comment, or a bare '#' ending the line, adds no description.
                if (detail.length() > 0) {
                    if (return_all_attrs || 
                        (NISCtx.findId(attrIds, hostsAttrIds[3]) >= 0)) {
                        attrs.put(hostsAttrIds[3], detail);
                    }
                }
                // Tokens after the comment are never read as aliases.
                break;
            } else {
                names.add(detail);
            }
        }
        // An entry holding only an address leaves names empty, and cn is then omitted.
        if (names.size() > 0) {
            if (return_all_attrs ||
                (NISCtx.findId(attrIds, hostsAttrIds[2]) >= 0)) {
                attrs.put(names);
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

        return attrs;
    }

    protected String getEntry(NISMap map, String key,
        String attrIds[]) throws NamingException
    {
        // This first lookup in the current map is also the value returned when no description is
        // wanted or the reread fails.
        String entry = map.getEntry(key);
        boolean return_all_attrs = (attrIds == null);
        boolean return_desc = (return_all_attrs ||
                              NISCtx.findId(attrIds, hostsAttrIds[3]) >= 0);
        if (! return_desc) {

            /**
                If the description was not specified, then no need to
                Retrieve the first name. Simply return
            */

            return entry;
        }
        else {
            
            /**
                Get the first token of the entry
                and then look it up in the hosts.byaddr map
            */

            try {
                StringTokenizer tok = new StringTokenizer(entry);
                // The address is the first whitespace token and becomes the key into the map named
                // by getSecondaryMapname.
                String addr = tok.nextToken();

                NISMap tempMap = new NISMap(domainName, hostName,
                                            getSecondaryMapname());
                return tempMap.getEntry(addr);
            }
            catch (Exception e) {
                // Any failure, such as an entry with no tokens or a failed lookup in the address
                // map, falls back to the entry from the first lookup.
                return entry;
            }
        }
    }

    protected String getEntryName() { return hostsAttrIds[1]; }

    /*
     * Objects implementing this method return a set of attribute names
     */

    protected String[] getIDs() {
        return hostsAttrIds;
    }

    protected Attribute getPrimaryAttribute(Attributes entry)
    {
        if (entry == null) {
            return null;
        }
        // The full cn list of names is preferred, and dc, which holds only the official name, is
        // used when cn is absent.
        Attribute attr = entry.get(hostsAttrIds[2]);
        return (attr != null)
            ? attr
            : entry.get(hostsAttrIds[1]);
    }

    protected Attribute getSecondaryAttribute(Attributes entry)
    {
        return (entry != null)
            ? entry.get(hostsAttrIds[0])
            : null;
    }

    protected String getSecondaryMapname() {
        return addrMapname;
    }

    protected void initMapname(String name) {
        // Both names are set to the same value and the name argument is ignored.
        mapname = realMapname = "hosts.byname"; /* no nis aliases */
    }
}
