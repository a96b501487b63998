package Y;

/** Stand-in for Play Billing's BillingResult: {@code a} the response code, {@code b} the debug message. */
public class i_2 {
    public final int a;
    public final String b;

    public i_2(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
