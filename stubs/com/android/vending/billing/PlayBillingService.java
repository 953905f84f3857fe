/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, served by the Play Store app),
 * which no registry serves. Billing is supported; it lists the prices in prices.properties next to this file,
 * owns no purchase, and answers every purchase as not paid. Only a test's own call to recordPurchase makes a
 * product owned; a test's own call to listPrices(false) makes it list no prices, as when the store can't be reached.
 */
package com.android.vending.billing;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PlayBillingService {
    private static final Properties prices = new Properties();
    private static final List<String> owned = new ArrayList<>();
    private static boolean pricesListed = true;

    static {
        try (InputStream in = PlayBillingService.class.getResourceAsStream("prices.properties")) {
            prices.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fixed at true in this stub, while the Play service answers according to the device and
     * account.
     */
    public static boolean isBillingSupported() {
        return true;
    }

    public static double getPrice(String sku) {
        return Double.parseDouble(prices.getProperty(sku));
    }

    public static String getPriceText(String sku) {
        return pricesListed && prices.containsKey(sku) ? "$" + prices.getProperty(sku) : null;
    }

    public static List<String> getOwnedSkus() {
        return new ArrayList<>(owned);
    }

    /** The buyer never pays. */
    public static boolean buy(String sku) {
        return false;
    }

    /** For tests only: the product counts as owned from now on. */
    public static void recordPurchase(String sku) {
        owned.add(sku);
    }

    /** For tests only: whether prices are listed (true unless a test says otherwise). */
    public static void listPrices(boolean listed) {
        pricesListed = listed;
    }

    /** For tests only: forget the recorded purchases. */
    public static void clearPurchases() {
        owned.clear();
    }
}
