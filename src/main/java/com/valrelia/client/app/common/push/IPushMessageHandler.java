/*
 * Contract for processing one incoming push message delivered as an Android Bundle.
 */
package com.valrelia.client.app.common.push;

import android.os.Bundle;

public interface IPushMessageHandler {

    public void handleMessage(Bundle message);

}
