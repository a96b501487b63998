package Y;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for Play Billing's PurchasesResponseListener. */
public interface p_2 {
    void onQueryPurchasesResponse(i_2 billingResult, List<Purchase> purchases);
}
