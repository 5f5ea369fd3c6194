// Stand-in for the ad SDK: an ad service is not rebuilt here. No ad network is reached and nothing
// is drawn; each call that would show, hide or start something is logged under the tag "SDKAgent".
// What is ready comes from the system property "sdkagent.fill", e.g. "video,native,facebook=50":
// a task's number is the gold that clicking it pays. Unset, nothing is ready.
package com.sellevio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Static fields link the calls: onCreate keeps the activity and setTaskActivedListener keeps the
 * listener, and clickTask later hands both to onReward, so a reward paid before onCreate passes a
 * null activity. setAdListener drops its listener, so no ad callback ever fires. The availability
 * checks ignore their page and index arguments. showExit builds a real two-button dialog whose
 * buttons call the exit listener.
 */
public class SDKAgent {
    private static Activity activity;
    private static TaskActiveListener taskListener;

    private static Integer fill(String name) {
        for (String item : System.getProperty("sdkagent.fill", "").split(",")) {
            String[] pair = item.split("=", 2);
            if (pair[0].trim().equals(name)) {
                return pair.length > 1 ? Integer.parseInt(pair[1].trim()) : 0;
            }
        }
        return null;
    }

    private static void log(String call) {
        Log.i("SDKAgent", call);
    }

    public static void setAdListener(AdListener listener) {
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        taskListener = listener;
    }

    public static void onCreate(Activity a) {
        activity = a;
        log("onCreate");
    }

    public static void onResume(Activity a) {
        log("onResume");
    }

    public static void onPause(Activity a) {
        log("onPause");
    }

    public static void onDestroy(Activity a) {
        log("onDestroy");
    }

    public static void showInterstitial(String page) {
        log("showInterstitial(" + page + ")");
    }

    public static void showInterstitial(boolean ready, int index, String page) {
        log("showInterstitial(" + ready + ", " + index + ", " + page + ")");
    }

    public static boolean hasInterstitialGift(String page) {
        return fill("gift") != null;
    }

    public static void showInterstitialGift(String page) {
        log("showInterstitialGift(" + page + ")");
    }

    public static boolean hasVideo(String page) {
        return fill("video") != null;
    }

    public static void showVideo(String page) {
        log("showVideo(" + page + ")");
    }

    public static void showBanner(Activity a, int gravity) {
        log("showBanner(" + gravity + ")");
    }

    public static void hideBanner(Activity a) {
        log("hideBanner");
    }

    public static boolean hasNative(int index, String page) {
        return fill("native") != null;
    }

    public static void showNative(Activity a, int w, int h, int x, int y, String page) {
        log("showNative(" + w + ", " + h + ", " + x + ", " + y + ", " + page + ")");
    }

    public static void hideNative(Activity a) {
        log("hideNative");
    }

    public static boolean hasIcon() {
        return fill("icon") != null;
    }

    public static void showIcon(Activity a, int w, int h, int x, int y, IconClickListener listener) {
        log("showIcon(" + w + ", " + h + ", " + x + ", " + y + ")");
    }

    public static void hideIcon(Activity a) {
        log("hideIcon");
    }

    public static boolean hasMore() {
        return fill("more") != null;
    }

    public static void showMore() {
        log("showMore");
    }

    public static void showOffer(int index) {
        log("showOffer(" + index + ")");
    }

    public static boolean hasTask(String name) {
        return fill(name) != null;
    }

    public static void clickTask(String name, int index) {
        log("clickTask(" + name + ", " + index + ")");
        Integer gold = fill(name);
        if (gold != null && taskListener != null) {
            taskListener.onReward(activity, gold);
        }
    }

    public static void showExit(Activity a, final ExitListener listener) {
        log("showExit");
        new AlertDialog.Builder(a).setMessage("Exit?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit())
                .setNegativeButton("No", (dialog, which) -> listener.onNo())
                .show();
    }

    public static void exit(Activity a) {
        log("exit");
        a.finish();
    }
}
