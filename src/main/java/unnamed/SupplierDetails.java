package unnamed;

import java.io.Serializable;

/**
 * A supplier of the user's, as the supplier list gives it: the link between them and the
 * supplier's company details.
 */
public class SupplierDetails implements Serializable {

    /**
     * Every field is text as the service sends it, flags and numbers included; being Serializable,
     * the record can go in an Intent.
     */
    private String supplierId;
    /** The user's link to the supplier. */
    private String linkId;
    /** "P" pending, "R" rejected, "Y" one the user may know. */
    private String status;
    /**
     * The four address lines may be null where the reply leaves them out.
     */
    private String companyName;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String addressLine4;
    private String logoUrl;
    private String companyNo;
    private String vatNo;
    private String sicType;
    private String website;
    private String telephone;
    private String accountRef;
    /** When the link was asked for. */
    private String date;

    public String getSupplierId() {
        return supplierId;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getStatus() {
        return status;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getAddressLine4() {
        return addressLine4;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public String getVatNo() {
        return vatNo;
    }

    public String getSicType() {
        return sicType;
    }

    public String getWebsite() {
        return website;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAccountRef() {
        return accountRef;
    }

    public String getDate() {
        return date;
    }
}
