package com.ibm.di.entry;

import java.util.Vector;

/**
 * Stand-in of the host's attribute: the values of one named attribute of an Entry.
 */
public class Attribute
{
    private Vector mValues = new Vector();

    public Attribute(Object value)
    {
        mValues.add(value);
    }

    public Object getValue()
    {
        return getValue(0);
    }

    public Object getValue(int index)
    {
        return mValues.get(index);
    }
}
