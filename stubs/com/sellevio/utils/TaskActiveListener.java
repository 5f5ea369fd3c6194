// Stand-in for the ad SDK's task reward listener: an ad service is not rebuilt here.
package com.sellevio.utils;

import android.content.Context;

public interface TaskActiveListener {
    void onReward(Context context, int gold);
}
