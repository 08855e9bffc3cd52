/*
 * Interface declaring one abstract no-argument void method for implementers.
 */
package com.aspsine.swipetoloadlayout;

public interface ssn26gc29wjtc {
    void a();
}
