package Y;

import android.app.Activity;

/** Stand-in for Play Billing's BillingClient. */
public abstract class c_2 {
    /** isReady. */
    public abstract boolean d();

    /** startConnection. */
    public abstract void g(e_2 listener);

    /** endConnection. */
    public abstract void c();

    /** launchBillingFlow. */
    public abstract i_2 e(Activity activity, g_2 params);

    /** acknowledgePurchase. */
    public abstract void a(B0.b_2 params, a_2 listener);

    /** consumeAsync. */
    public abstract void b(j_2 params, k_2 listener);

    /** queryProductDetailsAsync. */
    public abstract void f(o0.k_2 params, q_2 listener);
}
