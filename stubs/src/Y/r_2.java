package Y;

/** Stand-in for Play Billing's QueryProductDetailsParams.Product builder: id and type. */
public class r_2 {
    public String a;
    public String b;
}
