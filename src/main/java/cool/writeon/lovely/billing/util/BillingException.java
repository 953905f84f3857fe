/*
 * Checked exception for billing failures, with or without a message.
 */
package cool.writeon.lovely.billing.util;

public class BillingException extends Exception {
    public BillingException() {
    }

    public BillingException(final String message) {
        super(message);
    }
}
