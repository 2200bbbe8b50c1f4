package com.ibm.di.server;

import com.ibm.di.entry.Entry;

/**
 * Stand-in of the host's AssemblyLine: the flow that runs the connector, with its op entry.
 */
public class AssemblyLine
{
    private Entry mOpEntry = new Entry();

    public Entry getOpEntry()
    {
        return mOpEntry;
    }
}
