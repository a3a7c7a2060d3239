/*
 * Serializable related product entry: id, code, name and image, each empty by default.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class RelatedProductsList implements Serializable{
    public String Id = "" ;
    public String Code = "" ;
    public String Name = "" ;
    public String Image = "" ;
}
