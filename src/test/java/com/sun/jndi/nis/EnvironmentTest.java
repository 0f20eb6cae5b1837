/*
 * Checks name parsing, the environment and the refusal of every change. Names parse as one
 * component even when they contain dots. addToEnvironment and removeFromEnvironment return the
 * previous value, and closing a NISInitCtx empties its environment. assertRefused tries each
 * changing operation on one name. Existing names must give OperationNotSupportedException, and a
 * key that does not exist must give NameNotFoundException instead.
 */
package com.sun.jndi.nis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.junit.Test;

/** Names, the environment, and refused changes. */
public class EnvironmentTest extends NISTestSupport {

    @Test
    public void parsesKeyAsOneComponent() throws NamingException {
        // The dot must not split the name.
        Name name = open().getNameParser("").parse("hosts.byname");
        assertEquals(1, name.size());
        assertEquals("hosts.byname", name.get(0));
    }

    @Test
    public void keepsAndChangesEnvironment() throws NamingException {
        DirContext ctx = open();
        assertEquals(URL, ctx.getEnvironment().get(Context.PROVIDER_URL));
        assertEquals("com.sun.jndi.nis.NISCtxFactory",
                     ctx.getEnvironment().get(Context.INITIAL_CONTEXT_FACTORY));
        // No value was set before, so the previous value returned is null.
        assertNull(ctx.addToEnvironment("com.sun.jndi.nis.mailaliases", "nonull"));
        assertEquals("nonull", ctx.getEnvironment().get("com.sun.jndi.nis.mailaliases"));
        // removeFromEnvironment returns the value it removed.
        assertEquals("nonull", ctx.removeFromEnvironment("com.sun.jndi.nis.mailaliases"));
        assertNull(ctx.getEnvironment().get("com.sun.jndi.nis.mailaliases"));

        NISInitCtx root = new NISInitCtx(env(URL));
        root.close();
        // After close, the root context's environment must be empty.
        assertTrue(root.getEnvironment().isEmpty());
    }

    /** Every change fails; nameless is what a name that leads nowhere gives. */
    private static void assertRefused(DirContext ctx, String name, Class<?> nameless) {
        // Each position matches a case in the switch below; getSchema at index 7 is reached by
        // default.
        String[] ops = {"bind", "rebind", "unbind", "rename", "createSubcontext",
                        "destroySubcontext", "modifyAttributes", "getSchema"};
        for (int i = 0; i < ops.length; i++) {
            try {
                switch (i) {
                  case 0: ctx.bind(name, "x"); break;
                  case 1: ctx.rebind(name, "x", new BasicAttributes()); break;
                  case 2: ctx.unbind(name); break;
                  case 3: ctx.rename(name, "other"); break;
                  case 4: ctx.createSubcontext(name); break;
                  case 5: ctx.destroySubcontext(name); break;
                  case 6: ctx.modifyAttributes(name, new ModificationItem[0]); break;
                  default: ctx.getSchema(name);
                }
                // fail throws AssertionError, which is not a NamingException, so an operation that
                // succeeds escapes the catch and fails the test.
                fail(ops[i] + " " + name);
            } catch (NamingException e) {
                // isInstance also accepts subclasses of the expected exception.
                assertTrue(ops[i] + " " + name + ": " + e, nameless.isInstance(e));
            }
        }
    }

    @Test
    public void refusesChanges() throws NamingException {
        DirContext ctx = open();
        // The root, the domain, a map and an entry must all refuse every change.
        for (String name : new String[] {"", "system", "system/passwd", "user/alice"}) {
            assertRefused(ctx, name, OperationNotSupportedException.class);
        }
        // For a key that does not exist, every operation, even bind, must report that the name is
        // not found.
        assertRefused(ctx, "user/nobody", NameNotFoundException.class);
    }
}
