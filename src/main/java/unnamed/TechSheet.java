package unnamed;

/**
 * A product's technical document, and the address and file name it is e-mailed with.
 */
public class TechSheet {

    private String name;
    private String description;
    private String path;
    private String url;
    /**
     * email and fileName have setters, so they can be filled in on the device before the sheet is
     * sent.
     */
    private String email;
    private String fileName;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** Where the document lies, under the image base url. */
    public String getPath() {
        return path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
