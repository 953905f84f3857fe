/*
 * Checked exception that carries an IabResult; every constructor ends in the last one, which uses
 * the result's message as the exception message and keeps the result for getResult.
 */
package cool.writeon.lovely.billing.util;

public class IabException extends Exception {
    IabResult result;

    public IabException(final int response, final String message) {
        this(new IabResult(response, message));
    }

    public IabException(final int response, final String message, final Exception ex) {
        this(new IabResult(response, message), ex);
    }

    public IabException(final IabResult iabResult) {
        this(iabResult, null);
    }

    public IabException(final IabResult result, final Exception ex) {
        super(result.getMessage(), ex);
        this.result = result;
    }

    public IabResult getResult() {
        return this.result;
    }
}
