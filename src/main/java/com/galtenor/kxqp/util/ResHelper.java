package com.galtenor.kxqp.util;

/** The name HomeKeyWatcher uses for ResourceUtil2 (its by-name lookups). */
public class ResHelper extends ResourceUtil2 {
}
