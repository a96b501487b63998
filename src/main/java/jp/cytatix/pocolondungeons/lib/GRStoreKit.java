/*
 * Keeps the latest purchase and price tables as static string arrays for native code to read, with
 * the enums naming each column. purchaseUpdate rebuilds the purchase table from a store update and
 * then reports to one of two native callbacks, chosen by sQueryPurchasesFlag, which must be set
 * before the update arrives. Every write swaps in a whole new array rather than changing one in
 * place, so a reader holds either the old table or the new one.
 */
package jp.cytatix.pocolondungeons.lib;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Holds what the store told the game (purchases, prices) for native code to read, and reports
 * purchase results to it.
 */
public class GRStoreKit {

    // 購入情報の列
    public enum PurchaseInfo {
        PRODUCT_ID(0),
        PURCHASE_TOKEN(1);

        /**
         * The column index within each row; the number of enum values gives the row width.
         */
        private final int id;

        PurchaseInfo(int id) {
            this.id = id;
        }

        public int getId() { return id; }
    }

    // ストア価格情報の列
    public enum StorePriceInfo {
        PRICE_CURRENCY_CODE(0),
        LOCALIZED_PRICE(1),
        PRICE_AMOUNT_MICROS(2);

        private final int id;

        StorePriceInfo(int id) {
            this.id = id;
        }

        public int getId() { return id; }
    }

    /**
     * Both tables start empty, not null, so a read before any update gets zero rows.
     */
    private static volatile String[][] sPurchaseInfoArray = new String[0][];
    private static volatile String[][] sStorePriceInfoArray = new String[0][];
    /** True while purchase updates answer the start-up query, false while they answer a purchase. */
    private static volatile boolean sQueryPurchasesFlag = false;

    public static native void storeResult(int result);
    public static native void consumeResult(int result);
    public static native void checkUnfinishedPurchaseResult(int result);

    public GRStoreKit() {
    }

    public static void clearPurchaseInfoArray() {
        sPurchaseInfoArray = new String[0][];
    }

    public static String[][] getPurchaseInfoArray() {
        return sPurchaseInfoArray;
    }

    public static void clearStorePriceInfoArray() {
        sStorePriceInfoArray = new String[0][];
    }

    public static void setStorePriceInfoArray(String[][] storePriceInfoArray) {
        // The array is stored as given, without copying.
        sStorePriceInfoArray = storePriceInfoArray;
    }

    public static String[][] getStorePriceInfoArray() {
        return sStorePriceInfoArray;
    }

    public static void setQueryPurchasesFlag(boolean flag) {
        sQueryPurchasesFlag = flag;
    }

    /**
     * Keeps each purchase's product id and token (null is none), then reports 0 to the start-up
     * query or to the purchase that this update answers.
     */
    public void purchaseUpdate(List<Purchase> purchases) {
        // A null list is treated like an empty one: the table becomes zero rows and the result is
        // still reported.
        int count = (purchases == null) ? 0 : purchases.size();
        // Example: two purchases give a 2 by 2 table, where row i holds that purchase's product id
        // in column 0 and its token in column 1.
        String[][] purchaseInfoArray = new String[count][PurchaseInfo.values().length];
        for (int i = 0; i < count; i++) {
            Purchase purchase = purchases.get(i);
            // Only the first element of purchase.a() is kept for each purchase.
            purchaseInfoArray[i][PurchaseInfo.PRODUCT_ID.getId()] = purchase.a().get(0);
            purchaseInfoArray[i][PurchaseInfo.PURCHASE_TOKEN.getId()] = purchase.c.optString("purchaseToken");
        }
        // The table is published only after every row is filled, so readers never see it half
        // built.
        sPurchaseInfoArray = purchaseInfoArray;

        // The flag is read after publishing, so whichever callback runs can already read the new
        // table.
        if (sQueryPurchasesFlag) {
            checkUnfinishedPurchaseResult(0);
        } else {
            storeResult(0);
        }
    }
}
