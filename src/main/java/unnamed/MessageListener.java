package unnamed;

/**
 * Told the service's message after a dialog's request.
 */
public interface MessageListener {

    /**
     * Receives the service's text as sent, such as the message after a product is added to the
     * basket.
     */
    void onMessage(String message);
}
