package com.yhao.floatwindow;

/**
 * Stand-in for the float-window library's view state listener: a() shown, b() hidden,
 * a(x, y) moved, c() dismissed, d()/e() move animation start/end, f() back to desktop.
 */
public interface p {
    void a();

    void b();

    void a(int x, int y);

    void c();

    void d();

    void e();

    void f();
}
