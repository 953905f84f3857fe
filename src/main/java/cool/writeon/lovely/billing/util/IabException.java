package cool.writeon.lovely.billing.util;

public class IabException extends Exception {
    IabResult result;

    public IabException(final int n, final String s) {
        this(new IabResult(n, s));
    }

    public IabException(final int n, final String s, final Exception ex) {
        this(new IabResult(n, s), ex);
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
