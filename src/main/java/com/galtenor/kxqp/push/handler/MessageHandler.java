/*
 * Base of a handler chain: dispatch passes a message along next links until a handler whose type
 * equals the message type handles it. Later handlers are not called, and an unmatched message is
 * dropped at the end.
 */
package com.galtenor.kxqp.push.handler;

import android.text.TextUtils;

import com.mibelor.maid.download.PushMessage;

public abstract class MessageHandler {
    MessageHandler next;
    String type;

    public MessageHandler(String type) {
        this.type = type;
    }

    public MessageHandler setNext(MessageHandler next) {
        // Ignoring itself prevents endless dispatch recursion; returning the argument allows
        // a.setNext(b).setNext(c).
        if (next != this) {
            this.next = next;
        }
        return next;
    }

    public void dispatch(PushMessage msg) {
        // TextUtils.equals treats two nulls as equal, so a null-typed handler takes null-typed
        // messages.
        if (TextUtils.equals(msg.getType(), type)) {
            handleMessage(msg);
        } else if (next != null) {
            next.dispatch(msg);
        }
    }

    public abstract void handleMessage(PushMessage msg);
}
