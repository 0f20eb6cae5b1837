/*
 * Opens a JNDI directory context through the NIS provider's factory at the URL in the first
 * argument, then prints either the names under the second argument (the empty name when absent)
 * or, when that listing is empty, each value of each of its attributes on its own line.
 */
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Prints the listing of a name in a NIS domain, or its attributes when nothing is below it.
 * Usage: ShowNIS nis://server/domain [name]
 */
public class ShowNIS {
    public static void main(String[] args) throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.nis.NISCtxFactory");
        env.put(Context.PROVIDER_URL, args[0]);
        DirContext ctx = new InitialDirContext(env);
        String name = (args.length > 1) ? args[1] : "";

        // Entries are contexts too, but with nothing below them.
        NamingEnumeration<NameClassPair> list = ctx.list(name);
        // hasMore is asked once to pick the branch, and the same enumeration then drives the loop,
        // so no name is skipped.
        if (list.hasMore()) {
            while (list.hasMore()) {
                System.out.println(list.next().getName());
            }
        } else {
            NamingEnumeration<? extends Attribute> attrs = ctx.getAttributes(name).getAll();
            while (attrs.hasMore()) {
                Attribute attr = attrs.next();
                for (int i = 0; i < attr.size(); i++) {
                    Object value = attr.get(i);
                    System.out.println(attr.getID() + ": "
                        + (value instanceof byte[] ? new String((byte[]) value) : value));
                }
            }
        }
        ctx.close();
    }
}
