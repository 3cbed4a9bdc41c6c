/*
 * Holds the app-wide state that screens read and write through getInstance(): the signed-in user
 * and company, the scheme in settings, the basket count, the header size and the image loader
 * setup. onCreate must run before getInstance() returns a usable object, because it stores the
 * instance and sets up the global ImageLoader with the shared display options. Most members are
 * plain getters and setters with no checks, so reading a value before it is set gives null. The
 * exceptions are userId and logoUrl, which start empty, and settings and imageListener, which
 * start as new objects.
 */
package com.mivenex.swiftcloud;

import android.app.Application;
import android.graphics.Bitmap;

import com.mivenex.profast.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import unnamed.AppSettings;
import unnamed.CompanyDetails;
import unnamed.SearchResult;
import unnamed.SupplierDetails;
import unnamed.UserDetails;

/**
 * The app's state shared by the screens: the scheme, the signed-in user and company, the basket
 * count, and the sizes, colours and image options the screens draw with.
 */
public class SwiftCloudApplication extends Application {

    /**
     * Set in onCreate; getInstance() returns null until the platform has created the Application.
     */
    private static SwiftCloudApplication instance;

    /** 1 when a company is searched for, 2 when one is set up. */
    public static int companySetupMode;

    /**
     * Starts as an empty AppSettings whose fields are all null, so getThemeColor and
     * getAccentColor return null until a scheme is placed here; the public colour fields below are
     * separate, and nothing here fills them from settings.
     */
    public AppSettings settings = new AppSettings();
    public String primaryColor, secondaryColor, tertiaryColor, quaternaryColor, schemeStyle;
    public String logoUrl = "";
    public String userEmail;
    public String badgeColor;

    /**
     * Empty rather than null, so BackgroundLoader sends an empty p_usr_id before anyone has signed
     * in.
     */
    private String userId = "";
    private UserDetails currentUser;
    private boolean admin;
    private CompanyDetails companyDetails;
    private String companyId, companyName, companyCode;
    private int headerHeight;
    private String basketCount;
    private boolean basketFlag;
    private SearchResult searchResult;
    private SupplierDetails selectedSupplier;
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageListener = new SimpleImageLoadingListener();

    public static SwiftCloudApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so code reaching getInstance() from here on finds this object.
        instance = this;
        // Memory caching with RGB_565 bitmaps, which take two bytes a pixel instead of the four of
        // ARGB_8888, so each cached image needs half the memory.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The loader singleton must be initialised once before any screen displays an image; with
        // imageOptions as the defaults, a call without its own options behaves like one given
        // getImageOptions().
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(imageOptions).build());
    }

    /** The signed-in user's id (Context's own getUserId() gives the Android user). */
    public String getCurrentUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserDetails getUserProfile() {
        return currentUser;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.currentUser = userDetails;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setCompanyDetails(CompanyDetails companyDetails) {
        this.companyDetails = companyDetails;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    /** The side of the header's square buttons, from the header image's height. */
    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getLogoHeight() {
        return headerHeight;
    }

    /**
     * The logo box is twice as wide as it is high: a header height of 60 gives a 120 by 60 logo.
     */
    public int getLogoWidth() {
        return 2 * headerHeight;
    }

    /**
     * Read from the scheme in settings, not from primaryColor or the other public colour fields.
     */
    public String getThemeColor() {
        return settings.getThemeColor();
    }

    public String getAccentColor() {
        return settings.getSecondaryColor();
    }

    /**
     * Read from resources on each call; DocLibraryAdapter puts it in front of a document's path.
     */
    public String getImageBaseUrl() {
        return getString(R.string.image_base_url);
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public ImageLoadingListener getImageListener() {
        return imageListener;
    }

    public String getBasketCount() {
        return basketCount;
    }

    /**
     * Kept as the service's string; BackgroundLoader sets it from the GetBasketCount answer on the
     * main thread.
     */
    public void setBasketCount(String basketCount) {
        this.basketCount = basketCount;
    }

    public void setBasketFlag(boolean basketFlag) {
        this.basketFlag = basketFlag;
    }

    /** The scheme holds the configured labels. */
    public AppSettings getLabelConfig() {
        return settings;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public SupplierDetails getSelectedSupplier() {
        return selectedSupplier;
    }

    public void setSelectedSupplier(SupplierDetails selectedSupplier) {
        this.selectedSupplier = selectedSupplier;
    }
}
