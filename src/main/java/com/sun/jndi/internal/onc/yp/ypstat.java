/*
 * Holds one decoded YP status; callers compare value against the named constants.
 */
package com.sun.jndi.internal.onc.yp;

/**
 * The YP type ypstat: 1 true, 2 no more, 0 false, -1 no map, -2 no domain, -3 no key, -4 bad op,
 * -5 bad db, -6 YP error, -7 bad args, -8 bad version.
 */
public class ypstat {
    public static final int YP_TRUE = 1;
    public static final int YP_NOMORE = 2;

    public int value;
}
