/*
 * Declares two no-argument callbacks, onPrePare and onSuccess, for implementers to supply.
 */
package fenvolix.com.android.Interface;

public interface CostDeliveryListener {

    public void onPrePare();

    public void onSuccess();
}
