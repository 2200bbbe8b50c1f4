package com.ibm.di.server;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in of the host's trace: entry, exit and exception lines, on java.util.logging at level FINER.
 */
public class Trace
{
    private static final Logger sLogger = Logger.getLogger("com.ibm.di.trace");

    private static void trace(Object obj, String method, String what, Object arg)
    {
        sLogger.log(Level.FINER, "{0}.{1} {2} {3}", new Object[]{obj.getClass().getName(), method, what, arg});
    }

    public static void entrymid(Object obj, String method)          { trace(obj, method, "entry", ""); }
    public static void exitmid(Object obj, String method)           { trace(obj, method, "exit", ""); }
    public static void entrymin(Object obj, String method)          { trace(obj, method, "entry", ""); }
    public static void entrymin(Object obj, String method, Object arg) { trace(obj, method, "entry", arg); }
    public static void exitmin(Object obj, String method)           { trace(obj, method, "exit", ""); }
    public static void exitmin(Object obj, String method, Object arg)  { trace(obj, method, "exit", arg); }

    public static void exception(Object obj, String method, Exception ex, String text)
    {
        sLogger.log(Level.FINER, obj.getClass().getName() + "." + method + " " + text, ex);
    }
}
