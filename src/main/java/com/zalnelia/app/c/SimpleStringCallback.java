/*
 * Base callback whose string handler does nothing unless a subclass overrides it.
 */
package com.zalnelia.app.c;

public abstract class SimpleStringCallback {

    public void onString(String it) { }
}
