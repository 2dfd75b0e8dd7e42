/*
 * Callback taking no arguments and returning nothing, invoked through run.
 */
package com.valrelia.client.app.utils.actions;

public interface Action {
    void run();
}
