/*
 * Holds a key array and a long until value, both set once in the constructor and returned by
 * getters.
 */
package com.belmetor.money.make.cash.network.model;

public class RequestDataBase {
    private String[] _keys;
    private long _until;

    public RequestDataBase(String[] keys, long until) {
        _keys = keys;
        _until = until;
    }

    public long getUntil() {
        return _until;
    }

    public String[] getKeys() {
        return _keys;
    }
}
