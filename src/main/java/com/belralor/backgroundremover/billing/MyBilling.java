/*
 * Wraps a BillingClient for the single remove-ads product. onCreate must run before
 * purchaseRemoveAds, since it builds the client; on connection it checks existing purchases and
 * marks the app pro if remove_ads is among them. Both a finished purchase flow and a launch that
 * fails end in onPurchasesUpdated, which sets pro and tells the optional listener.
 */
package com.belralor.backgroundremover.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.callback.PurchaseCallback;

import java.util.List;

/**
 * The "remove ads" purchase: connects to the store, restores a bought one, and makes the app pro
 * when a purchase finishes.
 */
public class MyBilling implements BillingClient.PurchasesUpdatedListener {

    public static final String REMOVE_ADS = "remove_ads";
    private static MyBilling instance;
    private Context context;
    private BillingClient billingClient;
    private PurchaseCallback listener;

    /**
     * There is one shared instance, but each call swaps in the caller's application context, so no
     * activity is kept alive by it.
     */
    public static synchronized MyBilling getInstance(Context context) {
        if (instance == null) instance = new MyBilling();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setListener(PurchaseCallback listener) {
        this.listener = listener;
    }

    public void onCreate() {
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Restores pro from a purchase the store already reports, with no new flow.
                if (responseCode == BillingClient.OK && isRemoveAds(billingClient.queryPurchases())) {
                    GreenScreenApp.getInstance().setPro(true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void purchaseRemoveAds(Activity activity) {
        // Any result other than OK goes to onPurchasesUpdated with no purchases, so the listener
        // hears purchaseFinish(false) at once.
        int responseCode = billingClient.launchBillingFlow(activity, REMOVE_ADS);
        if (responseCode != BillingClient.OK) onPurchasesUpdated(responseCode, null);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Pro is only ever set here, never cleared, so a cancelled flow leaves an earlier purchase
        // in force.
        boolean bought = responseCode == BillingClient.OK && isRemoveAds(purchases);
        if (bought) GreenScreenApp.getInstance().setPro(true);
        if (listener != null) listener.purchaseFinish(bought);
    }

    public void onDestroy() {
        if (billingClient != null) billingClient.endConnection();
        // Cleared, so a later purchase needs onCreate to build a fresh client.
        billingClient = null;
    }

    private static boolean isRemoveAds(List<Purchase> purchases) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (REMOVE_ADS.equals(purchase.getSku())) return true;
        }
        return false;
    }
}
