package com.yhao.floatwindow;

/**
 * Stand-in for the float-window library's permission listener: a() success, b() failure.
 */
public interface k {
    void a();

    void b();
}
