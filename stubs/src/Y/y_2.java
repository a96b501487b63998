package Y;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.Callable;

/** Stand-in for Play Billing's in-app purchases query, run on the client's executor. */
public class y_2 implements Callable<Object> {
    private final d_2 client;
    private final p_2 listener;

    public y_2(d_2 client, p_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Object call() {
        List<Purchase> owned = PlayStore.owned();
        client.u().post(() -> listener.onQueryPurchasesResponse(new i_2(0, ""), owned));
        return null;
    }
}
