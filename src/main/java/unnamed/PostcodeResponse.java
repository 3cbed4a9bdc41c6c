package unnamed;

/**
 * The postcode checker's answer (PostCodeChecker): a result or an error message.
 */
public class PostcodeResponse {

    private String resultMessage;
    /**
     * The class sets neither field, so either one can be null.
     */
    private String errorMessage;

    public String getResultMessage() {
        return resultMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
