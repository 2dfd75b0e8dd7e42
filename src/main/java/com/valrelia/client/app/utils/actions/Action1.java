/*
 * Callback receiving one typed argument through run and returning nothing.
 */
package com.valrelia.client.app.utils.actions;

public interface Action1<T> {
    void run(T t);
}
