package Y;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for Play Billing's PurchasesUpdatedListener. */
public interface o_2 {
    void onPurchasesUpdated(i_2 billingResult, List<Purchase> purchases);
}
