package Y;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for Play Billing's BillingClient implementation (the library is not served): it talks
 * to the {@link PlayStore} stand-in, and every result arrives on the main thread.
 */
public class d_2 extends c_2 {
    /** Guards {@link #b}. */
    public final Object a = new Object();
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int b;

    private final o_2 purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "billing");
        thread.setDaemon(true);
        return thread;
    });
    private e_2 stateListener;

    d_2(o_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        PlayStore.bind(this);
    }

    @Override
    public boolean d() {
        synchronized (a) {
            return b == 2;
        }
    }

    @Override
    public void g(e_2 listener) {
        synchronized (a) {
            if (b == 3) {
                mainHandler.post(() -> listener.onBillingSetupFinished(
                        new i_2(5, "Client was already closed and can't be reused.")));
                return;
            }
            stateListener = listener;
            b = 1;
        }
        mainHandler.post(() -> {
            synchronized (a) {
                if (b != 1) {
                    return;
                }
                b = 2;
            }
            listener.onBillingSetupFinished(new i_2(0, ""));
        });
    }

    /** The Play Store dropped the service connection. */
    public void disconnected() {
        e_2 listener;
        synchronized (a) {
            if (b != 2) {
                return;
            }
            b = 0;
            listener = stateListener;
        }
        mainHandler.post(listener::onBillingServiceDisconnected);
    }

    @Override
    public void c() {
        synchronized (a) {
            b = 3;
        }
        executor.shutdown();
    }

    @Override
    public i_2 e(Activity activity, g_2 params) {
        if (!d()) {
            return M_2.k;
        }
        String productId = ((f_2) params.d.get(0)).a.c;
        List<Purchase> bought = new ArrayList<>();
        i_2 outcome = PlayStore.flow(productId, bought);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, bought.isEmpty() ? null : bought));
        return new i_2(0, "");
    }

    @Override
    public void a(B0.b_2 params, a_2 listener) {
        i_2 result = d() ? PlayStore.acknowledge(params.a) : M_2.k;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    @Override
    public void b(j_2 params, k_2 listener) {
        i_2 result = d() ? PlayStore.consume(params.b) : M_2.k;
        mainHandler.post(() -> listener.onConsumeResponse(result, params.b));
    }

    @Override
    public void f(o0.k_2 params, q_2 listener) {
        List<n_2> details = new ArrayList<>();
        i_2 result = M_2.k;
        if (d()) {
            result = new i_2(0, "");
            for (Object product : params.a_3) {
                n_2 found = PlayStore.product(((s_2) product).a);
                if (found != null) {
                    details.add(found);
                }
            }
        }
        i_2 answer = result;
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, details));
    }

    /**
     * Runs the callable on the executor, and the timeout runnable on the handler when it has not
     * finished in time; null when it can't be submitted.
     */
    public static Future<?> h(Callable<?> callable, long timeout, Runnable onTimeout, Handler handler,
                              ExecutorService executor) {
        Future<?> future;
        try {
            future = executor.submit(callable);
        } catch (RuntimeException e) {
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                onTimeout.run();
            }
        }, timeout);
        return future;
    }

    /** The handler results arrive on. */
    public Handler u() {
        return mainHandler;
    }

    /** The executor background calls run on. */
    public ExecutorService l() {
        return executor;
    }

    /** The result for a call that can't run now. */
    public i_2 i() {
        synchronized (a) {
            return b == 0 || b == 3 ? M_2.k : new i_2(6, "An internal error occurred.");
        }
    }

    /** Logs a failed call. */
    public void w(int reason, int call, i_2 result) {
        Log.w("BillingClient", "call " + call + " failed (" + reason + "): " + result.a + " " + result.b);
    }
}
