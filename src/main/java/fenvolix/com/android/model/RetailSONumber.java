/*
 * Its single field is package-private, visible only within this package.
 */
package fenvolix.com.android.model;

public class RetailSONumber {
    String Retail_SO_Number_List;
}
