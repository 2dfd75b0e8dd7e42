/*
 * Callback receiving five typed arguments through run and returning nothing.
 */
package com.valrelia.client.app.utils.actions;

public interface Action5<T, T1, T2, T3, T4> {
    void run(T t, T1 t1, T2 t2, T3 t3, T4 t4);
}
