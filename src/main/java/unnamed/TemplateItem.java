package unnamed;

import java.util.ArrayList;

/**
 * One line of a template (DisplayTemplateDetails), with the row's state on the screen: ticked,
 * typing its quantity, and the selling units it loaded, which become its spinner's options.
 */
public class TemplateItem {

    /** The product's id. */
    private String id;
    /** The id of this line of the template. */
    private String templateId;
    private String name;
    private String sku;
    /**
     * The quantity as the service holds it; what is typed while editing goes to editedQuantity.
     */
    private String quantity;
    /** The selling unit's name. */
    private String units;
    /** The selling unit's code. */
    private String selectedCode;
    private String stock;
    private String features;
    private String imageUrl;
    /** How many are in the basket. */
    private String basketCount;
    /**
     * checked, editing, note and editedQuantity are the row's state on the screen.
     */
    private boolean checked;
    private boolean editing;
    private String note;
    private String editedQuantity;
    /** The selling units the row loaded: its spinner's options. */
    private ArrayList<SpinnerItem> quantityOptions;
    /** Set when the units arrive, so the row's next drawing opens its spinner. */
    private boolean pendingRefresh;
    /** Whether the row's units are loaded, so a tap opens the spinner rather than loading them. */
    private boolean pickerRequested;

    public String getId() {
        return id;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnits() {
        return units;
    }

    /**
     * Set together with setSelectedCode, so the unit's name and code stay in step.
     */
    public void setUnits(String units) {
        this.units = units;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    /**
     * The spinner compares this code with each unit's id to put the row's unit first.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public String getStock() {
        return stock;
    }

    public String getFeatures() {
        return features;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBasketCount() {
        return basketCount;
    }

    /**
     * Updated on the device after the line goes into the basket.
     */
    public void setBasketCount(String basketCount) {
        this.basketCount = basketCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEditedQuantity(String editedQuantity) {
        this.editedQuantity = editedQuantity;
    }

    /**
     * Null until the selling units load, so check it before building the spinner.
     */
    public ArrayList<SpinnerItem> getQuantityOptions() {
        return quantityOptions;
    }

    public void setQuantityOptions(ArrayList<SpinnerItem> quantityOptions) {
        this.quantityOptions = quantityOptions;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isPickerRequested() {
        return pickerRequested;
    }

    public void setPickerRequested(boolean pickerRequested) {
        this.pickerRequested = pickerRequested;
    }
}
