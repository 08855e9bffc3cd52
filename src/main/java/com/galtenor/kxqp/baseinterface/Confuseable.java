package com.galtenor.kxqp.baseinterface;

/**
 * Decodes a dynamic jar file before it is loaded (InitialData passes the source and target
 * paths, which may be the same file).
 */
public interface Confuseable {
    void decode(String srcPath, String dstPath);
}
