package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the delivery option code and date given in its arguments ("optionCode", "deliveryDate")
 * over the order approval screen.
 */
public class DeliveryOptionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setPadding(30, 30, 30, 30);
        // Clickable, so touches stop here and do not reach the approval screen beneath.
        text.setClickable(true);
        // Without arguments this throws; a missing key shows as "null".
        text.setText("Delivery option: " + getArguments().getString("optionCode") + "\nDelivery date: " + getArguments().getString("deliveryDate"));
        return text;
    }
}
