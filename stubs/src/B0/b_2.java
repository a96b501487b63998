package B0;

/** Stand-in for Play Billing's AcknowledgePurchaseParams: {@code a} is the purchase token. */
public class b_2 {
    public String a;
}
