/*
 * Binds to the Play Store's billing service in init and, once it connects, replays every purchase
 * the account already owns through deliver as a restore. callLaunchPurchaseFlow asks the bound
 * service for a buy intent and starts it under REQUEST_CODE. The host activity must hand its
 * results to onActivityResult, which feeds the returned purchase to deliver as a new buy. deliver
 * verifies the RSA signature with the key given to init, reads four fields from the purchase JSON
 * and calls the listener. The one shared instance holds the activity, key, payload, listener and
 * service, so init must run before any purchase.
 */
package com.sellevio.virtualcat.free;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing, version 3: buys through the Play Store's billing service, whose answer
 * comes back through onActivityResult, and hands on only purchases whose signature verifies.
 */
public class GameGooglePlayBillingUtil {
    /**
     * The tests read dropped purchases under this tag, so renaming it breaks them.
     */
    private static final String TAG = "GameGooglePlayBilling";
    /**
     * Lets onActivityResult ignore the results of other requests; the tests expect 10001.
     */
    private static final int REQUEST_CODE = 10001;
    /**
     * Created eagerly, so every caller shares the fields set by the latest init.
     */
    private static final GameGooglePlayBillingUtil instance = new GameGooglePlayBillingUtil();

    /**
     * Both methods get productId, purchaseState, developerPayload and purchaseTime as strings (an
     * absent key gives an empty string via optString), plus the whole signed JSON.
     */
    public interface PurchaseFinishedListener {
        void paySuccess(String strProductId, String status, String developerPayload, String time, String billingDetail);

        void payRestore(String strProductId, String status, String developerPayload, String time, String billingDetail);
    }

    private Activity activity;
    private String base64PublicKey;
    private String developerPayload;
    private PurchaseFinishedListener listener;
    /**
     * Null until the bind connects and again after a disconnect; while it is null,
     * callLaunchPurchaseFlow refuses to buy.
     */
    private IInAppBillingService service;

    public static GameGooglePlayBillingUtil getInstance() {
        return instance;
    }

    public void init(Activity activity, String base64PublicKey, String developerPayload, PurchaseFinishedListener listener) {
        this.activity = activity;
        this.base64PublicKey = base64PublicKey;
        this.developerPayload = developerPayload;
        this.listener = listener;
        // The intent names the Play Store package; if no such service binds, service stays null
        // and every purchase is refused.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    Log.w(TAG, "billing unavailable");
                    return;
                }
                try {
                    Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
                    // Any non-zero code stops the replay; a Bundle without this key reads as 0, as
                    // in the tests' fake store.
                    if (owned.getInt("RESPONSE_CODE") != 0) {
                        return;
                    }
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The two lists are walked in step, so the i-th signature must belong to the
                    // i-th purchase; each owned item reaches the listener as payRestore.
                    for (int i = 0; i < data.size(); i++) {
                        deliver(data.get(i), signatures.get(i), false);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "owned purchases not read", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void callLaunchPurchaseFlow(String productId) {
        if (service == null) {
            Log.w(TAG, "billing unavailable, no purchase of " + productId);
            return;
        }
        try {
            // The payload from init travels with the purchase and comes back inside its JSON.
            Bundle buy = service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", developerPayload);
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // Both a refusal code and a missing intent end here, with the code logged.
            if (buy.getInt("RESPONSE_CODE") != 0 || pending == null) {
                Log.w(TAG, "purchase of " + productId + " refused: " + buy.getInt("RESPONSE_CODE"));
                return;
            }
            // The Play Store's answer comes back to the activity under REQUEST_CODE and must be
            // forwarded to onActivityResult below.
            activity.startIntentSenderForResult(pending.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.e(TAG, "purchase of " + productId + " failed", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled flows, other request codes and missing data all end without any callback.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // true marks a new buy, so deliver calls paySuccess rather than payRestore.
        deliver(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"), true);
    }

    private void deliver(String json, String signature, boolean bought) {
        JSONObject p;
        try {
            // The signature covers the UTF-8 bytes of the JSON string exactly as received, so it
            // is checked before parsing.
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            check.update(json.getBytes("UTF-8"));
            if (!check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                throw new SignatureException("signature does not verify");
            }
            p = new JSONObject(json);
        } catch (Exception e) {
            Log.w(TAG, "purchase dropped: " + json, e);
            return;
        }
        String productId = p.optString("productId");
        String status = p.optString("purchaseState");
        String payload = p.optString("developerPayload");
        String time = p.optString("purchaseTime");
        if (bought) {
            listener.paySuccess(productId, status, payload, time, json);
        } else {
            listener.payRestore(productId, status, payload, time, json);
        }
    }
}
