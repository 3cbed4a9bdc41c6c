package unnamed;

/**
 * A company as DisplayDefaultCompany and CompanySearch answer it.
 */
public class CompanyDetails {

    /**
     * Not Serializable, unlike the answers, so it cannot travel as an Intent extra.
     */
    private String companyId;
    private String companyName;
    private String companyCode;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }
}
