package com.galtenor.kxqp.util;

/** Holds the class loader the loaded SDK jars are added to (set once by InitialData). */
public class Reflecting {
    public static ClassLoader mClassLoader;
}
