/*
 * Interface declaring one abstract no-argument void method, implemented by vmd83ig00zefc.
 */
package com.aspsine.swipetoloadlayout;

public interface qay04hf30yotm {
    void a();
}
