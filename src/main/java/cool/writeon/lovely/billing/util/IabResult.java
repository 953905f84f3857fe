/*
 * Holds a billing response code and its message, where only 0 counts as success; toString joins
 * both, giving for example "IabResult: Success. (response 0)".
 */
package cool.writeon.lovely.billing.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.message + " (response " + this.response + ")";
    }
}
