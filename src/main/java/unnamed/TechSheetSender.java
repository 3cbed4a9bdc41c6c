package unnamed;

/**
 * Sends a tech sheet to the address it holds.
 */
public interface TechSheetSender {

    /**
     * The sheet's own email is the address it goes to.
     */
    void send(TechSheet techSheet);
}
