/*
 * Stores string-valued config entries and parses them into typed values on each read. Every typed
 * getter goes through getString, so an absent key gives null, except in getBoolean, which gives
 * false. A present value that does not parse throws the parser's NumberFormatException.
 */
package com.dorvafen.unisdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private Map<String, String> configs = new HashMap<String, String>();

    public SDKParams() {

    }

    /**
     * Copies each entry of other, and a null map leaves this empty. Entries are copied once, so
     * later changes to other do not show here.
     */
    public SDKParams(Map<String, String> other) {
        this();
        if (other == null)
            return;
        for (String key : other.keySet()) {
            this.put(key, other.get(key));
        }
    }

    public boolean contains(String paramName) {
        return this.configs.containsKey(paramName);
    }

    /**
     * Replaces any previous value stored under the same name, and a null value is stored as well.
     */
    public void put(String paramName, String paramValue) {
        this.configs.put(paramName, paramValue);
    }

    /**
     * A key mapped to null and a missing key both return null.
     */
    public String getString(String paramName) {
        if (this.configs.containsKey(paramName))
            return this.configs.get(paramName);
        return null;
    }

    public Integer getInt(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Integer.parseInt(result);
    }

    public Float getFloat(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Float.parseFloat(result);
    }

    public Double getDouble(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Double.parseDouble(result);
    }

    public Long getLong(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Long.parseLong(result);
    }

    /**
     * Unlike the other getters, an absent key returns false, not null. Only "true" in any letter
     * case parses to true, so "yes" or "1" give false.
     */
    public Boolean getBoolean(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return false;
        return Boolean.parseBoolean(result);
    }

    public Short getShort(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Short.parseShort(result);
    }

    public Byte getByte(String paramName) {
        String result = this.getString(paramName);
        if (result == null)
            return null;
        return Byte.parseByte(result);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String name : this.configs.keySet()) {
            builder.append(name);
            builder.append("=");
            builder.append(this.configs.get(name));
            builder.append("\n");
        }
        return builder.toString();
    }
}
