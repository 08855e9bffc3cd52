package com.bytedance.applog;

/**
 * Stand-in for the ByteDance applog SDK's report address config (built by p.a(url, backups)).
 */
public class p {
    public final String url;
    public final String[] backups;

    private p(String url, String[] backups) {
        this.url = url;
        this.backups = backups;
    }

    public static p a(String url, String[] backups) {
        return new p(url, backups);
    }
}
