package unnamed;

import java.io.Serializable;

/**
 * The service's plain answer: a status with the dialog texts that go with it.
 */
public class BasketResponse implements Serializable {

    /**
     * Serializable and all Strings, so the whole answer and its subclasses can pass in an Intent.
     */
    private String status;
    private String message;
    private String title;
    private String positiveButton;
    private String negativeButton;
    private String buttonText;
    private String userId;
    private String basketCount;
    private String responseType;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The only setter, so a screen may replace the message before showing it.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUserId() {
        return userId;
    }

    public String getBasketCount() {
        return basketCount;
    }

    /** The module the answer asks to be sent again, if any. */
    public String getResponseType() {
        return responseType;
    }
}
