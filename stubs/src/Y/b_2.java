package Y;

import android.content.Context;

/** Stand-in for Play Billing's BillingClient.Builder. */
public class b_2 {
    public o_2 c;
    public A0.g_2 a;

    public b_2(Context context) {
    }

    /** Builds the client. */
    public c_2 a() {
        return new d_2(c);
    }
}
