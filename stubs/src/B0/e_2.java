package B0;

/** Stand-in for Play Billing's QueryProductDetailsParams builder: {@code a} is the product list. */
public class e_2 {
    public Object a;
}
