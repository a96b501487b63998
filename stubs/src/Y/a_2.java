package Y;

/** Stand-in for Play Billing's AcknowledgePurchaseResponseListener. */
public interface a_2 {
    void onAcknowledgePurchaseResponse(i_2 billingResult);
}
