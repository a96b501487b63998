/*
 * Connects the Play Billing client to the game's store layer. One lazily created instance is
 * registered as a lifecycle observer, builds its billing client on create and reconnects on
 * resume. Product detail queries fill a map keyed by product id in skusWithProductDetails, and a
 * successful response then triggers queryPurchases. Those results, like the ones from purchase
 * updates, pass through processPurchases into purchaseUpdateEvent. buy reads that map, so product
 * details must have arrived first; it checks the price, builds flow params and posts them on
 * buyEvent, and launchBillingFlow takes them with an Activity. Error paths report a numeric
 * response code to GRStoreKit.
 */
package jp.cytatix.pocolondungeons.lib.billing;

import B0.b_2;

import Y.J_2;
import Y.M_2;
import Y.a_2;
import Y.c_2;
import Y.d_2;
import Y.e_2;
import Y.f_2;
import Y.g_2;
import Y.i_2;
import Y.j_2;
import Y.k_2;
import Y.m;
import Y.n_2;
import Y.p_2;
import Y.q_2;
import Y.r_2;
import Y.s_2;
import Y.t_2;
import Y.y_2;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzbe;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.cytatix.pocolondungeons.MainActivity;
import jp.cytatix.pocolondungeons.lib.GRStoreKit;

import org.json.JSONObject;

/**
 * Implements the listener interfaces itself, so this same object is the callback for connection
 * setup, purchase updates, consume, product details and purchase queries, and all results land in
 * the methods below.
 */
public class BillingClientLifecycle implements LifecycleObserver, Y.o_2, e_2, q_2, p_2, k_2 {

    private static final String TAG = "BillingClientLifecycle";


    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * Single-delivery events: purchaseUpdateEvent carries the list from processPurchases, which
     * may be null, and buyEvent carries the flow params built by buy.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<g_2> buyEvent = new SingleLiveEvent<>();
    /**
     * Raw-typed; holds a Map from product id (field c of each n_2) to that n_2. Each successful
     * details response replaces it whole, and a null list replaces it with an empty map. It stays
     * null until the first post is applied, and postValue applies on the main thread.
     */
    public MutableLiveData skusWithProductDetails = new MutableLiveData();


    private c_2 billingClient;
    private Application app;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Only the first call's Application is kept; later calls return the existing instance whatever
     * argument they pass.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public void onProductDetailsResponse(i_2 billingResult, List<n_2> productDetailsList) {
        // A null result is reported as code 6 after clearing the purchase info, the same shape as
        // the listed error codes below.
        if (billingResult == null) {
            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
            GRStoreKit.clearPurchaseInfoArray();
            GRStoreKit.checkUnfinishedPurchaseResult(6);
            return;
        }

        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;

        switch (responseCode) {
            // For a success with a list, products are keyed by field c, so a duplicate id keeps
            // the last entry. queryPurchases runs only after the new map is posted.
            case 0:
                // ProductDetailsの結果が来ない
                if (productDetailsList == null) {
                    // Posting an empty map rather than leaving the old one means buy's lookup
                    // fails with code 6 instead of using products from an earlier response.
                    skusWithProductDetails.postValue(Collections.emptyMap());
                    Log.e(TAG, "GooglePlayストアのproductDetailsListがnull, クライアントの商品IDリスト(size): " + MainActivity.getClientProductIdList().length);

                    GRStoreKit.clearPurchaseInfoArray();
                    GRStoreKit.checkUnfinishedPurchaseResult(responseCode);
                } else {
                    Map<String, n_2> newMap = new HashMap<>();
                    Log.i(TAG, "GooglePlayストアのproductDetailsList(size): " + productDetailsList.size());
                    for (n_2 productDetails : productDetailsList) {
                        String sku = productDetails.c;
                        newMap.put(sku, productDetails);
                    }

                    // まとめてMapに格納
                    skusWithProductDetails.postValue(newMap);
                    queryPurchases();
                }
                break;
            // Listed codes are logged as errors and unknown codes with wtf. Both paths clear
            // purchase info and pass the code on unchanged.
            case -1:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                GRStoreKit.clearPurchaseInfoArray();
                GRStoreKit.checkUnfinishedPurchaseResult(responseCode);
                break;
            default:
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                GRStoreKit.clearPurchaseInfoArray();
                GRStoreKit.checkUnfinishedPurchaseResult(responseCode);
        }

    }


    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }


    @Override
    public void onBillingSetupFinished(i_2 billingResult) {
        // Only logs the result; no product or purchase query is started from here.
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
    }


    @Override
    public void onConsumeResponse(i_2 billingResult, String purchaseToken) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        Log.d(TAG, "onConsumeResponse responseCode: " + responseCode + " " + debugMessage);
        // Forwards the consume code to GRStoreKit whatever its value; the token argument is not
        // used.
        GRStoreKit.consumeResult(responseCode);
    }


    @Override
    public void onPurchasesUpdated(i_2 billingResult,
                                   List<Purchase> purchasesList) {
        // false marks these purchases as coming from a purchase update. onQueryPurchasesResponse
        // sets true before the same processPurchases path, so GRStoreKit can tell the two sources
        // apart.
        GRStoreKit.setQueryPurchasesFlag(false);
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            GRStoreKit.storeResult(6);
            return;
        }

        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;

        switch (responseCode) {
            case 0:
                // A success with a null list still reaches processPurchases, which posts null. The
                // success path never calls storeResult directly.
                if (purchasesList == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchasesList);
                }
                break;
            // Cancel (1), already owned (7), developer error (5) and unlisted codes differ only in
            // their log text; each goes to storeResult with the original code.
            case 1:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                GRStoreKit.storeResult(responseCode);
                break;
            case 7:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                GRStoreKit.storeResult(responseCode);
                break;
            case 5:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                GRStoreKit.storeResult(responseCode);
                break;
            default:
                Log.i(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
                GRStoreKit.storeResult(responseCode);
        }
    }

    @Override
    public void onQueryPurchasesResponse(i_2 billingResult, List<Purchase> purchasesList) {
        // The result code is not examined. Failure results built in queryPurchases arrive here
        // with an empty list and are posted like real results.
        GRStoreKit.setQueryPurchasesFlag(true);
        processPurchases(purchasesList);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Builds a new client on every create, replacing the field, with this object as listener;
        // it connects only when d() returns false.
        Y.b_2 builder = new Y.b_2(app);
        builder.c = this;
        builder.a = new A0.g_2(4);
        billingClient = builder.a();
        if (!billingClient.d()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.g(this);
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");

        // Covers a resume without a prior create by building the client with the same settings as
        // create.
        if (billingClient == null) {
            Y.b_2 builder = new Y.b_2(this.app);
            builder.c = this;
            builder.a = new A0.g_2(4);
            billingClient = builder.a();
        }

        d_2 billingClientImpl = (d_2) billingClient;
        int resumeState;
        // Reads field b while holding the monitor of field a, so the value written by other
        // threads is seen consistently.
        synchronized(billingClientImpl.a) {
            resumeState = billingClientImpl.b;
        }
        // only a client in state 0 starts a new connection
        if (resumeState != 0) {
            return;
        }

        if (!billingClient.d()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.g(this);
        }
    }



    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Closes only when d() is true. The field keeps the closed client, and a later create
        // builds a fresh one.
        if (billingClient.d()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            billingClient.c();
        }
    }


    /**
     * Logs each purchase's first product id, mapped state and acknowledged flag from its JSON,
     * then posts the list, or null, as received. Nothing here acknowledges or consumes.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null) {
            Log.d(TAG, "processPurchases purchasesList(size): " + purchasesList.size());
            for (Purchase purchase : purchasesList) {
                // a().get(0) requires every purchase to carry at least one product id.
                Log.d(TAG, "sku: " + purchase.a().get(0));
                JSONObject jo = purchase.c;
                // raw state 4 is pending, every other raw state counts as purchased
                int purchaseState = jo.optInt("purchaseState", 1) != 4 ? 1 : 2;
                String state = "";
                /**
                 * int PURCHASED = 1;
                 * int PENDING = 2;
                 */
                switch (purchaseState) {
                    case 1:
                        state = "PURCHASED";
                        break;
                    case 2:
                        state = "PENDING";
                        break;
                    case 0:
                        state = "UNSPECIFIED";
                        break;
                    default:
                        Log.d(TAG, "想定外のPurchaseState: " + purchaseState);
                }
                Log.d(TAG, "state: " + state);

                // A missing acknowledged key is logged as true.
                boolean isAcknowledged = jo.optBoolean("acknowledged", true);
                Log.d(TAG, "acknowledged: " + (isAcknowledged ? "true" : "false"));
            }

        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }

        purchaseUpdateEvent.postValue(purchasesList);
    }


    /**
     * Works directly on the d_2 implementation. Each failure branch calls w with its own first
     * number and then calls onQueryPurchasesResponse itself with an empty list, so a response is
     * delivered whether or not the query starts.
     */
    public void queryPurchases() {
        if (!billingClient.d()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // queries the in-app purchases and reports them through onQueryPurchasesResponse
        d_2 impl = (d_2) billingClient;
        if (!impl.d()) {
            i_2 result = M_2.k;
            impl.w(2, 9, result);
            onQueryPurchasesResponse(result, zzco.zzl());
        } else if (TextUtils.isEmpty("inapp")) {
            zze.zzl("BillingClient", "Please provide a valid product type.");
            i_2 result = M_2.f;
            impl.w(50, 9, result);
            onQueryPurchasesResponse(result, zzco.zzl());
        } else if (d_2.h(new y_2(impl, this), 30000L, new t_2(impl, this, 0), impl.u(),
                impl.l()) == null) {
            i_2 result = impl.i();
            impl.w(25, 9, result);
            onQueryPurchasesResponse(result, zzco.zzl());
        }
    }

    /**
     * The not-ready path reports 6 to GRStoreKit and returns it. Otherwise the code from e is only
     * returned, and later outcomes come through onPurchasesUpdated.
     */
    public int launchBillingFlow(Activity activity, g_2 params) {
        if (!billingClient.d()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            GRStoreKit.storeResult(6);
            return 6;
        }
        i_2 billingResult = billingClient.e(activity, params);
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }


    /**
     * A null token throws before any call. The acknowledge result is only logged and never reaches
     * GRStoreKit.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        b_2 params = new b_2();
        params.a = purchaseToken;
        billingClient.a(params, new a_2() {
            @Override
            public void onAcknowledgePurchaseResponse(i_2 billingResult) {
                int responseCode = billingResult.a;
                String debugMessage = billingResult.b;
                Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);
            }
        });
    }


    /**
     * A null token throws. The outcome arrives in onConsumeResponse because this object is passed
     * as the listener.
     */
    public void consumePurchase(String purchaseToken) {
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        j_2 consumeParams = new j_2();
        consumeParams.b = purchaseToken;
        billingClient.b(consumeParams, this);
    }


    /**
     * When d() is false, the method reports code 0 after clearing purchase info, the same code as
     * the null-list success path in onProductDetailsResponse.
     */
    public void queryProductDetailsInapp(LinkedList<String> clientProductIds) {
        Log.d(TAG, "アプリ側の商品IDリスト(size): " + clientProductIds.size());
        if (!billingClient.d()) {
            Log.e(TAG, "queryProductDetailsInapp: BillingClient is not ready");
            GRStoreKit.clearPurchaseInfoArray();
            GRStoreKit.checkUnfinishedPurchaseResult(0);
            return;
        }

        // クライアントの商品IDリストから新しくProductのリストを作る
        LinkedList<s_2> productList = new LinkedList<>();
        // Every id becomes an "inapp" product. A null id throws, which abandons the whole query.
        for (String productId : clientProductIds) {
            r_2 productBuilder = new r_2();
            productBuilder.a = productId;
            productBuilder.b = "inapp";
            if (productId == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            productList.add(new s_2(productBuilder));
        }

        List<s_2> products = ImmutableList.copyOf(productList);
        B0.e_2 paramsBuilder = new B0.e_2();
        // An empty id list reaches this check and throws.
        if (products == null || products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        // Collects product types other than play_pass_subs. With every entry set to inapp, the set
        // holds one element, so the mixed-type check passes.
        HashSet productTypes = new HashSet<>();
        for (s_2 product : products) {
            if (!"play_pass_subs".equals(product.b)) {
                productTypes.add(product.b);
            }
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        // Stores zzco.zzk's result in paramsBuilder.a and throws in the same step if it is null.
        if ((paramsBuilder.a = zzco.zzk(products)) == null) {
            throw new IllegalArgumentException("Product list must be set to a non empty list.");
        }
        o0.k_2 params = new o0.k_2();
        params.a_3 = (zzco) paramsBuilder.a;
        // Results arrive asynchronously in onProductDetailsResponse.
        billingClient.f(params, this);
    }


    /**
     * priceLevel feeds only the hashed id. assumedPurchaseStorePriceList is the expected whole-yen
     * price, compared only for JPY.
     */
    public void buy(String clientProductId, int priceLevel, int assumedPurchaseStorePriceList) {

        n_2 productDetails;
        if (skusWithProductDetails.getValue() != null) {
            productDetails = ((Map<String, n_2>)skusWithProductDetails.getValue()).get(clientProductId);
        } else {
            productDetails = null;
        }
        // Fails with 6 when no details map has been applied yet or the id is absent from the
        // latest one.
        if (productDetails == null) {
            Log.e(TAG, "Could not find ProductDetails to make purchase.");
            GRStoreKit.storeResult(6);
            return;
        }

        m pricingPhase = productDetails.a();
        String currency = pricingPhase.c;
        long microPrice = pricingPhase.b;

        // ストアの価格情報を保持し、JPYの場合はマスターの価格と照合する
        GRStoreKit.clearStorePriceInfoArray();
        // One row sized to the StorePriceInfo enum, with columns chosen by getId. It is stored
        // before the JPY check, so a price mismatch still leaves the store price in GRStoreKit.
        String storePriceInfoArray[][] = new String[1][GRStoreKit.StorePriceInfo.values().length];
        storePriceInfoArray[0][GRStoreKit.StorePriceInfo.PRICE_CURRENCY_CODE.getId()] = currency;
        storePriceInfoArray[0][GRStoreKit.StorePriceInfo.LOCALIZED_PRICE.getId()] = pricingPhase.a;
        storePriceInfoArray[0][GRStoreKit.StorePriceInfo.PRICE_AMOUNT_MICROS.getId()] = String.valueOf(microPrice);
        GRStoreKit.setStorePriceInfoArray(storePriceInfoArray);
        if (currency.equals("JPY")) {
            // Micros are divided by one million with truncation. For example, 120000000 micros
            // gives 120, and any expected value other than 120 ends with code 1000. Other
            // currencies skip the check.
            int priceJP = (int) (microPrice / 1000000L);
            if (assumedPurchaseStorePriceList != priceJP) {
                Log.e(TAG, "invalid price popolo_master:" + assumedPurchaseStorePriceList + ", google_store:" + priceJP);
                GRStoreKit.storeResult(1000);
                return;
            }
        }

        O.b_2 paramsBuilder = new O.b_2();
        paramsBuilder.a = productDetails;
        if (productDetails.a() != null) {
            // The offer token comes from field d of a() and is set only when non-null.
            String offerToken = productDetails.a().d;
            if (offerToken != null) {
                paramsBuilder.b = offerToken;
            }
        }
        zzbe.zzc((n_2) paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        // The offer-token check runs only when field h is non-null.
        if (((n_2) paramsBuilder.a).h != null) {
            zzbe.zzc((String) paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams for subscriptions.");
        }

        f_2 productDetailsParams = new f_2(paramsBuilder);
        ImmutableList<f_2> of = ImmutableList.of(productDetailsParams);

        ArrayList<f_2> productDetailsParamsList = new ArrayList<>(of);
        String dPurchaseId;
        try {
            // Hashes the four big-endian bytes of priceLevel with SHA-256 and writes 64 lowercase
            // hex digits; for example, priceLevel 1 hashes the bytes 00 00 00 01. The id is null
            // if SHA-256 is unavailable.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(ByteBuffer.allocate(4).putInt(priceLevel).array());
            StringBuilder builder = new StringBuilder();
            int length = bytes.length;
            for (int i = 0; i < length; i++) {
                byte b = bytes[i];
                // The mask maps each byte to 0..255, so every byte prints as exactly two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            dPurchaseId = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "SHA-256: " + e);
            dPurchaseId = null;
        }

        boolean isListEmpty = productDetailsParamsList.isEmpty();
        if (isListEmpty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        productDetailsParamsList.forEach(new J_2());

        g_2 billingFlowParams = new g_2();
        // Field a is true when the first entry's d() is non-empty. isListEmpty is already known to
        // be false here, because an empty list threw above.
        boolean hasFirstDetails = !isListEmpty && !((f_2) productDetailsParamsList.get(0)).a.d().isEmpty();
        billingFlowParams.a = hasFirstDetails;
        billingFlowParams.b = dPurchaseId;
        boolean isEmpty = TextUtils.isEmpty(null);
        boolean isEmpty2 = TextUtils.isEmpty(null);
        boolean hasOldPurchase = (isEmpty && isEmpty2) ? false : true;
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldPurchase && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        billingFlowParams.c = new A0.g_2(3);
        billingFlowParams.e = new ArrayList();
        billingFlowParams.d = zzco.zzk(productDetailsParamsList);
        // Nothing here launches the flow. buyEvent delivers the params once, and launchBillingFlow
        // accepts them together with an Activity.
        buyEvent.postValue(billingFlowParams);
    }



}
