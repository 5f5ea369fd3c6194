/*
 * Hosts the Unity game view and bridges it to an ad and offer SDK and to Google Play billing.
 * onCreate installs a CUnityPlayer view and publishes the instance in the static _activity. It
 * then registers the ad and task listeners before SDKAgent.onCreate, shows a "home" interstitial
 * and initializes billing. The public methods are called from the Unity side; most forward to
 * SDKAgent and report back through UnityPlayer.UnitySendMessage to game objects such as "GameData"
 * and "Canvas". Lifecycle callbacks are forwarded to SDKAgent, and purchase results travel from
 * onActivityResult through the billing helper to a listener that relays the product id to Unity.
 */
package com.sellevio.virtualcat.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sellevio.utils.AdListener;
import com.sellevio.utils.ExitListener;
import com.sellevio.utils.IconClickListener;
import com.sellevio.utils.SDKAgent;
import com.sellevio.utils.TaskActiveListener;
import com.sellevio.utils.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Assigned in onCreate and read by the static helpers and the UI-thread runnables, so none of
     * them may run before onCreate has run.
     */
    public static MainActivity _activity;

    /**
     * Set to true when the task SDK grants a reward; nothing in this class resets it.
     */
    public static boolean gift = false;
    /**
     * Holds the last answer of getfacebooktype or showfacebook: true when no "facebook" task was
     * available, false when one was.
     */
    public static boolean facebookb = false;

    /**
     * Returns the inherited mUnityPlayer field, which onCreate replaces with a CUnityPlayer.
     */
    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        super.getWindow().setFormat(PixelFormat.RGBX_8888);
        // Replaces whatever player the superclass assigned to mUnityPlayer, and this new instance
        // is what becomes the content view.
        super.mUnityPlayer = new CUnityPlayer(this);
        setContentView(super.mUnityPlayer);

        _activity = this;
        /**
         * Set Ad Listener
         */
        SDKAgent.setAdListener(new AdListener() {
            @Override
            public void onAdLoadSucceeded(AdBase ad) {
            }

            @Override
            public void onAdNoFound(AdBase ad) {
            }

            @Override
            public void onAdError(AdBase ad, String unitId, Exception e) {
            }

            @Override
            public void onAdClosed(AdBase ad) {
                super.onAdClosed(ad);

                if ("video".equals(ad.type)) {
                }
            }
        });

        /**
         * Set Offer listener for Task mechanism
         */
        SDKAgent.setTaskActivedListener(new TaskActiveListener() {
            @Override
            public void onReward(Context context, int gold) {
                gift = true;
                // The gold amount is turned into text by string concatenation, so a reward of 150
                // reaches GameData.OfferCallback as "150".
                UnityPlayer.UnitySendMessage("GameData", "OfferCallback", gold + "");
            }
        });

        /**
         * Init SDKAgent after all listener initiated.
         */
        SDKAgent.onCreate(this);

        /**
         * When all ready, show interstitia Ad means you want to show Ad first when page loading
         */
        SDKAgent.showInterstitial("home");

        /*BILLING*/
        GameGooglePlayBillingUtil.getInstance().init(_activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY", "",
                new GameGooglePlayBillingUtil.PurchaseFinishedListener() {
                    @Override
                    public void paySuccess(String strProductId, String status, String developerPayload, String time, String billingDetail) {
                        // Only the product id is passed on, through callUnityFunc to
                        // GameData.paycallback; status, payload, time and details are dropped.
                        callUnityFunc(strProductId);
                    }

                    @Override
                    public void payRestore(String strProductId, String status, String developerPayload, String time, String billingDetail) {

                    }
                });
    }
    /**
     * 检查Playservice可用性
     */
    public static boolean checkPlayServices() {
        // Only ConnectionResult.SUCCESS counts as available; any other status, such as missing or
        // outdated Play services, yields false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_activity);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public void PayGoogle(String shopid) {

        // The purchase result comes back later through onActivityResult, which hands it to the
        // billing helper and then to the listener registered in onCreate.
        GameGooglePlayBillingUtil.getInstance().callLaunchPurchaseFlow(shopid);
    }

    public static boolean getfacebooktype() {
        // Returns true when no "facebook" task is offered and false when one is, storing the same
        // value in facebookb.
        if (SDKAgent.hasTask("facebook")) {
            facebookb = false;
        } else {
            facebookb = true;
        }
        return facebookb;
    }

    /**
     * 检查Playservice的可用性，可用时返回true
     */
    public boolean checkBillEnvironment() {

        return checkPlayServices();//Google Play是否已安装
    }


    public void showSuccessAdBegin() {
        // Begin and end differ only in the second argument, 1 versus 2; both use the "pause"
        // placement.
        SDKAgent.showInterstitial(true, 1, "pause");
    }

    public void showSuccessAdEnd() {
        SDKAgent.showInterstitial(true, 2, "pause");
    }


    public void hideBannerAD() {
        SDKAgent.hideBanner(_activity);
    }

    public void showBannerAD() {
        SDKAgent.showBanner(_activity, Gravity.BOTTOM);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle event is forwarded to SDKAgent after the superclass has handled it.
        SDKAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // SDKAgent is told before super.onDestroy, the reverse of the order used in onResume and
        // onPause.
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }

    public void playVideoGift() {
        SDKAgent.showInterstitialGift("main");
    }

    public boolean canPlayVideoGift() {
        return SDKAgent.hasInterstitialGift("main");
    }

    public void IsHaveVideo(String _content) {
        // Replies through GameData.IsHaveVideoCallBack by echoing _content when a "main" video is
        // ready and "false" otherwise, so callers should pass a token other than "false" to tell
        // the two cases apart.
        if (canPlayVideo()) {
            UnityPlayer.UnitySendMessage("GameData", "IsHaveVideoCallBack", _content);
        } else {
            UnityPlayer.UnitySendMessage("GameData", "IsHaveVideoCallBack", "false");
        }
    }

    public void PlayVideo() {
        // When no "main" video is loaded, nothing is shown and no message is sent.
        if (canPlayVideo()) {
            SDKAgent.showVideo("main");
            UnityPlayer.UnitySendMessage("GameData", "PlayVideoCallBack", "false");
        }
    }

    public boolean canPlayVideo() {
        return SDKAgent.hasVideo("main");
    }

    public void playRewardVideo() {
        if (canPlayVideo()) {
            SDKAgent.showVideo("main");
            UnityPlayer.UnitySendMessage("GameData", "PlayVideoSuspendCallback", "false");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent is only logged; it is still passed to the billing helper and the
        // superclass.
        if (data == null) {
            Log.d("onActivityResult", "requestCode =  " + requestCode + "   ,resultCode=" + resultCode);
        }

        // The billing helper sees every activity result before the superclass does.
        GameGooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按下返回键
     */
    @Override
    public void onBackPressed() {
        // The SDK shows the exit prompt. Confirming runs SDKAgent.exit and then notifies
        // GameData.appquit, while declining does nothing; the default back handling is never
        // invoked.
        SDKAgent.showExit(this, new ExitListener() {
            @Override
            public void onExit() {
                SDKAgent.exit(MainActivity.this);
                UnityPlayer.UnitySendMessage("GameData", "appquit", "");
            }

            @Override
            public void onNo() {
            }
        });
    }

    public void comment() {
        // Starting the activity is posted to the UI thread, so this method may be called from a
        // non-UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent gotoMarket = new Intent();
                gotoMarket.setAction(Intent.ACTION_VIEW);
                // Builds a market: URI from this app's own package name, so the store opens on its
                // listing.
                gotoMarket.setData(Uri.parse("market://details?id=" + _activity.getPackageName()));
                _activity.startActivity(gotoMarket);
            }
        });
    }

    public void ShowAdInterstitial(String page) {
        SDKAgent.showInterstitial(page);
    }


    public void showOptAD(String xText, String yText, String widthText, String heightText) {
        // Every argument arrives as a decimal string; a non-numeric value throws
        // NumberFormatException.
        int x = Integer.parseInt(xText);
        int y = Integer.parseInt(yText);
        int w = Integer.parseInt(widthText);
        int h = Integer.parseInt(heightText);
        SDKAgent.hasIcon();
        // Uses the parsed width and height, x shifted 20 to the left (300 becomes 280) and a fixed
        // vertical position of 100.
        SDKAgent.showIcon(_activity, w, h, x - 20, 100, new IconClickListener() {
            @Override
            public void onIconClick() {
            }
        });
    }

    public void hideOptAD() {
        SDKAgent.hideIcon(_activity);
    }

    public void HasMore() {
        // Sends "true" or "false" to Canvas.ShowOrCloseMore to match SDKAgent.hasMore.
        if (SDKAgent.hasMore()) {
            UnityPlayer.UnitySendMessage("Canvas", "ShowOrCloseMore", "true");
        } else {
            UnityPlayer.UnitySendMessage("Canvas", "ShowOrCloseMore", "false");
        }
    }

    public void More() {
        SDKAgent.showMore();
    }

    public void showOffer() {
        // show offer
        SDKAgent.showOffer(1);
    }

    public void showfacebook() {
        // When the task exists it is clicked with -1, the flag is cleared and
        // GameData.FaceBookCallBack is notified; otherwise only the flag is set to true.
        if (SDKAgent.hasTask("facebook")) {
            SDKAgent.clickTask("facebook", -1);
            facebookb = false;
            UnityPlayer.UnitySendMessage("GameData", "FaceBookCallBack", "str");
        } else {
            facebookb = true;
        }

    }

    public void share() {

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain-text share intent wrapped in a chooser titled with the activity title.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I would like to share this with you...");
                _activity.startActivity(Intent.createChooser(sendIntent, _activity.getTitle()));

                // The callback is sent as soon as the chooser starts, not when the user finishes
                // sharing.
                UnityPlayer.UnitySendMessage("GameData", "ShareCallBack", "false");

            }
        });
    }

    /**
     * 某广告 NATIVE 是否可用
     *
     * @return true if a native ad is available for "main"
     */
    public boolean isNativeLoaded() {
        // Asks for a native ad of kind 1 on the "main" placement, the same query that showNativeAd
        // uses.
        return SDKAgent.hasNative(1, "main");
    }

    public void IsNativeShow() {
        // The result is reported as the text "true" or "false".
        if (isNativeLoaded())
            UnityPlayer.UnitySendMessage("GameData", "IsNativeCallBack", "true");
        else
            UnityPlayer.UnitySendMessage("GameData", "IsNativeCallBack", "false");
    }

    /**
     * 显示 Native Ad
     */
    public void showNativeAd() {

        DisplayMetrics dis = _activity.getResources().getDisplayMetrics();  //let's get the width of Screen.

        int widthPixels = dis.widthPixels;  //Find width

        int heightPixels = dis.heightPixels; //Find height

        // Sizes are fractions of the screen: on 1080x1920 this gives h = 800, w = 360 and top y =
        // 400, all truncated to int.
        float h = heightPixels * (5f / 12f);         //Screen Height Calculation
        float w = widthPixels * (1f / 3f);          //Screen Width Calculation
        float y = heightPixels * (5f / 24f);         //Screen Location (Top)
        // The banner is shown as a fallback when no native ad is loaded and hidden when one is,
        // before showNative is called either way.
        if (!SDKAgent.hasNative(1, "main")) showBannerAD();
        else hideBannerAD();
        SDKAgent.showNative(_activity, (int) w, (int) h, -1, (int) y, "main");
    }

    public void showNativeAdForLoading() {
        DisplayMetrics dis = _activity.getResources().getDisplayMetrics();  //let's get the height of Screen.
        int heightPixels = dis.heightPixels; //Find height
        // On a 1920-pixel-high screen h is 1000, so the top is 920 and the native ad fills the
        // lower 25/48 of the screen, starting at x 0 with width -1.
        float h = heightPixels * 25f / 48f;         //Screen Height Calculation
        if (!SDKAgent.hasNative(1, "main")) showBannerAD();
        else hideBannerAD();
        SDKAgent.showNative(_activity, -1, (int) h, 0, heightPixels - (int) h, "main");
    }

    /**
     * 显示 Native Ad
     */
    public void showNativeAdWithRect(int x, int y, int w, int h, int isShowBgColor) {
        // Passes the width, height and top; the horizontal position is sent as -1, as in
        // showNativeAd.
        SDKAgent.showNative(_activity, w, h, -1, y, "main");
    }

    /**
     * 隐藏Native Ad
     */
    public void hideNativeAd() {
        SDKAgent.hideNative(_activity);
    }

    public int GetBannerHeight() {
        int bannerHeight = 50;

        DisplayMetrics dis = _activity.getResources().getDisplayMetrics();  //let's get the width of Screen.
        int widthPixels = dis.widthPixels;  //Find width
        float density = dis.density;//Find the density
        // Converts pixels to dp. For example, 1080 px at density 3.0 gives 360 dp and a height of
        // 50.
        int widthDp = (int) (widthPixels / density);
        if (widthDp < 320) {
            bannerHeight = 50;

        } else if (widthDp >= 320 && widthDp < 468) {

            bannerHeight = 50;

        } else if (widthDp >= 468 && widthDp < 728) {

            // Widths from 468 to 727 dp give 75 and 728 or more give 90; anything narrower keeps
            // 50.
            bannerHeight = 75;
        } else if (widthDp >= 728) {
            bannerHeight = 90;
        }
        return bannerHeight;
    }

    public String ShowDialog(final String _title, final String _content) {

        // The dialog is built on the UI thread. The fixed string is returned at once, before the
        // dialog appears and whatever the user chooses.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The "Down" button has a null listener, so pressing it only dismisses the dialog.
                builder.setTitle(_title).setMessage(_content).setPositiveButton("Down", null);
                builder.show();
            }
        });

        return "Java return";
    }


    public void ShowToast(final String mStr2Show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mStr2Show, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void SetVibrator() {
        Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times in milliseconds: wait 200, vibrate 2000, pause
        // 2000, vibrate 200, pause 200, vibrate 200. A repeat index of -1 plays it once.
        mVibrator.vibrate(new long[]{200, 2000, 2000, 200, 200, 200}, -1);

    }

    public void callUnityFunc(String _content) {
        UnityPlayer.UnitySendMessage("GameData", "paycallback", _content);
    }

    public void callUnityIsNative(String _content) {
        UnityPlayer.UnitySendMessage("GameData", "paycallback", _content);
    }
    /////////////////////////////////////////////////////////////////////////////////
    public void GetCapturePathe() {
        // Sends the DCIM/Camera directory path to GameData.PicturePath, creating the directory
        // first.
        UnityPlayer.UnitySendMessage("GameData", "PicturePath", getCaptureImgPath());
    }

    public static String getCaptureImgPath() {
        // The path ends with a slash so a file name can be appended. mkdirs returns false when the
        // directory already exists, and that result is ignored.
        final String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/Camera/";
        File streamdir = new File(sdcardPath);
        streamdir.mkdirs();
        return sdcardPath;
    }

    public void flushCameraEnviroment(final String fullFilePath) {
        // Asks the media scanner to index the saved file so it appears in the gallery. The scan
        // runs asynchronously, and the callback below is sent without waiting for it.
        MediaScannerConnection.scanFile(_activity, new String[]
                {fullFilePath}, null, null);
        UnityPlayer.UnitySendMessage("GameData", "SyncPhotoCallback", "");

    }
}
