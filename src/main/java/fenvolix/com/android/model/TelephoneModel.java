/*
 * One telephone entry: the number in Value, its record GUID, and flags for default and updatable.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class TelephoneModel implements Serializable{
    public String Value = "";
    public String RecordGUID = "";
    public boolean IsDefault = false;
    public boolean IsUpdatable = false;
}
