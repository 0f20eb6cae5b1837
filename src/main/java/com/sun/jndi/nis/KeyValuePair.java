/*
 * Immutable key and value strings of one NIS map entry, in the form EntryList reads them.
 */
package com.sun.jndi.nis;

/**
 * One entry of a NIS map.
 */
final class KeyValuePair {
    private final String key;
    private final String value;

    KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }
}
