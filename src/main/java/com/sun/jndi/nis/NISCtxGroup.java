package com.sun.jndi.nis;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

/**
    A naming context for objects of type posixGroup
    in NIS's group table.
*/


// A Group file can have the following syntax of NIS records:
//   Syntax:
//   Groupname      GroupPassword GID    UserList           # [Comment]

//   Example:
//   sys::3:bin,sys,adm
//   tcb:*:7007:
//   ADMGROUP::15:root,username
//   user::51:user6,userx,usery

final class NISCtxGroup extends NISCtx {
    private static final String gidMapname = "group.bygid";
    /**
     * Order matters: index 0 names entries, index 1 is the password, index 2 the secondary key,
     * index 3 the member list.
     */
    private static final String[] groupAttrIds = new String[] {
        "cn",
        "userPassword",
        "gidNumber",
        "memberUid",
    };

    NISCtxGroup()
    {
        objectclass.add("posixGroup");
    }


    /*
     * Builds the attributes of a group entry, converting the password
     * and splitting the member list.
     */

    public Attributes getAttributesFromEntry(String key, 
                                             String entry, 
                                             String[] attrIds)
        throws NamingException
    {
        // Handle the common attributes
        Attributes attrs = super.getAttributesFromEntry(key, entry, attrIds);
        
        // Additional Handling
        // Handle the additional attribute ids for the NIS Context
        // check if there is a password field
        Attribute userPasswdAttrs = null;
        if (attrs != null) {
            userPasswdAttrs = attrs.get(groupAttrIds[1]);
            // Only the first value is read and then replaced, so the attribute ends up with
            // exactly one value.
            if (userPasswdAttrs  != null) {
                // process the string so that it is in the same format
                // as ldap
                String clearPass = (String) userPasswdAttrs.get();

                // The default encryption scheme is crypt
                try {
                    // userPasswd is a String
                    // convert to byte array before placing update
                    byte[] cryptPasswd = ("{crypt}" + clearPass).getBytes("UTF8");
                    userPasswdAttrs.clear();
                    userPasswdAttrs.add(cryptPasswd);
                }
                catch (UnsupportedEncodingException e)  {
                    // UTF8 is always supported by the Java platform; had it failed, the attribute
                    // would already have been cleared.
                    e.printStackTrace();
                }
            }
        }

        // Additional handling
        // If the Group entry has a list of memberUids separated by commas
        // take each token and add it as an attribute of type memberUids
        Attribute memberUid = attrs.get(groupAttrIds[3]);
        if (memberUid  == null) {
            return attrs;
        }
        String memberUidString = (String) memberUid.get();
        
        // For example "root,username" becomes two values; an empty string gives an attribute with
        // no values.
        Attribute newMemberUidAttrs = new BasicAttribute(groupAttrIds[3]);
        StringTokenizer memUidStringTokenizer =
            new StringTokenizer(memberUidString, ",");
        while (memUidStringTokenizer.hasMoreElements()) {
            newMemberUidAttrs.add(memUidStringTokenizer.nextElement());
        }
        // put replaces the existing memberUid attribute because the id is the same.
        attrs.put(newMemberUidAttrs);
        return attrs;

    }


    protected String getEntryName() {
        return groupAttrIds[0];
    }

    /**
     * Group records split on colons, as in "tcb:*:7007:".
     */
    protected String getEntrySeparator() {
        return ":";
    }

    protected String[] getIDs() {
        return groupAttrIds;
    }

    /**
     * The gidNumber value is the key for the group.bygid map.
     */
    protected Attribute getSecondaryAttribute(Attributes entry)
    {
        return (entry != null)
            ? entry.get(groupAttrIds[2])
            : null;
    }

    protected String getSecondaryMapname() {
        return gidMapname;
    }

    protected void initMapname(String name) {
        // The name argument is ignored; the map is always group.byname.
        mapname = realMapname = "group.byname"; /* no nis aliases */
    }
}
