package com.ibm.di.connector;

import com.ibm.di.entry.Entry;

/**
 * Stand-in of the host's connector type: what the host drives a connector through.
 */
public interface ConnectorInterface
{
    public void initialize(Object config) throws Exception;
    public ConnectorInterface getNextClient() throws Exception;
    public Entry getNextEntry() throws Exception;
    public void replyEntry(Entry entry) throws Exception;
    public String getVersion();
}
