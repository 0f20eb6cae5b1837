/*
 * Gives every NIS context one flat CompoundName syntax, so a name such as "hosts.byname" stays one
 * component instead of splitting at its dot.
 */
package com.sun.jndi.nis;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses names of a NIS context. Map names and keys hold dots and other punctuation, so the
 * syntax is flat: the whole string is one component.
 */
final class NISNameParser implements NameParser {
    /**
     * Shared by all parsers; it is filled once in the static block and only read afterwards.
     */
    private static final Properties syntax = new Properties();
    static {
        syntax.put("jndi.syntax.direction", "flat");
    }

    public Name parse(String name) throws NamingException {
        return new CompoundName(name, syntax);
    }
}
