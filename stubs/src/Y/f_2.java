package Y;

/** Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams. */
public class f_2 {
    public final n_2 a;
    public final String b;

    public f_2(O.b_2 builder) {
        this.a = (n_2) builder.a;
        this.b = (String) builder.b;
    }
}
