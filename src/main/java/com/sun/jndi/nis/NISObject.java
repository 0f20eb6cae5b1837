package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.ctx.HeadTail;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.spi.NamingManager;

/**
 * The NISObject class represent an object leaf node of the tree
 * in a NIS naming context.
 *
 *
 *
 */

final class NISObject extends NISBaseCtx {

    // the object entry
    private String key;
    /**
     * The raw entry text, which is parsed into attributes only on first request.
     */
    private String entry;
    private NISAttrGetter getter;
    /**
     * Cache of all attributes parsed from the entry, filled on the first getMyAttributes call.
     */
    private Attributes attrs;

    private static final CompositeName EMPTY_NAME = new CompositeName();

    /**
     * Create a new NIS object node for the map entry <code>key</code> with
     * object representation <code>entry</code>.
     */
    NISObject(NISAttrGetter getter, String key, String entry,
        Hashtable env) {
        super(env);
        this.key = key;
        this.entry = entry;
        this.getter = getter;
    }

    protected Attributes c_getAttributes(Name name,
        String[] attrs, Continuation cont) throws NamingException {

        // Only an empty name can resolve, because a leaf has no subordinates.
        if (name.isEmpty()) {
            cont.setSuccess();
            return getMyAttributes(attrs);
        }

        // can't have subordinates on a leaf node
        cont.setError(this, name);
        throw cont.fillInException(
            new NameNotFoundException());
    }

    protected Object c_lookup(Name name, Continuation cont)
        throws NamingException {
        if (name.isEmpty()) {
            cont.setSuccess();
            try {
                // The entry object itself is offered to object factories. The result may be this
                // object or whatever a factory returns.
                return NamingManager.getObjectInstance(this, name, this,
                                                       environment);
            } catch (NamingException e) {
                throw cont.fillInException(e);
            } catch (Exception e) {
                // Wrap all other exceptions with a NamingException
                NamingException ne =
                    new NamingException("problem generating object using object factory");
                ne.setRootCause(e);
                throw cont.fillInException(ne);
            }
        }

        // can't have subordinates on a leaf node
        cont.setError(this, name);
        throw cont.fillInException(
            new NameNotFoundException());
    }

    protected NamingEnumeration getBindingList(boolean resolve)
        throws NamingException {
        return new EmptyEnum();
    }

    protected Attributes getMyAttributes(String[] attrs)
    throws NamingException {

        // Both branches parse the full attribute set and cache it. A requested subset is then
        // picked from the cache, so later calls never reparse. Concurrent first calls may each
        // parse.
        if (attrs == null) {
            if (this.attrs == null) {
                this.attrs = getter.getAttributesFromEntry(key, entry, null);
            }
            return this.attrs;
        } else {
            if (this.attrs == null) {
                this.attrs = getter.getAttributesFromEntry(key, entry, null);
            }
            return SearchFilter.selectAttributes(this.attrs, attrs);
        }
    }

    protected String getMyName() {
        return key;
    }

    protected NamingEnumeration getNameClassList() throws NamingException {
        return new EmptyEnum();
    }

    /**
     * Returns the parser for parsing names in this context. Any name
     * specified to this naming context's methods must be relative
     * to the current context, <code>this</code>.
     *
     * @return  the parser an object leaf node. Always empty.
     */
    protected HeadTail p_parseComponent(Name name, Continuation cont)
        throws NamingException {
        // No component is consumed here: the head is empty and the whole name is passed on as the
        // remainder.
        return new HeadTail(EMPTY_NAME, name);
    }

    public String getNameInNamespace() {
        return key;
    }

    /**
     * Returns the raw entry text, not the key.
     */
    public String toString() {
        return entry;
    }

    class EmptyEnum extends NISBaseCtx.NISEnum {

        public void close() { }

        public boolean hasMore() throws NamingException {
            return false;
        }

        public Object next() throws NamingException {
            throw new NoSuchElementException();
        }
    }
}
