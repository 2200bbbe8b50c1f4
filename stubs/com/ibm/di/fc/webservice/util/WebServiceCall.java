package com.ibm.di.fc.webservice.util;

import java.util.Arrays;

/**
 * Stand-in of the host's web service helper: readable text of call arguments.
 */
public class WebServiceCall
{
    public static String objectArrayToString(Object[] array)
    {
        return Arrays.deepToString(array);
    }
}
