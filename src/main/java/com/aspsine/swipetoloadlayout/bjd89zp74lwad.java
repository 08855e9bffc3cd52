/*
 * Interface declaring one abstract no-argument void method for implementers.
 */
package com.aspsine.swipetoloadlayout;

public interface bjd89zp74lwad {
    void i_();
}
