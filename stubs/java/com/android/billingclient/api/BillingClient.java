// Stand-in for Google Play Billing (only what MyBilling calls). There is no store here: a purchase
// is never paid, unless a test calls acceptNextPurchase() first. What was bought is kept on the
// device, in the stand-in's own SharedPreferences.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_DISCONNECTED = -1;

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static boolean acceptNext;
    private final SharedPreferences store;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    /** For tests only: the next purchase is paid. */
    public static synchronized void acceptNextPurchase() {
        acceptNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // The setup callback runs before startConnection returns and always with OK; Google Play
        // Billing reports setup asynchronously and can report failure.
        stateListener.onBillingSetupFinished(OK);
    }

    public void endConnection() {
        connected = false;
    }

    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : store.getStringSet("owned", Collections.emptySet())) purchases.add(new Purchase(sku));
        return purchases;
    }

    /** Answers at once; a paid purchase also goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, String sku) {
        // The activity argument is ignored here, where Google Play Billing shows its purchase
        // screen over it.
        if (!connected) return SERVICE_DISCONNECTED;
        synchronized (BillingClient.class) {
            if (!acceptNext) return USER_CANCELED;
            acceptNext = false;
        }
        Set<String> owned = new HashSet<>(store.getStringSet("owned", Collections.emptySet()));
        owned.add(sku);
        store.edit().putStringSet("owned", owned).apply();
        listener.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(sku)));
        return OK;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
