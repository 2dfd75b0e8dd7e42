/*
 * Callback receiving four typed arguments through run and returning nothing.
 */
package com.valrelia.client.app.utils.actions;

public interface Action4<T, T1, T2, T3> {
    void run(T t, T1 t1, T2 t2, T3 t3);
}
