/*
 * Interface declaring one abstract no-argument void method, implemented by lbv79bg96wwvo.
 */
package com.aspsine.swipetoloadlayout;

public interface cjg19lo20fpwz {
    void a();
}
