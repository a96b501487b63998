package O;

/** Stand-in for Play Billing's ProductDetailsParams builder: {@code a} the product details, {@code b} the offer token. */
public class b_2 {
    public Object a;
    public Object b;
}
