/*
 * HashMap whose get returns a stored default in place of null, both for absent keys and for keys
 * mapped to null.
 */
package com.ralrotia.activator.client.android;

import java.util.HashMap;

class DefaultHashMap<K, V> extends HashMap<K, V> {
    private V mDefaultValue;

    public void putDefault(V value) {
        mDefaultValue = value;
    }

    @Override
    public V get(Object k) {
        V retVal = super.get(k);
        return retVal != null ? retVal : mDefaultValue;
    }
}
