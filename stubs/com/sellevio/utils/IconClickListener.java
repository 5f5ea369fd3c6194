// Stand-in for the ad SDK's icon ad listener: an ad service is not rebuilt here.
package com.sellevio.utils;

public interface IconClickListener {
    void onIconClick();
}
