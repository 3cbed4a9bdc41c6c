/*
 * Backs a list of TechSheet items: getView binds each row's name, description and a theme-tinted
 * email button, and tags the row and button with the position. Two listener objects shared by
 * every row read that tag back: a row tap opens ProductTechSheetViewer at baseUrl plus the item's
 * path, and the email button opens a dialog that, once a valid address is entered, stores it on
 * the item and passes the item to the TechSheetSender callback. The items list is read by getView
 * and both listeners, so it must still hold the tapped position when a click arrives.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.ProductTechSheetViewer;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class TechSheetAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<TechSheet> items;
    private LayoutInflater inflater;
    private GradientDrawable background;
    private String baseUrl = "";
    private TechSheetSender sendCallback;
    private ViewHolder holder;
    /**
     * Dialog views keyed by code for FieldBinder.applyLabels; each email click puts the same two
     * keys again, so the map only holds the latest dialog's views.
     */
    private HashMap<String,View> viewsById = new HashMap<String,View>();


    public TechSheetAdapter(Activity activity, ArrayList<TechSheet> items, String baseUrl, TechSheetSender callback) {
        this.activity = activity;
        this.items = items;
        this.baseUrl = baseUrl;
        this.sendCallback = callback;

        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Only a new row is inflated and looked up; a recycled convertView brings its ViewHolder
        // back through the tag set below, skipping the findViewById calls.
        if (convertView == null) {
            row = inflater.inflate(R.layout.custom_row_tech_sheet, parent, false);

            holder = new ViewHolder();

            holder.nameView = ((TextView) row.findViewById(R.id.txtDocName));
            holder.descView = ((TextView) row.findViewById(R.id.txtDocDesc));
            holder.rowLayout = ((RelativeLayout) row.findViewById(R.id.relRow));
            holder.emailButton = ((ImageView)row.findViewById(R.id.btn_emailTechsheet));

            // Typefaces
            holder.nameView.setTypeface(FontManager.getInstance().getTypeface());
            holder.descView.setTypeface(FontManager.getInstance().getTypeface());

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Tint the email button with chosen color
        String emailButtonColor = SwiftCloudApplication.getInstance().settings.getThemeColor();

        // A null or empty theme color falls back to the primary color.
        if (emailButtonColor == null) {
            emailButtonColor = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
        }
        // The null check must run first, since equalsIgnoreCase on a null theme color would throw.
        if (emailButtonColor.equalsIgnoreCase("")) {
            emailButtonColor = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
        }

        // The button background is cast to GradientDrawable, so the layout must give it a shape
        // drawable; parseColor needs a string such as #RRGGBB or #AARRGGBB.
        background = (GradientDrawable) holder.emailButton.getBackground();
        background.setColor(Color.parseColor(emailButtonColor));

        holder.nameView.setText(items.get(position).getName());
        holder.descView.setText(items.get(position).getDescription());

        // Position is stored on the views rather than captured in a listener because rows are
        // recycled; the shared listeners parse this tag to find the clicked item.
        holder.rowLayout.setTag(position);
        holder.rowLayout.setOnClickListener(rowClickListener);
        holder.emailButton.setTag(position);
        holder.emailButton.setOnClickListener(emailClickListener);

        return row;
    }

    static class ViewHolder {
        TextView nameView;
        TextView descView;
        RelativeLayout rowLayout;
        ImageView emailButton;
    }

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the Integer set in getView, so toString and parseInt recover the row
            // position.
            int pos = Integer.parseInt(v.getTag().toString());

            // The viewer receives the full URL under the url extra; for baseUrl "docs/" and path
            // "a.pdf" it gets "docs/a.pdf", with no separator added.
            activity.startActivity(new Intent(activity, ProductTechSheetViewer.class)
                    .putExtra("url", baseUrl + items.get(pos).getPath() ));
            // Called right after startActivity so the slide-in transition applies to this launch.
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    };

    View.OnClickListener emailClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Any failure while building or showing the dialog is only printed, and no dialog
            // appears.
            try {
                // Row whose email button was clicked
                final int pos = Integer.parseInt(view.getTag().toString());

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                View dialogView = inflater.inflate(R.layout.send_techsheet_dialog, null);

                alertDialogBuilder.setView(dialogView);

                final EditText emailEditText = ((EditText) dialogView.findViewById(R.id.edtEmailTechSheet));
                final TextView emailLabel = ((TextView) dialogView.findViewById(R.id.txtEmailTechSheet));

                emailEditText.setText(SwiftCloudApplication.getInstance().getUserProfile().getEmail());

                String okText = activity.getString(R.string.button_ok);
                String cancelText = activity.getString(R.string.cancel);

                viewsById.put("674", emailLabel);
                viewsById.put("675", emailEditText);

                // Custom labels apply only when the flag is non-empty and equals Y in any case;
                // otherwise the string resources for OK and Cancel are kept.
                if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")) {

                    if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null) {

                        FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());

                        // Scans every label for codes 623 and 624 with non-empty text; if a code
                        // occurs more than once, the last match wins.
                        for (int i=0;i<SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size();i++) {
                            if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("623") &&
                                    !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                                okText = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                            }
                            if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("624") &&
                                    !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                                cancelText = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                            }
                        }
                    }
                }

                // A null listener here, replaced in onShow below, keeps the builder's default
                // click handling from dismissing the dialog before the email is validated.
                alertDialogBuilder.setPositiveButton(okText, null);

                alertDialogBuilder.setNegativeButton(cancelText, null);

                final AlertDialog dialog = alertDialogBuilder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        // The button is looked up in onShow because the dialog's buttons exist
                        // only once it is shown.
                        Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // On a valid address the item is updated before send so the
                                // callback sees the entered email; otherwise setError marks the
                                // field and the dialog stays open.
                                if (FieldBinder.isValidEmail(emailEditText.getText().toString())) {

                                    items.get(pos).setEmail(emailEditText.getText().toString());

                                    sendCallback.send(items.get(pos));

                                    FieldBinder.hideKeyboard(activity, emailEditText);

                                    dialog.cancel();

                                } else {
                                    emailEditText.setError(activity.getString(R.string.enter_email));
                                }
                            }
                        });
                    }
                });

                dialog.show();

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };
}
