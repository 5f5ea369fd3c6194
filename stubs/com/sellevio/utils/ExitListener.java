// Stand-in for the ad SDK's exit dialog listener: an ad service is not rebuilt here.
package com.sellevio.utils;

public interface ExitListener {
    void onExit();

    void onNo();
}
