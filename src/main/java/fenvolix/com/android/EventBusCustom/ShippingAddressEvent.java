/*
 * Holds a shipping-address model and a create flag, both fixed in the constructor and read through
 * getters; the flag's false initializer is always overwritten there.
 */
package fenvolix.com.android.EventBusCustom;

import fenvolix.com.android.model.ShippingAddressesModel;

public class ShippingAddressEvent {

    ShippingAddressesModel shippingAddressesModel;
    boolean isCreate = false;

    public ShippingAddressEvent(ShippingAddressesModel model, boolean isCreate) {
        this.shippingAddressesModel = model;
        this.isCreate = isCreate;
    }

    public ShippingAddressesModel getShippingAddressesModel() {
        return shippingAddressesModel;
    }

    public boolean IsCreate() {
        return isCreate;
    }
}
