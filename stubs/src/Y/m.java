package Y;

/** Stand-in for Play Billing's one-time purchase offer: formatted price, micros, currency, offer token. */
public class m {
    public final String a;
    public final long b;
    public final String c;
    public final String d;

    public m(String a, long b, String c, String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
