/*
 * Callbacks a crop flow uses to get its activity and parameters and to report results.
 */
package com.valrelia.client.app.utils.croper;

import android.app.Activity;
import android.net.Uri;

/**
 * Handler to process the crop content.
 */
public interface CropHandler {
    Activity getContext();

    CropParams getCropParams();

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);
}
