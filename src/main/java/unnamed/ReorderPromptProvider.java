package unnamed;

/**
 * The screen behind a product line: told when the basket changed and when a product's favourite
 * state came back.
 */
public interface ReorderPromptProvider {

    /**
     * Called after the basket's contents changed.
     */
    void onBasketChanged();

    void onFavouriteResult(String sku);
}
