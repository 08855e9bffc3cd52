package com.galtenor.kxqp.push;

/**
 * A vendor push channel. PushFactory creates the manufacturer's class by name through its static
 * getInstance().
 */
public interface PushControl {
}
