package com.ibm.di.entry;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the host's entry: named attributes, each set with one value.
 */
public class Entry
{
    private Map mAttributes = new HashMap();

    /** @return the attribute; null when absent */
    public Attribute getAttribute(String name)
    {
        return (Attribute) mAttributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        mAttributes.put(name, new Attribute(value));
    }

    public void merge(Entry entry)
    {
        mAttributes.putAll(entry.mAttributes);
    }

    /** @return the attribute's value as text; null when absent */
    public String getString(String name)
    {
        Attribute att = getAttribute(name);
        return ( att == null || att.getValue() == null ) ? null : att.getValue().toString();
    }
}
