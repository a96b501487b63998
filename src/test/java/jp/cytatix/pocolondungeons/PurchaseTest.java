/*
 * Drives MainActivity's billing bridge against the PlayStore double and checks the GRStoreKit
 * result codes that NativeEngine records. Before each test, catalogue() seeds a two-product store
 * and answers the engine's product-id request. Tests that buy first run resumeUnfinishedPurchase
 * and wait for checkUnfinishedPurchaseResult(0). Purchase and consume then act on that state, and
 * the price and purchase arrays are read back through MainActivity's static getters.
 */
package jp.cytatix.pocolondungeons;

import com.android.billingclient.api.PlayStore;

import org.cocos2dx.lib.NativeEngine;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends AppTestBase {

    @Before
    public void catalogue() {
        // Prices are in micros, so 120_000_000 is 120 JPY and 990_000 is 0.99 USD. startPurchase
        // is called with the whole amount, 120, and 100 counts as a mismatch.
        PlayStore.addProduct("A", "JPY", 120_000_000L);
        PlayStore.addProduct("B", "USD", 990_000L);
        // NativeEngine answers this call with the given ids. emptyProductListClearsWithoutAsking
        // replaces it with an empty array, and a NativeEngine.reset clears it, so it must be given
        // again.
        NativeEngine.answer("MainActivity.getClientProductIdList", new String[] {"A", "B"});
    }

    @Test
    public void buyingIsCanceledUnlessPaidThenTheTokenIsConsumedOnce() throws InterruptedException {
        start("");
        MainActivity.resumeUnfinishedPurchase();
        awaitEngine("GRStoreKit.checkUnfinishedPurchaseResult(0)");

        // No paid flow is queued, so the store's flow ends unpaid and reports 1, the canceled
        // code. The price info is filled all the same.
        MainActivity.startPurchase("A", 5, 120);
        String[][] price = MainActivity.getStorePriceInfoArray();
        assertEquals("JPY", price[0][0]);
        assertTrue(price[0][1].contains("120"));
        // The first column is the currency, the second a formatted price containing 120, and the
        // third the raw micros as a string.
        assertEquals("120000000", price[0][2]);
        assertTrue(engine().contains("GRStoreKit.storeResult(1)"));

        // With the next flow set to pay, the same purchase reports 0, and row 0 of the purchase
        // array holds the product id and its token.
        PlayStore.payNextFlow();
        MainActivity.startPurchase("A", 5, 120);
        assertTrue(engine().contains("GRStoreKit.storeResult(0)"));
        String[][] purchases = MainActivity.getPurchaseInfoArray();
        assertEquals("A", purchases[0][0]);
        String token = purchases[0][1];

        MainActivity.consumeProduct("A", token);
        assertTrue(engine().contains("GRStoreKit.consumeResult(0)"));
        // Consuming the same token a second time gives 8, the not-owned code, as an unknown token
        // does in consumingATokenNotOwnedFails.
        MainActivity.consumeProduct("A", token);
        assertTrue(engine().contains("GRStoreKit.consumeResult(8)"));

        // Destroyed, the client is closed: the query answers at once, without asking the store.
        controller.pause().stop().destroy();
        // The call count is taken first, so the sublist holds only what this query produced after
        // destroy: the product-id request and an immediate 0.
        int before = NativeEngine.calls().size();
        MainActivity.resumeUnfinishedPurchase();
        assertEquals(List.of("MainActivity.getClientProductIdList()", "GRStoreKit.checkUnfinishedPurchaseResult(0)"),
                NativeEngine.calls().subList(before, NativeEngine.calls().size()));

        // A new screen observing the same billing events does not get the old purchase again.
        start("");
        assertEquals(1, Collections.frequency(engine(), "GRStoreKit.storeResult(0)"));
    }

    @Test
    public void startUpQueryReturnsWhatIsOwnedAndAfterAReconnect() throws InterruptedException {
        start("");
        MainActivity.resumeUnfinishedPurchase();
        awaitEngine("GRStoreKit.checkUnfinishedPurchaseResult(0)");
        assertEquals(0, MainActivity.getPurchaseInfoArray().length);

        // own grants B outside any purchase flow and returns its token. The disconnect followed by
        // the restart is what the query runs after.
        String token = PlayStore.own("B");
        PlayStore.disconnect();
        engine();
        controller.pause().stop().restart().resume();
        engine();
        // Reset drops earlier calls and answers, which is why the product-id answer is repeated
        // before the new query.
        NativeEngine.reset();
        NativeEngine.answer("MainActivity.getClientProductIdList", new String[] {"A", "B"});
        MainActivity.resumeUnfinishedPurchase();
        awaitEngine("GRStoreKit.checkUnfinishedPurchaseResult(0)");
        // Each purchase row is product id then token, so the owned B and its token come back as
        // row 0.
        assertArrayEquals(new String[] {"B", token}, MainActivity.getPurchaseInfoArray()[0]);
    }

    @Test
    public void emptyProductListClearsWithoutAsking() {
        start("");
        PlayStore.own("A");
        // With no product ids, the query reports 0 and leaves the purchase list empty even though
        // A is owned.
        NativeEngine.answer("MainActivity.getClientProductIdList", new String[0]);
        MainActivity.resumeUnfinishedPurchase();

        assertTrue(engine().contains("GRStoreKit.checkUnfinishedPurchaseResult(0)"));
        assertEquals(0, MainActivity.getPurchaseInfoArray().length);
    }

    @Test
    public void priceMismatchAndUnknownProductLaunchNoFlow() throws InterruptedException {
        start("");
        MainActivity.resumeUnfinishedPurchase();
        awaitEngine("GRStoreKit.checkUnfinishedPurchaseResult(0)");
        PlayStore.payNextFlow();

        // 100 differs from A's price of 120 and gives 1000. C is not in the catalogue and gives 6.
        // Neither launches a flow, so the paid flow queued above buys nothing.
        MainActivity.startPurchase("A", 5, 100);
        MainActivity.startPurchase("C", 5, 100);

        assertTrue(engine().contains("GRStoreKit.storeResult(1000)"));
        assertTrue(engine().contains("GRStoreKit.storeResult(6)"));
        assertFalse(engine().contains("GRStoreKit.storeResult(0)"));
        assertEquals(0, PlayStore.owned().size());
    }

    @Test
    public void consumingATokenNotOwnedFails() {
        start("");
        MainActivity.consumeProduct("A", "no-such-token");
        assertTrue(engine().contains("GRStoreKit.consumeResult(8)"));
    }
}
