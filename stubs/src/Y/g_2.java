package Y;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

/** Stand-in for Play Billing's BillingFlowParams: the products are {@code d}. */
public class g_2 {
    public boolean a;
    public String b;
    public A0.g_2 c;
    public zzco d;
    public ArrayList e;
}
