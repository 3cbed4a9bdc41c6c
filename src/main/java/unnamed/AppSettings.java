/*
 * Carries the company scheme as string fields with getters, plus the list of configured label
 * entries; the flag fields are strings, not booleans. Only offerMessage has a setter, so every
 * other field holds whatever the object was built with, and a new AppSettings, like the one
 * SwiftCloudApplication creates, has every field null. It is Serializable, as is the ConfigEntry
 * list it holds, so it can go into an Intent or Bundle.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The company scheme GetDefaultScheme answers: colours, flags, label texts and the configured
 * labels.
 */
public class AppSettings implements Serializable {

    /**
     * Colours are kept as the strings received; nothing here parses or checks them.
     */
    private String primaryColor;
    private String secondaryColor;
    private String tertiaryColor;
    private String quaternaryColor;
    private String themeColor;
    private String splashColor;
    private String iconColor;
    private String schemeStyle;
    private String logoUrl;
    private String defaultUserId;
    private String welcomeFlag;
    private String skuLabel;
    private String allOption;
    private String categoryListFlag;
    private String countFiltersFlag;
    private String customLabelsFlag;
    private String deliveryDateTitle;
    private String filtersLabel;
    private String hideStockFlag;
    private String imageTitle;
    private String mediaLibraryTitle;
    private String offerMessage;
    /**
     * Each entry is a ConfigEntry; FieldBinder.applyLabels walks such a list and uses an entry's
     * default text when its own text is empty. The field is null on a new object, so callers must
     * check it before iterating.
     */
    private ArrayList<ConfigEntry> labels;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTertiaryColor() {
        return tertiaryColor;
    }

    public String getQuaternaryColor() {
        return quaternaryColor;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getSplashColor() {
        return splashColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getSchemeStyle() {
        return schemeStyle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDefaultUserId() {
        return defaultUserId;
    }

    public String getWelcomeFlag() {
        return welcomeFlag;
    }

    public String getSkuLabel() {
        return skuLabel;
    }

    public String getAllOption() {
        return allOption;
    }

    public String getCategoryListFlag() {
        return categoryListFlag;
    }

    public String getCountFiltersFlag() {
        return countFiltersFlag;
    }

    public String getCustomLabelsFlag() {
        return customLabelsFlag;
    }

    public String getDeliveryDateTitle() {
        return deliveryDateTitle;
    }

    public String getFiltersLabel() {
        return filtersLabel;
    }

    public String getHideStockFlag() {
        return hideStockFlag;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getMediaLibraryTitle() {
        return mediaLibraryTitle;
    }

    /**
     * The only mutable field, so the offer message can be replaced after the scheme has arrived.
     */
    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public ArrayList<ConfigEntry> getLabels() {
        return labels;
    }
}
