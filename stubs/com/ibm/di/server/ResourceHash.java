package com.ibm.di.server;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in of the host's message table: the messages of one resource bundle.
 */
public class ResourceHash
{
    private ResourceBundle mBundle;

    public ResourceHash(String name)
    {
        mBundle = ResourceBundle.getBundle(name);
    }

    public String getString(String key)
    {
        return mBundle.getString(key);
    }

    /** @return the message, with {0} filled with arg */
    public String getString(String key, String arg)
    {
        return MessageFormat.format(getString(key), new Object[]{arg});
    }
}
