package com.mibelor.maid.server;

/** The endpoints of the start path. */
class StartRoutes {
    static void register() {
    }
}
