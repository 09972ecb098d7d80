/*
 * Stores the Android context given at construction in a final field that subclasses read directly.
 */
package com.lorvotra.common.base;

import android.content.Context;

/**
 * Base holder of the Android context that a library part works in.
 */
public class ContextBase {

    protected final Context context;

    public ContextBase(Context context) {
        this.context = context;
    }
}
