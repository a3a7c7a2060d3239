/*
 * Declares the same two no-argument callbacks, onPrePare and onSuccess, under a separate type.
 */
package fenvolix.com.android.Interface;

public interface ResponseCostDeliveryListener {

    public void onPrePare();

    public void onSuccess();
}
