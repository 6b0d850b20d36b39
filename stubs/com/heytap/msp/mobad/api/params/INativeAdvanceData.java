/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.List;

public interface INativeAdvanceData {
    String getTitle();

    String getDesc();

    List<INativeAdFile> getImgFiles();

    List<INativeAdFile> getIconFiles();

    String getClickBnText();

    /**
     * 2 is an image ad, 13 a video ad.
     */
    int getCreativeType();

    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);

    void onClick(View view);

    void release();
}
