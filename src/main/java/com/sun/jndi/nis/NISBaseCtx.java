package com.sun.jndi.nis;

import com.sun.jndi.toolkit.ctx.ComponentDirContext;
import com.sun.jndi.toolkit.ctx.Continuation;
import com.sun.jndi.toolkit.dir.ContainmentFilter;
import com.sun.jndi.toolkit.dir.LazySearchEnumerationImpl;
import com.sun.jndi.toolkit.dir.SearchFilter;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
    A naming context for NIS.
    This context stores the state common to all context
    that represent maps.
    Operations on non-empty names look up the next context
    and return a continuation.

    @see NISCtx
*/

public abstract class NISBaseCtx extends ComponentDirContext {
    /**
     * One parser is shared by every NIS context, so c_getNameParser returns this same instance for
     * all of them.
     */
    private static final NameParser parser = new NISNameParser();

    // ----------------- env field -------------------------
    protected Hashtable environment = null;

    // ----------------------------------------------------------
    // Constructors.
    // ----------------------------------------------------------
    public NISBaseCtx(Hashtable env) {
        // A null env leaves environment null; getEnvironment, addToEnvironment and
        // removeFromEnvironment all handle that case.
        if (env != null) {
            // The table is copied, so later changes the caller makes to env are not seen by this
            // context.
            environment = (Hashtable)env.clone();
        }
    }

    // ----------------- env methods -------------------------

    public Object addToEnvironment(String propName, Object propValue)
            throws NamingException {
        // A fresh copy is made before every change, so a table already handed out by
        // p_getEnvironment or passed to a search enumeration keeps its old contents.
        environment =
            (environment == null)
                ? new Hashtable(5, 0.75f)
                : (Hashtable)environment.clone();
        // Returns the previous value for propName, or null if it was not set.
        return environment.put(propName, propValue);
    }

    /**
     * Binding onto this context itself is rejected. For a non-empty name, nothing is bound here;
     * the name is resolved by c_lookup and the bind continues in the context it returns.
     */
    protected void c_bind(Name name, Object obj,
                       Continuation cont) 
        throws NamingException                     
    {
        // c_bind() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            // setError must come before fillInException so the thrown exception carries this
            // context and the name.
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * Same as c_bind without attributes; attrs are never read here and only reach the next context
     * through the continuation.
     */
    protected void c_bind(Name name, Object obj,
                       Attributes attrs,
                       Continuation cont) 
        throws NamingException                     
    {
        // c_bind() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * A subcontext is never created here: an empty name is rejected, and any other name is
     * continued in the context found by c_lookup.
     */
    protected Context c_createSubcontext(Name name, Continuation cont     
                                        )
        throws NamingException                     
    {
        // c_createSubcontext() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        // null always; when a continuation was set, the result comes from the context it points
        // to.
        return null;
    }

    /**
     * Same rules as the variant without attributes; attrs are not read here.
     */
    protected DirContext c_createSubcontext(Name name, Attributes attrs,
                                           Continuation cont     )
        throws NamingException                     
    {
        // c_createSubcontext() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        // null always; the continued context supplies the real result.
        return null;
    }

    /**
     * A context cannot destroy itself through an empty name; other names are continued in the
     * context found by c_lookup.
     */
    protected void c_destroySubcontext(Name name, Continuation cont)
                                      
        throws NamingException
    {
        // c_destroySubcontext() for NISBaseCtx is implemented in a
        // generic way. It can be used by any module that does not
        // restrict destruction to certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * For an empty name, the attributes of this context are returned; other names are continued
     * elsewhere.
     */
    protected Attributes c_getAttributes(Name name, String attrIds[],
                                       Continuation cont)
      throws NamingException
    {
        // c_getAttributes() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            // Got to the last name, this is the target context.
            // set success.
            cont.setSuccess();

            // Give back a clone so that caller can't modify the returned
            // object
            return (Attributes) getMyAttributes(attrIds).clone();
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        // Reached only for a non-empty name; any attributes come from the continued context.
        return null;
    }

    /**
     * An empty name yields the shared NIS parser; any other name is continued in the context found
     * by c_lookup.
     */
    protected NameParser c_getNameParser(Name name, Continuation cont     
                                        )
        throws NamingException                     
    {
        // c_getNameParser for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.

        if (name.isEmpty()) {
            // Got to the last name. Implies looking for last ctx.
            cont.setSuccess();
            // Every NIS context returns this one static parser.
            return parser;
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        // null always here; the parser comes from the continued context.
        return null;
    }

    /**
     * No schema is offered for this context itself; only names that lead to another context go on.
     */
    protected DirContext c_getSchema(Name name,
                                    Continuation cont     )
        throws NamingException
    {
        // c_getSchema() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            // Schema requests on this context fail with OperationNotSupportedException.
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        return null;
    }

    /**
     * Same rules as c_getSchema: refused for an empty name, continued for any other.
     */
    protected DirContext
    c_getSchemaClassDefinition(Name name,
                               Continuation cont     )
        throws NamingException
    {
        // c_getSchemaClassDefinition() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);

        return null;
    }

    // --------------------------------------------------------------
    // List operations
    // --------------------------------------------------------------
    protected NamingEnumeration c_list(Name name, Continuation cont     
                                      )
        throws NamingException           
    {
        // c_list() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            // An empty name lists the entries of this context through the subclass's
            // getNameClassList.
            cont.setSuccess();
            return getNameClassList();
        }
        else {
            // Non-empty name: the lookup result and the same name go into the continuation, and
            // this context returns null.
            cont.setContinue(c_lookup(name, cont), name, this);
            return null;
        }
    }

    /**
     * An empty name lists bindings of this context; any other name is continued in the context
     * found by c_lookup.
     */
    protected NamingEnumeration c_listBindings(Name name, Continuation cont
                                              )
        throws NamingException           
    {
        // c_listBindings() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setSuccess();
            // getBindingList is called with true here, while both searches call it with false.
            return getBindingList(true);
        }
        else {
            // Non-empty name: the lookup result becomes the continuation target, and this context
            // returns null.
            cont.setContinue(c_lookup(name, cont), name, this);
            return null;
        }
    }

    /**
     * Links are not told apart from other bindings, so this behaves exactly like c_lookup.
     */
    protected Object c_lookupLink(Name name, Continuation cont
                                 )
        throws NamingException                     
    {
        // c_lookupLink() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.

        return c_lookup(name, cont);
    }

    /**
     * Attributes of this context cannot be changed; names below it are continued in the context
     * found by c_lookup.
     */
    protected void c_modifyAttributes(Name name, int mod_op,
                                     Attributes attrs,
                                     Continuation cont)
        throws NamingException                     
    {
        // c_modifyAttributes() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            // An empty name targets this context itself, whose attributes are read-only.
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * Same rules as the mod_op variant; mods are not read here.
     */
    protected void c_modifyAttributes(Name name,
                                     ModificationItem mods[],
                                     Continuation cont  
                                     )
        throws NamingException                     
    {
        // c_modifyAttributes() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * Rebinding this context itself is rejected; other names are continued like c_bind.
     */
    protected void c_rebind(Name name, Object obj,
                         Continuation cont)
        throws NamingException                     
    {
        // c_rebind() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * Same as c_rebind without attributes; attrs are not read here.
     */
    protected void c_rebind(Name name, Object obj,
                         Attributes attrs,
                         Continuation cont)
        throws NamingException                     
    {
        // c_rebind() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    // ----------------------------------------------------------
    // Rename operation
    // ----------------------------------------------------------
    protected void c_rename(Name oldName, Name newName,
                         Continuation cont)
        throws NamingException                     
    {
        // c_rename() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (oldName.isEmpty()) {
            // Renaming this context itself is rejected; only oldName decides where the operation
            // continues.
            cont.setError(this, oldName);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(oldName, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, oldName, this);
    }

    // -----------------------------------------------------------
    // Search operations
    // Subtree searches are not supported
    // -----------------------------------------------------------
    protected NamingEnumeration c_search(Name name,
                                        String filterExpr,
                                        SearchControls cons,
                                        Continuation cont)
        throws NamingException                     
    {
        // An empty name means the search starts at this context; scope decides whether it covers
        // this node or its direct children.
        if (name.isEmpty()) {
            // A null cons is treated as a default SearchControls, whose scope is ONELEVEL_SCOPE,
            // so the children are searched.
            if (cons == null) {
                cons = new SearchControls();
            }
            // Check how far the search will go
            switch (cons.getSearchScope()) {

              // Object scope tests the filter against all attributes of this context only and
              // yields zero or one result.
              case SearchControls.OBJECT_SCOPE:
                // Search only this node
                SearchFilter sf = new SearchFilter(filterExpr);
                Attributes targetAttrs = this.getMyAttributes(null);

                // The result is named by getMyName(); the context object is included only when
                // getReturningObjFlag() is true.
                if (sf.check(targetAttrs)) {
                    String myName = getMyName();

                    // Got to the last name, this is the target context.
                    return new NISCtx.SearchEnumerationImpl(
                            new SearchResult(
                                myName,
                                (cons.getReturningObjFlag())
                                ? this : null,
                                // implements the selection of attributes to
                                // return
                                SearchFilter.selectAttributes(targetAttrs,
                                                              cons.getReturningAttributes())));
                } else {
                    // No match gives an empty enumeration rather than null.
                    return new NISCtx.SearchEnumerationImpl();
                }

              // One-level scope applies the filter lazily to each binding of this context as the
              // enumeration is read.
              case SearchControls.ONELEVEL_SCOPE:
                SearchFilter sf1 = new SearchFilter(filterExpr);

                // Search my children
                return new LazySearchEnumerationImpl(this.getBindingList(false),
                                                     sf1, cons, this, environment);
              // SUBTREE_SCOPE and any other scope value are refused, with the name recorded in the
              // continuation.
              default:
                cont.setError(this, name);
                throw cont.fillInException(new OperationNotSupportedException(
                        "subtree searches not supported"));
              }
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
        // Reached only for a non-empty name; results come from the continued context.
        return null;
    }

    /**
     * filterArgs are substituted into filterExpr by SearchFilter.format, and the formatted filter
     * then follows the string-filter search rules.
     */
    protected NamingEnumeration c_search(Name name,
                                        String filterExpr,
                                        Object[] filterArgs,
                                        SearchControls cons,
                                        Continuation cont    )
        throws NamingException                     
    {
        // A null cons here also means a default one-level search.
        return c_search(name, SearchFilter.format(filterExpr, filterArgs),
                        cons, cont);
    }

    /**
     * Attribute-matching search always covers only the direct children, keeping those whose
     * attributes contain every attribute in matchingAttrs.
     */
    protected NamingEnumeration c_search(Name name, 
                                        Attributes matchingAttrs, 
                                        String[] attrsToReturn,
                                        Continuation cont     )
        throws NamingException                     
    {
        if (name.isEmpty()) {
            // Create a containment filter on the matching Attributes
            SearchControls cons = new SearchControls();
            // A null attrsToReturn means all attributes of each match are returned; the object
            // itself is not, as the default SearchControls sets no returning-object flag.
            cons.setReturningAttributes(attrsToReturn);
            return new LazySearchEnumerationImpl(this.getBindingList(false),
                                                new ContainmentFilter(matchingAttrs),
                                                cons, this, environment);
        }

        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
        // Reached only for a non-empty name; the search continues in the context found by
        // c_lookup.
        return null;
    }

    /**
     * This context cannot unbind itself through an empty name; other names are continued in the
     * context found by c_lookup.
     */
    protected void c_unbind(Name name, Continuation cont
                          )
        throws NamingException                     
    {
        // c_unbind() for NISBaseCtx is implemented in a generic way.
        // It can be used by any module that does not restrict lookup to
        // certain domains.
        if (name.isEmpty()) {
            cont.setError(this, name);
            throw cont.fillInException(new OperationNotSupportedException());
        }
        // Lookup the name that should be bound.  This should throw an exception
        // Only a next ctx should be returned
        Object nextCtx = c_lookup(name, cont);

        // If the the nextCtx is not null. Then the context can provide
        // a reference and therefore the operation should continue to traverse
        // the name space.
        // In so doing, privileges to bind the object in the referenced
        // ctx space is dictated by the referenced ctx's discretion.
        if (nextCtx != null)
            cont.setContinue(nextCtx, name, this);
    }

    /**
     * After close, getEnvironment returns an empty table and addToEnvironment starts a new one.
     */
    public void close() throws NamingException {
        environment = null;
    }

    // NIS-Specific Operations //////////////////////////////////////

    /*
     * Objects implementing this method return NamingEnumerations
     * that hold the set of bindings that will be returned to the user.
     */

    protected abstract NamingEnumeration getBindingList(boolean resolve)
        throws NamingException;

    /**
     * Callers get a copy, so changing it does not affect this context; with no environment they
     * get a new empty table.
     */
    public Hashtable getEnvironment() throws NamingException {
        return (environment == null)
            ? new Hashtable(5)
            : (Hashtable)environment.clone();
    }

    /*
     * Returns the attributes of this context itself; subclasses with
     * their own attributes override this. The default is empty.
     */

    protected Attributes getMyAttributes(String[] attrIds)
        throws NamingException
    {
        // The default is an empty set regardless of attrIds; subclasses with their own attributes
        // override this.
        return new BasicAttributes();
    }

    /*
     * Objects implementing this method return NamingEnumerations
     * that hold the set of names that will be returned to the user.
     * We separate this method from c_list because of the slight difference
     * between c_list and c_listBindings for the naming types. Note
     * c_list returns string names and c_listBindings returns a set of objects
     */

    protected abstract NamingEnumeration getNameClassList()
        throws NamingException;

    /*
     * Objects implementing this method return the name of this context.
     */

    protected abstract String getMyName();

    /* Retrieve environment */

    protected Hashtable p_getEnvironment() {
        // This returns the live table, not a copy; since every change replaces the table, holders
        // keep a snapshot as long as they do not modify it.
        return environment;
    }

    public Object removeFromEnvironment(String propName)
            throws NamingException {
        // Hashtable cannot hold null values, so get returning null means the property is absent;
        // then nothing is copied and null is returned.
        if (environment == null || environment.get(propName) == null) {
            return null;
        }
        else {
            // Copy before removing so tables already handed out keep the property.
            environment = (Hashtable)environment.clone();
            // Returns the removed value.
            return environment.remove(propName);
        }
    }

    // ------------------------------------------------------------------
    // Helper Classes
    // --------------------------------------------------------------------

    abstract static class NISEnum implements NamingEnumeration {
        public abstract void close() throws NamingException;
        public abstract boolean hasMore() throws NamingException;
        /**
         * A NamingException reads as the end of the enumeration to plain Enumeration callers.
         */
        public boolean hasMoreElements() {
            try {
                return hasMore();
            } catch (NamingException e) {
                return false;
            }
        }
        public abstract Object next() throws NamingException;
        /**
         * A NamingException reads as a null element to plain Enumeration callers.
         */
        public Object nextElement() {
            try {
                return next();
            } catch (NamingException e) {
                return null;
            }
        }
    }
}
