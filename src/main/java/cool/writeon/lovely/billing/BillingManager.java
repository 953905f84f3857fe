/*
 * Holds one shared billing state: the IAB helper, the last queried inventory and a ready flag, and
 * mirrors ownership of each product ID into Preferences flags. init registers on the default
 * EventBus, replaces any helper and starts setup; SetupListener then sets ready and queries
 * inventory, and InventoryListener passes the result to setInventory, which rewrites the flags. A
 * PurchaseRequest event launches the purchase flow, and PurchaseListener handles its outcome.
 */
package cool.writeon.lovely.billing;

import android.content.Context;
import android.content.Intent;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.util.IabHelper;
import cool.writeon.lovely.billing.util.Inventory;
import cool.writeon.lovely.billing.util.ProductInfo;
import cool.writeon.lovely.billing.util.Purchase;
import cool.writeon.lovely.image.DialogFragments;
import cool.writeon.lovely.image.Logger;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class BillingManager {
    private static BillingManager instance;
    private boolean ready;
    private Inventory inventory;
    /**
     * Package-private so the listeners can read it; it is null before init and after dispose, and
     * the listeners drop callbacks while it is null.
     */
    IabHelper helper;

    /**
     * On first creation every product flag is cleared, so ownership reads false until an inventory
     * query or a purchase sets it again.
     */
    private BillingManager() {
        this.inventory = null;
        this.ready = false;
        this.helper = null;
        this.setInventory(null);
        Preferences.setFlag(this.keyFor("holiday"), false);
        Preferences.setFlag(this.keyFor("birthday"), false);
        Preferences.setFlag(this.keyFor("congratulation"), false);
        Preferences.setFlag(this.keyFor("love"), false);
        Preferences.setFlag(this.keyFor("everyday"), false);
        Preferences.setFlag(this.keyFor("anniversary"), false);
        Preferences.setFlag(this.keyFor("lunarnewyear"), false);
        Preferences.setFlag(this.keyFor("all_categories"), false);
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * A fresh list on each call; the same IDs drive both the inventory query and the flag refresh
     * in setInventory.
     */
    public static ArrayList<String> getProductIds() {
        final ArrayList<String> list = new ArrayList<>();
        list.add("holiday");
        list.add("birthday");
        list.add("congratulation");
        list.add("love");
        list.add("everyday");
        list.add("anniversary");
        list.add("lunarnewyear");
        list.add("all_categories");
        return list;
    }

    /**
     * False before any successful inventory query, and also when the inventory holds no purchase
     * for the SKU.
     */
    private boolean hasPurchase(final String s) {
        boolean b = false;
        if (this.hasInventory()) {
            final Purchase b2 = this.getInventory().getPurchase(s);
            if (b2 != null && this.verifyPurchase(b2)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Besides showing the dialog, it clears ready and reruns init with the current activity, so
     * each error disposes and rebuilds the helper and repeats setup and the inventory query.
     */
    final void showError(final String message) {
        new DialogFragments.QuestionDialog(LApp.getInstance().getString(R.string.error), message,
                LApp.getInstance().getString(R.string.ok), null, null).show(LApp.getInstance().
                getActivity().getSupportFragmentManager(), "WARNING");
        this.setReady(false);
        this.init(LApp.getInstance().getActivity());
    }

    private boolean hasInventory() {
        return this.getInventory() != null;
    }

    /**
     * Example: keyFor("love") gives KEY_BillingManager_love; because the class's simple name is
     * part of the key, renaming the class changes every stored key.
     */
    public String keyFor(final String s) {
        return String.format(Locale.US, "KEY_%s_%s", this.getClass().getSimpleName(), s);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (this.helper != null) {
            this.helper.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Can be called again: registration is skipped when already done, and any earlier helper is
     * disposed before a new one is built. Setup is asynchronous, so ready changes only when
     * SetupListener reports success.
     */
    public void init(final Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Logger.info("Google PLay IAB", "Destroying helper if has");
        if (this.helper != null) {
            this.helper.dispose();
            this.helper = null;
        }
        Logger.info("Google PLay IAB", "Creating IAB helper.");
        (this.helper = new IabHelper(context, getInstance().getPublicKey())).enableDebugLogging(false);
        Logger.info("Google PLay IAB", "Starting setup.");
        this.helper.startSetup(new SetupListener(this));
    }

    /**
     * Each product flag is overwritten with hasPurchase, which reads the field just assigned, so a
     * SKU missing from the new inventory becomes false; a null inventory leaves the flags as they
     * were.
     */
    public void setInventory(final Inventory inventory) {
        this.inventory = inventory;
        if (inventory != null) {
            final Iterator<String> iterator = getProductIds().iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                Preferences.setFlag(this.keyFor(s), this.hasPurchase(s));
            }
        }
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    // The payload is read but not checked; every purchase is accepted.
    public boolean verifyPurchase(final Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    /**
     * A true flag wins even with no inventory loaded, so a purchase recorded by PurchaseListener
     * counts at once.
     */
    public boolean isPurchased(final String s) {
        return Preferences.getFlag(this.keyFor(s)) || this.hasPurchase(s);
    }

    public ProductInfo getSkuDetails(final String sku) {
        if (!this.hasInventory()) {
            return null;
        }
        return this.getInventory().getProductInfo(sku);
    }

    public String getKeyPrefix() {
        return StringUtils.reverse("IBIIM");
    }

    public String getKeyBody() {
        return "jANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApuuXujyebCjxj9TpofO7QxQ/yfJQ8znSyspLynP99t6kaD2pNidxhLvQsy1E9fQpa3wS8XDNeuXlCrWLGN/9gUmqRfpbOVX4miNuaryPCFCpqOWhtHrJrU0raja2N33U8+XoYpdEVLIKjGjTXcl5QQwzl0ai83sHmZQLSUOB78Oii/7hN2iUevus+AaIfcXnoWk8xb2GqQnTJ68pCh/3I/MGFxvfkE0iapL+zvOV11Zun/w4WG5mx8J/DmXGDEoU/RTjTv9r97vSrJIHBU6gpBLdlzePTLlk7Z5sV9GikTE0Kzg9AarJUJW//hIY4O3tlu+Bh6tFM1mzFEZroIzp";
    }

    public String getKeySuffix() {
        return StringUtils.capitalize("uQIDAQAB");
    }

    // The billing public key is assembled from three parts.
    public String getPublicKey() {
        return String.format(Locale.US, "%s%s%s", this.getKeyPrefix(), this.getKeyBody(), this.getKeySuffix());
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Counterpart to init: later listener callbacks are ignored and PurchaseRequest events stop
     * arriving; ready is left as it was.
     */
    public void dispose() {
        Logger.info("Google PLay IAB", "Destroying helper.");
        if (this.helper != null) {
            this.helper.dispose();
            this.helper = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A missing helper and a not-ready state show the same error, which also restarts init;
     * otherwise the flow starts with request code 10001, the code onActivityResult forwards back
     * to the helper.
     */
    public void onEvent(final BillingEvents.PurchaseRequest purchaseRequest) {
        Logger.info("Google PLay IAB", "Calling purchase item - " + purchaseRequest.sku);
        if (this.helper == null) {
            this.showError(LApp.getInstance().getString(R.string.could_not_connect_to_google_play_store_please_remember_to_login));
        } else if (!this.isReady()) {
            this.showError(LApp.getInstance().getString(R.string.could_not_connect_to_google_play_store_please_remember_to_login));
        } else {
            this.helper.launchPurchaseFlow(LApp.getInstance().getActivity(), purchaseRequest.sku, 10001, new PurchaseListener(this), "");
        }
    }
}
