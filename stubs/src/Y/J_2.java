package Y;

import com.google.android.gms.internal.play_billing.zzbe;

import java.util.function.Consumer;

/** Stand-in for Play Billing's check of each product of a billing flow. */
public class J_2 implements Consumer<f_2> {
    @Override
    public void accept(f_2 params) {
        zzbe.zzc(params, "ProductDetailsParams cannot be null.");
    }
}
