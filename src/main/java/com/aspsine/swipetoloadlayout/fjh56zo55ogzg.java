/*
 * Interface of five void callbacks; one takes a scroll offset and two flags.
 */
package com.aspsine.swipetoloadlayout;

public interface fjh56zo55ogzg {
    void a(int yScrolled, boolean isComplete, boolean automatic);

    void b();

    void c();

    void d();

    void e();
}
