/*
 * Contract returning a string per context, optionally chosen by key and flags.
 */
package io.github.prototypez.service.api;

import android.content.Context;

public interface ServiceProvider {
    String getValue(Context context);
    String getValue(Context context, String key, int flags);
}
