package unnamed;

/**
 * One address a postcode search finds (PostCodeSearch).
 */
public class AddressItem {

    /**
     * A field that is never set stays null, and AddressPickerDialog then shows the word null.
     */
    private String addressLine1;
    private String addressLine2;
    private String town;
    private String county;
    private String postcode;

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getTown() {
        return town;
    }

    public String getCounty() {
        return county;
    }

    public String getPostcode() {
        return postcode;
    }
}
