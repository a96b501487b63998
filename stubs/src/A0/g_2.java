package A0;

/** Stand-in for a Play Billing parameter object that holds one setting (pending purchases, replacement mode). */
public class g_2 {
    public final int a;

    public g_2(int a) {
        this.a = a;
    }
}
