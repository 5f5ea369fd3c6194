// Stand-in for the ad SDK's ad description: an ad service is not rebuilt here.
package com.sellevio.utils.ads.model;

public class AdBase {
    public String type;
}
