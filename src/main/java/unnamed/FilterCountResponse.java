package unnamed;

/**
 * CountFilters' answer: "Y" when the search has filters to offer.
 */
public class FilterCountResponse {

    /**
     * The class never sets this; it stays null unless the parsed answer carried it.
     */
    private String filtersAvailable;

    /**
     * Only "Y" means filters exist; null or any other value means none.
     */
    public String getFiltersAvailable() {
        return filtersAvailable;
    }
}
