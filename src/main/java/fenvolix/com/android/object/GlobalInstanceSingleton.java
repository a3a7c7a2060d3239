/*
 * Keeps one eagerly created, process-wide instance that lets screens share a delivery-cost
 * response listener and a vhBill reference through plain setters and getters. Nothing is cleared
 * automatically, so a stored value stays until it is replaced.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.Interface.CostDeliveryListener;
import fenvolix.com.android.Interface.ResponseCostDeliveryListener;
import fenvolix.com.android.ViewHolder.vhBill;

public class GlobalInstanceSingleton {

    private static final GlobalInstanceSingleton ourInstance = new GlobalInstanceSingleton();

    private ResponseCostDeliveryListener responseCostDeliveryListener;

    private vhBill vhBill;

    public static GlobalInstanceSingleton getInstance() {
        return ourInstance;
    }

    private CostDeliveryListener costDeliveryListen;

    /**
     * Stores the ResponseCostDeliveryListener that getCostDeliveryListen returns; the
     * costDeliveryListen field is not touched.
     */
    public void setCostDeliveryListener(ResponseCostDeliveryListener respListener) {
        this.responseCostDeliveryListener = respListener;
    }

    public ResponseCostDeliveryListener getCostDeliveryListen() {
        return responseCostDeliveryListener;
    }

    public void setVhBill(vhBill v) {
        this.vhBill = v;
    }

    public vhBill getVhBill() {
        return vhBill;
    }


    private GlobalInstanceSingleton() {
    }

}
