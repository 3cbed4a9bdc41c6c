package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product's free stock: a message and the quantity free at each location.
 */
public class FreeStockBean implements Serializable {

    private String message;
    /**
     * Serializable, so the whole bean can travel as an Intent extra.
     */
    private ArrayList<Location> stockList;

    public String getMessage() {
        return message;
    }

    public ArrayList<Location> getStockList() {
        return stockList;
    }

    /** The free quantity at one stock location. */
    public static class Location implements Serializable {

        private String location;
        /**
         * A string, not a number: parse it before doing any arithmetic.
         */
        private String quantity;

        public String getLocation() {
            return location;
        }

        public String getQuantity() {
            return quantity;
        }
    }
}
