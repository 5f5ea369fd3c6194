/*
 * Robolectric tests that drive MainActivity in-process and check its effects through the logs the
 * stubs write: ad SDK calls under "SDKAgent", messages to the game under "Unity", and billing
 * drops under "GameGooglePlayBilling". Each test starts from a freshly set-up activity with the
 * log cleared, so only what the test itself triggers is compared. Ad readiness is set per test
 * through the "sdkagent.fill" property and cleared after each test. Expected strings are exact and
 * newline-terminated, so any added, missing or reordered call fails.
 */
package com.sellevio.virtualcat.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;
import com.android.vending.billing.IInAppBillingService;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing after setup drops the start-up lifecycle lines, so each test sees only its own
        // calls.
        ShadowLog.clear();
    }

    @After
    public void clearFill() {
        // System properties outlive a test in the same JVM, so a fill left set would make ads
        // ready in the next test.
        System.clearProperty("sdkagent.fill");
    }

    /**
     * Uses the SDKAgent stub's format: comma-separated names, where "=n" gives a task's gold.
     */
    private static void fill(String ready) {
        System.setProperty("sdkagent.fill", ready);
    }

    /** What was logged under the tag since the start or the last clear, a line each. */
    private static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        // Two messages "a" and "b" give "a\nb\n", and no messages give an empty string, which the
        // tests use to assert silence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.append(item.msg).append('\n');
        return lines.toString();
    }

    @Test
    public void startShowsUnityViewAndStartsAdSdkAndLifecycle() {
        assertTrue(activity.getUnityPlayer() instanceof CUnityPlayer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getUnityPlayer(), content.getChildAt(0));
        // A second activity runs its whole lifecycle after the clear, so the expected lines are
        // all its own, with showInterstitial(home) sent during start-up before onResume.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals("onCreate\nshowInterstitial(home)\nonResume\nonPause\nonDestroy\n", log("SDKAgent"));
    }

    @Test
    public void readyTaskPaysGiftToUnity() {
        // A facebook task paying 50 gold is ready, and while it is, getfacebooktype reports false.
        fill("facebook=50");
        assertFalse(MainActivity.getfacebooktype());
        MainActivity.gift = false;
        activity.showfacebook();
        activity.showOffer();
        assertTrue(MainActivity.gift);
        // The 50 gold reaches the game as OfferCallback(50) before FaceBookCallBack, and showOffer
        // itself sends nothing to the game.
        assertEquals("GameData.OfferCallback(50)\nGameData.FaceBookCallBack(str)\n", log("Unity"));
        assertEquals("clickTask(facebook, -1)\nshowOffer(1)\n", log("SDKAgent"));
        // Once the fill is cleared no facebook task is left, getfacebooktype turns true, and
        // showfacebook sends nothing more to the game.
        clearFill();
        ShadowLog.clear();
        assertTrue(MainActivity.getfacebooktype());
        assertTrue(MainActivity.facebookb);
        activity.showfacebook();
        assertEquals("", log("Unity"));
    }

    @Test
    public void payGoogleWithoutPlayStoreBuysNothing() {
        activity.PayGoogle("cat_food");
        // With no billing service bound, PayGoogle starts no buy flow.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // A cancelled result still carries the billing request code; it is logged under
        // "onActivityResult" but gives the game nothing.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertTrue(log("onActivityResult").contains("requestCode =  10001"));
        assertEquals("", log("Unity"));
        assertFalse(activity.checkBillEnvironment());
    }

    @Test
    public void storePurchaseWithUnverifiedSignatureIsRefused() {
        // The fake store's getBuyIntent returns a real PendingIntent, and its getPurchases lists
        // one owned purchase whose signature does not verify against the app's key; neither Bundle
        // sets RESPONSE_CODE, so both read as success.
        final ArrayList<String> owned = new ArrayList<>(Arrays.asList("{\"productId\":\"cat_food\"}"));
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                return buy;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle purchases = new Bundle();
                purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("AAAA")));
                return purchases;
            }
        };
        // The activity is rebuilt after this registration so that its billing bind reaches the
        // fake store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.PayGoogle("cat_food");
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The answer repeats the owned purchase's JSON and signature.
        Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", owned.get(0)).putExtra("INAPP_DATA_SIGNATURE", "AAAA");
        activity.onActivityResult(10001, Activity.RESULT_OK, answer);
        String dropped = "purchase dropped: " + owned.get(0) + "\n";
        // Two drops are expected: one for the purchase restored at bind time and one for the
        // bought purchase; neither reaches Unity.
        assertEquals(dropped + dropped, log("GameGooglePlayBilling"));
        assertEquals("", log("Unity"));
    }

    @Test
    public void interstitialsAndBanner() {
        activity.ShowAdInterstitial("level");
        activity.showSuccessAdBegin();
        activity.showSuccessAdEnd();
        activity.showBannerAD();
        activity.hideBannerAD();
        // showSuccessAdBegin and showSuccessAdEnd differ only in the index, 1 and 2, and the
        // banner is shown with gravity 80.
        assertEquals("showInterstitial(level)\nshowInterstitial(true, 1, pause)\nshowInterstitial(true, 2, pause)\n"
                + "showBanner(80)\nhideBanner\n", log("SDKAgent"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void bannerHeightOnWideScreen() {
        // At 800dp wide the expected banner height is 90, against 50 at 360dp in
        // nativeAdsSizedToScreen.
        assertEquals(90, activity.GetBannerHeight());
    }

    @Test
    public void videoAndGiftOnlyWhenReady() {
        activity.IsHaveVideo("level1");
        activity.PlayVideo();
        activity.playRewardVideo();
        // With nothing filled, only IsHaveVideo answers (false); the play calls reach neither the
        // SDK nor the game.
        assertFalse(activity.canPlayVideoGift());
        assertEquals("GameData.IsHaveVideoCallBack(false)\n", log("Unity"));
        ShadowLog.clear();
        fill("video,gift");
        activity.IsHaveVideo("level1");
        activity.PlayVideo();
        activity.playRewardVideo();
        assertTrue(activity.canPlayVideoGift());
        activity.playVideoGift();
        // With video and gift filled, IsHaveVideo echoes the page name instead of true, and
        // PlayVideo and playRewardVideo each show a "main" video while reporting false to the
        // game.
        assertEquals("GameData.IsHaveVideoCallBack(level1)\nGameData.PlayVideoCallBack(false)\n"
                + "GameData.PlayVideoSuspendCallback(false)\n", log("Unity"));
        assertEquals("showVideo(main)\nshowVideo(main)\nshowInterstitialGift(main)\n", log("SDKAgent"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void nativeAdsSizedToScreen() {
        assertEquals(50, activity.GetBannerHeight());
        activity.IsNativeShow();
        activity.showNativeAd();
        fill("native");
        activity.IsNativeShow();
        activity.showNativeAd();
        activity.showNativeAdForLoading();
        activity.showNativeAdWithRect(10, 20, 300, 400, 1);
        activity.hideNativeAd();
        // Only IsNativeShow answers the game, false before the fill and true after.
        assertEquals("GameData.IsNativeCallBack(false)\nGameData.IsNativeCallBack(true)\n", log("Unity"));
        // The rect call's (10, 20, 300, 400, 1) arrives as width 300, height 400, x -1, y 20, so
        // the given x is not passed on; at 360dp the plain native is 360 by 800 at y 400.
        assertEquals("showBanner(80)\nshowNative(360, 800, -1, 400, main)\nhideBanner\nshowNative(360, 800, -1, 400, main)\n"
                + "hideBanner\nshowNative(-1, 1000, 0, 920, main)\nshowNative(300, 400, -1, 20, main)\nhideNative\n", log("SDKAgent"));
    }

    @Test
    public void iconAdPlacedLeftOfX() {
        activity.showOptAD("300", "0", "80", "80");
        activity.hideOptAD();
        // The strings "300", "0", "80", "80" become an 80 by 80 icon at x 280, y 100.
        assertEquals("showIcon(80, 80, 280, 100)\nhideIcon\n", log("SDKAgent"));
        // A non-numeric argument throws NumberFormatException to the caller instead of being
        // skipped.
        assertThrows(NumberFormatException.class, () -> activity.showOptAD("x", "0", "80", "80"));
    }

    @Test
    public void moreGames() {
        activity.HasMore();
        fill("more");
        activity.HasMore();
        activity.More();
        // Each HasMore call passes its readiness to the game; More after the fill opens the SDK
        // page once.
        assertEquals("Canvas.ShowOrCloseMore(false)\nCanvas.ShowOrCloseMore(true)\n", log("Unity"));
        assertEquals("showMore\n", log("SDKAgent"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs work posted by the click before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Only the positive button finishes the activity, and only it sends appquit to the game.
        assertTrue(activity.isFinishing());
        assertEquals("GameData.appquit()\n", log("Unity"));
    }

    @Test
    public void commentOpensStorePage() {
        activity.comment();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page uses the market scheme with the app's package id.
        assertEquals("market://details?id=com.sellevio.virtualcat.free", market.getDataString());
    }

    @Test
    public void shareOpensChooser() {
        activity.share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The game gets ShareCallBack(false) as soon as the chooser starts.
        assertEquals("GameData.ShareCallBack(false)\n", log("Unity"));
    }

    @Test
    public void dialogAndToast() {
        // The fixed string comes back at once, without waiting for a button.
        assertEquals("Java return", activity.ShowDialog("Hello", "World"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hello", shadowOf(dialog).getTitle().toString());
        assertEquals("World", shadowOf(dialog).getMessage().toString());
        assertEquals("Down", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        activity.ShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibratesPatternOnce() {
        activity.SetVibrator();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Android reads the pattern as off/on durations in milliseconds, and repeat -1 plays it
        // once.
        assertArrayEquals(new long[]{200, 2000, 2000, 200, 200, 200}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void payCallbacksReachUnity() {
        activity.callUnityFunc("cat_food");
        activity.callUnityIsNative("native");
        // Both calls reach the same paycallback, with the argument passed unchanged.
        assertEquals("GameData.paycallback(cat_food)\nGameData.paycallback(native)\n", log("Unity"));
    }

    @Test
    public void photoFolderAndGalleryScan() {
        activity.GetCapturePathe();
        String path = MainActivity.getCaptureImgPath();
        assertTrue(path.endsWith("/DCIM/Camera/"));
        assertTrue(new File(path).isDirectory());
        // The scan of the saved file is recorded by Robolectric, and the game is told
        // SyncPhotoCallback after PicturePath.
        activity.flushCameraEnviroment(path + "cat.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path + "cat.png"));
        assertEquals("GameData.PicturePath(" + path + ")\nGameData.SyncPhotoCallback()\n", log("Unity"));
    }
}
