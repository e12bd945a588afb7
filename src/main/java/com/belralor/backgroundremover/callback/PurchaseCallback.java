/*
 * Callback with one method that reports whether a purchase finished with success or not.
 */
package com.belralor.backgroundremover.callback;

public interface PurchaseCallback {
    void purchaseFinish(boolean success);
}
