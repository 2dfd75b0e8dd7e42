/*
 * Callback receiving two typed arguments through run and returning nothing.
 */
package com.valrelia.client.app.utils.actions;

public interface Action2<T,T1> {
    void run(T t, T1 t1);
}
