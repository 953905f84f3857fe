/*
 * Exercises BillingManager against PlayBillingService, whose purchases the test records and clears
 * directly. setUp mounts external storage, starts an activity, hands it to LApp and to the billing
 * singleton, and then registers for EventBus events. tearDown clears the recorded purchases and
 * calls init again, so the shared singleton and the template locks start the next test with
 * nothing owned. A recorded purchase only takes effect after init, which reads the purchases
 * again.
 */
package cool.writeon.lovely.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.PlayBillingService;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final List<BillingEvents.PurchaseResult> results = new ArrayList<>();
    private FragmentActivity activity;
    private BillingManager billing;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LApp.getInstance().setActivity(activity);
        billing = BillingManager.getInstance();
        billing.init(activity);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        PlayBillingService.clearPurchases();
        billing.init(activity);
    }

    /**
     * EventBus finds this public onEvent method by its name and parameter type, and adds each
     * PurchaseResult posted while the test is registered.
     */
    public void onEvent(BillingEvents.PurchaseResult result) {
        results.add(result);
    }

    /**
     * Counts locked templates over every template of every category.
     */
    private static int lockedCount() {
        int locked = 0;
        for (Category category : Category.getAll()) {
            for (Template template : category.getTemplates()) {
                locked += template.isLocked() ? 1 : 0;
            }
        }
        return locked;
    }

    @Test
    public void standInListsPricesAndOwnsNothing() {
        assertTrue(billing.isReady());
        for (String sku : BillingManager.getProductIds()) {
            assertFalse(sku, billing.isPurchased(sku));
        }
        assertEquals(0.99, billing.getSkuDetails("love").getPrice(), 0);
        assertEquals("$4.99", billing.getSkuDetails("all_categories").getPriceText());
        assertNull(billing.getSkuDetails("unknown"));
        // With nothing owned, seven templates are locked.
        assertEquals(7, lockedCount());
    }

    @Test
    public void purchaseFlowAnswersNotPaid() {
        EventBus.getDefault().post(new BillingEvents.PurchaseRequest("love"));
        // The result arrives before post returns, and its null sku marks a purchase that was not
        // made, so nothing unlocks.
        assertEquals(1, results.size());
        assertNull(results.get(0).sku);
        assertFalse(billing.isPurchased("love"));
        assertTrue(Category.getAll().get(0).getTemplates().get(1).isLocked());
        assertFalse(Category.getAll().get(0).getTemplates().get(0).isLocked());
    }

    @Test
    public void recordedPurchaseUnlocksItsCategoryAndAllCategoriesUnlocksAll() {
        PlayBillingService.recordPurchase("birthday");
        // init is repeated after recording, since the recorded purchase only counts once billing
        // reads the purchases again.
        billing.init(activity);
        assertTrue(billing.isPurchased("birthday"));
        assertFalse(Category.getAll().get(3).getTemplates().get(1).isLocked());
        assertTrue(Category.getAll().get(0).getTemplates().get(1).isLocked());
        // Birthday unlocks only its own category's locked template, 7 - 1 = 6, while Love's paid
        // template stays locked.
        assertEquals(6, lockedCount());

        PlayBillingService.recordPurchase("all_categories");
        billing.init(activity);
        // all_categories unlocks every template, bringing the count to 0.
        assertEquals(0, lockedCount());
    }
}
