/*
 * Serializable member record with name, ID, contact details and billing address ids, plus an
 * isSelected flag that starts false. Its toString lists each field except isSelected as name =
 * value lines.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SCGFamilyMemberModel implements Serializable {
    public String NameAndSurname = "" ;
    public String SCGID = "" ;
    /**
     * The field spelled IsCityzenID reads JSON key IsCitizenID; CityzenOrTaxId likewise reads
     * CitizenOrTaxID.
     */
    @SerializedName("IsCitizenID")
    public boolean IsCityzenID = false ;
    @SerializedName("CitizenOrTaxID")
    public String CityzenOrTaxId = "" ;
    public String Mobile = "" ;
    public String Fax = "" ;
    public String Email = "" ;
    public String LineID = "" ;
    public String BillingHouseNo = "" ;
    public String BillingBuilding = "" ;
    public String BillingStreet = "" ;
    public String BillingProvinceId = "" ;
    public String BillingDistrictId = "" ;
    public String BillingSubDistrictId = "" ;
    public String BillingPostalId = "" ;
    public boolean isSelected = false ;

    /**
     * Output has fifteen lines with no trailing newline; labels use the Java names, such as
     * IsCityzenID, not the JSON keys, and empty values leave nothing after the equals sign.
     */
    @Override
    public String toString() {
        return "NameAndSurname = " + NameAndSurname + "\n" +
                "SCGID = " + SCGID + "\n" +
                "IsCityzenID = " + IsCityzenID + "\n" +
                "CityzenOrTaxId = " + CityzenOrTaxId + "\n" +
                "Mobile = " + Mobile + "\n" +
                "Fax = " + Fax + "\n" +
                "Email = " + Email + "\n" +
                "LineID = " + LineID + "\n" +
                "BillingHouseNo = " + BillingHouseNo + "\n" +
                "BillingBuilding = " + BillingBuilding + "\n" +
                "BillingStreet = " + BillingStreet + "\n" +
                "BillingProvinceId = " + BillingProvinceId + "\n" +
                "BillingDistrictId = " + BillingDistrictId + "\n" +
                "BillingSubDistrictId = " + BillingSubDistrictId + "\n" +
                "BillingPostalId = " + BillingPostalId ;
    }
}
