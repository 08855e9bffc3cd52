package com.galtenor.kxqp.model;

import android.text.TextUtils;

/**
 * One package's VM capability flags from the flag config: the flag bits and the sandbox type.
 * Equal beans mean an unchanged config.
 */
public class VMFlagBean {
    private String pkg;
    private long flag;
    private int sandbox;

    public String getPkg() {
        return pkg;
    }

    public long getFlag() {
        return flag;
    }

    public int getSandbox() {
        return sandbox;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VMFlagBean)) {
            return false;
        }
        VMFlagBean other = (VMFlagBean) o;
        return flag == other.flag && sandbox == other.sandbox && TextUtils.equals(pkg, other.pkg);
    }

    @Override
    public int hashCode() {
        return (pkg == null ? 0 : pkg.hashCode()) * 31 + (int) (flag ^ (flag >>> 32)) * 7 + sandbox;
    }

    @Override
    public String toString() {
        return "VMFlagBean{pkg=" + pkg + ", flag=" + flag + ", sandbox=" + sandbox + "}";
    }
}
