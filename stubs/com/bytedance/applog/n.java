package com.bytedance.applog;

/**
 * Stand-in for the ByteDance applog SDK's init config: records what BiManager sets.
 */
public class n {
    public final String appId;
    public final String channel;
    public boolean logEnable;
    public boolean flagA;
    public boolean flagC;
    public p uriConfig;
    public InitListener initListener;
    public Encryptor encryptor;

    /** Told the init result. */
    public interface InitListener {
        void onInit(boolean success, Throwable error);
    }

    /** Encrypts a report body at a level. */
    public interface Encryptor {
        byte[] encrypt(byte[] data, int level);
    }

    public n(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void b(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean U() {
        return logEnable;
    }

    public void a(p uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void c(boolean flag) {
        flagC = flag;
    }

    public void a(boolean flag) {
        flagA = flag;
    }

    public void a(InitListener listener) {
        initListener = listener;
    }

    public void d(Encryptor encryptor) {
        this.encryptor = encryptor;
    }
}
