package Y;

import com.google.android.gms.internal.play_billing.zzco;

/** Stand-in for Play Billing's answer to a purchases query that timed out. */
public class t_2 implements Runnable {
    private final d_2 client;
    private final p_2 listener;

    public t_2(d_2 client, p_2 listener, int kind) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        i_2 result = new i_2(-3, "Timeout communicating with service.");
        client.w(24, 9, result);
        listener.onQueryPurchasesResponse(result, zzco.zzl());
    }
}
