package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import Y.d_2;
import Y.i_2;
import Y.m;
import Y.n_2;

/**
 * Stand-in for the Play Store's side of billing (it can't be had here). It sells the products of
 * its catalogue: a test's {@link #addProduct} calls, else the system property
 * {@code billing.catalogue} of a run ({@code id:currency:micros,…}). It answers unpaid: a launched
 * flow ends USER_CANCELED, and only a test's own {@link #payNextFlow} makes the next one pay. It
 * owns no purchase until then, or until a test's own {@link #own}.
 */
public final class PlayStore {
    private static final Map<String, n_2> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<d_2> clients = new ArrayList<>();
    private static boolean payNextFlow;
    private static int orders;

    private PlayStore() {
    }

    public static synchronized void addProduct(String id, String currencyCode, long priceMicros) {
        Currency currency = Currency.getInstance(currencyCode);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        String price = format.format(priceMicros / 1_000_000.0);
        catalogue.put(id, new n_2(id, "inapp", new m(price, priceMicros, currencyCode, "offer-" + id)));
    }

    /** The next launched flow ends paid. */
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    /** Gives the person a purchase of the product, as if bought before; returns its token. */
    public static synchronized String own(String productId) {
        return buy(productId).c.optString("purchaseToken");
    }

    /** The service connection drops for every connected client. */
    public static void disconnect() {
        List<d_2> bound;
        synchronized (PlayStore.class) {
            bound = new ArrayList<>(clients);
        }
        for (d_2 client : bound) {
            client.disconnected();
        }
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        clients.clear();
        payNextFlow = false;
    }

    public static synchronized void bind(d_2 client) {
        clients.add(client);
    }

    public static synchronized n_2 product(String id) {
        String spec = System.getProperty("billing.catalogue", "");
        if (catalogue.isEmpty() && !spec.isEmpty()) {
            for (String entry : spec.split(",")) {
                String[] parts = entry.split(":");
                addProduct(parts[0], parts[1], Long.parseLong(parts[2]));
            }
        }
        return catalogue.get(id);
    }

    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned.values());
    }

    /** A billing flow for the product: its outcome, with the purchase added to bought when paid. */
    public static synchronized i_2 flow(String productId, List<Purchase> bought) {
        for (Purchase purchase : owned.values()) {
            if (purchase.a().contains(productId)) {
                return new i_2(7, "Item is already owned.");
            }
        }
        if (!payNextFlow) {
            return new i_2(1, "User canceled.");
        }
        payNextFlow = false;
        bought.add(buy(productId));
        return new i_2(0, "");
    }

    public static synchronized i_2 consume(String token) {
        return owned.remove(token) != null ? new i_2(0, "") : new i_2(8, "Item is not owned.");
    }

    public static synchronized i_2 acknowledge(String token) {
        Purchase purchase = owned.get(token);
        if (purchase == null) {
            return new i_2(8, "Item is not owned.");
        }
        try {
            purchase.c.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new i_2(0, "");
    }

    private static Purchase buy(String productId) {
        orders++;
        String token = "token-" + orders + "-" + productId;
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.0000-" + orders)
                    .put("productId", productId)
                    .put("purchaseToken", token)
                    .put("purchaseState", 0)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("acknowledged", false)
                    .toString());
            owned.put(token, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
