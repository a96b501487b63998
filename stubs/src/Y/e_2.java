package Y;

/** Stand-in for Play Billing's BillingClientStateListener. */
public interface e_2 {
    void onBillingSetupFinished(i_2 billingResult);

    void onBillingServiceDisconnected();
}
