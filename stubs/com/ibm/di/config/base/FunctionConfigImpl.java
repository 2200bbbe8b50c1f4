package com.ibm.di.config.base;

import java.util.HashMap;

/**
 * Stand-in of the host's function component configuration: the parameters by name.
 */
public class FunctionConfigImpl extends HashMap
{
}
