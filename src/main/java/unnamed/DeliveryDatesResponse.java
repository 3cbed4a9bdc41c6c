package unnamed;

import java.util.ArrayList;

/**
 * How a supplier's delivery is chosen (DeliveryDates): "Delivery Options", or "Delivery Dates"
 * with the available dates (range flag "N") or the first and last of a range.
 */
public class DeliveryDatesResponse extends BasketResponse {

    private String deliveryMode;
    private String rangeFlag;
    private ArrayList<String> availableDates;
    /**
     * When rangeFlag is not "N", this holds the first date, then the last.
     */
    private ArrayList<String> dateRange;

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public String getRangeFlag() {
        return rangeFlag;
    }

    public ArrayList<String> getAvailableDates() {
        return availableDates;
    }

    public ArrayList<String> getDateRange() {
        return dateRange;
    }
}
