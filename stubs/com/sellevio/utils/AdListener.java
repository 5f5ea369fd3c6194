// Stand-in for the ad SDK's ad listener: an ad service is not rebuilt here.
package com.sellevio.utils;

import com.sellevio.utils.ads.model.AdBase;

public abstract class AdListener {
    public abstract void onAdLoadSucceeded(AdBase ad);

    public abstract void onAdNoFound(AdBase ad);

    public abstract void onAdError(AdBase ad, String unitId, Exception e);

    public void onAdClosed(AdBase ad) {
    }
}
