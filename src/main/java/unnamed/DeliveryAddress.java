package unnamed;

/**
 * One delivery address of the supplier account (ListDeliveryAddresses).
 */
public class DeliveryAddress {

    /**
     * There are no accessors, so other code can read these fields only by reflection.
     */
    private String code;
    private String name;
    private String address;
}
