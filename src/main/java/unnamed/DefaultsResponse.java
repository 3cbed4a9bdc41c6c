package unnamed;

/**
 * The user's delivery address, collection address and default type "D" or "C" (GetDcDefaults).
 */
public class DefaultsResponse extends AddressItem {

    /**
     * The inherited address fields hold the delivery address; this field holds the collection
     * address.
     */
    private String collectionAddress;
    private String defaultType;

    public String getCollectionAddress() {
        return collectionAddress;
    }

    public String getDefaultType() {
        return defaultType;
    }
}
