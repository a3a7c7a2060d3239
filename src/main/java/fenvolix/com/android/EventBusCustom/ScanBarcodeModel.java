package fenvolix.com.android.EventBusCustom;

/**
 * Posted after a scan. Receivers read the code from ShareData.barcode, which is set before this
 * event is posted; the copy constructor takes over the code of another instance.
 */
public class ScanBarcodeModel {

    String barcode = "";

    public ScanBarcodeModel(String barcode) {
        this.barcode = barcode;
    }

    public ScanBarcodeModel(ScanBarcodeModel model) {
        this.barcode = model.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
