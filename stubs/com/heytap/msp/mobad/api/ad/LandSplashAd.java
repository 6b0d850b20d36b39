/*
 * Stand-in for the OPPO ad SDK (com.heytap.msp.mobad.api), which no registry serves: only the
 * members that the SDK calls, answering on the main looper.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/**
 * The splash ad for a landscape screen; the stand-in shows it as SplashAd does.
 */
public class LandSplashAd extends SplashAd {
    public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId, listener, params);
    }
}
