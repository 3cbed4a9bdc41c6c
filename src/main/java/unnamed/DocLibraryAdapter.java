/*
 * Backs an expandable list with the DocGroup list: each group is a header showing its name, and
 * each of its DocItems is a row showing the document name. Positions serve as ids and hasStableIds
 * is false, so ids only hold for the current list. Tapping a row builds the document url from the
 * image base url and the item's path, then starts the viewer with a slide transition.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.ProductTechSheetViewer;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;

/**
 * The media library's categories and their documents. A document opens ProductTechSheetViewer,
 * marked as opened from the media library so it can be shared.
 */
public class DocLibraryAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    /**
     * Held as given, not copied, and read again on every call.
     */
    private ArrayList<DocGroup> groups;

    public DocLibraryAdapter(Activity activity, ArrayList<DocGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group; since hasStableIds returns false, the list does not rely
        // on these ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one and inflates a new one only when
        // convertView is null.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.row_doc_group, parent, false);
        ((TextView) row.findViewById(R.id.txtGroupName)).setText(groups.get(groupPosition).getName());
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.row_doc_item, parent, false);
        // Final so the click listener below captures this row's document; a reused row gets a new
        // listener on each call, so it never opens the document it showed before.
        final DocItem doc = groups.get(groupPosition).getItems().get(childPosition);
        ((TextView) row.findViewById(R.id.txtDocName)).setText(doc.getName());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is a plain concatenation with no separator added: a base ending in
                // "/files/" and a path "a.pdf" give ".../files/a.pdf".
                activity.startActivity(new Intent(activity, ProductTechSheetViewer.class)
                        .putExtra("url", SwiftCloudApplication.getInstance().getImageBaseUrl() + doc.getPath())
                        .putExtra("fromMedia", true));
                // Called right after startActivity so the slide animation applies to this
                // transition.
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
