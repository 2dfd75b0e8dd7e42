/*
 * Callback receiving three typed arguments through run and returning nothing.
 */
package com.valrelia.client.app.utils.actions;

public interface Action3<T, T1, T2> {
    void run(T t, T1 t1, T2 t2);
}
