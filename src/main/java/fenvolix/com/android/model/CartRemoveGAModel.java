/*
 * Holds a product GUID, a mat code and an origin action string, each empty by default.
 */
package fenvolix.com.android.model;

public class CartRemoveGAModel {
    public String productGUID = "";
    public String matCode = "";
    public String orignActionGA = "";
}
