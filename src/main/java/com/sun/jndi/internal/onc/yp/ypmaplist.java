/*
 * One link of a singly linked list of map names.
 */
package com.sun.jndi.internal.onc.yp;

/** The YP type ypmaplist: one map name and the rest of the list, null at its end. */
public class ypmaplist {
    public mapname map;
    public ypmaplist next;
}
