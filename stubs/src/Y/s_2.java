package Y;

/** Stand-in for Play Billing's QueryProductDetailsParams.Product: id and type. */
public class s_2 {
    public final String a;
    public final String b;

    public s_2(r_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
    }
}
