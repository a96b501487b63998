package Y;

/** Stand-in for Play Billing's ConsumeParams: {@code b} is the purchase token. */
public class j_2 {
    public String b;
}
