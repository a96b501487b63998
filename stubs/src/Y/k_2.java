package Y;

/** Stand-in for Play Billing's ConsumeResponseListener. */
public interface k_2 {
    void onConsumeResponse(i_2 billingResult, String purchaseToken);
}
