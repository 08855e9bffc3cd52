package com.mibelor.maid;

/**
 * Base of the logic a service of the app hands its work to (see spush.SPushServiceDelegate).
 */
public class ServiceDelegate {
}
