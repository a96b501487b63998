package o0;

import com.google.android.gms.internal.play_billing.zzco;

/** Stand-in for Play Billing's QueryProductDetailsParams: {@code a_3} is the product list. */
public class k_2 {
    public zzco a_3;
}
