/*
 * Shows meeting notes in the platform's two-line list row, with date and status on the first line
 * and the note text on the second.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The meeting notes history: each note's date and status over its text.
 */
public class HistoryAdapter extends ArrayAdapter<MeetingNote> {

    public HistoryAdapter(Context context, ArrayList<MeetingNote> notes) {
        // text1 is the field that ArrayAdapter fills from each note's toString; getView overwrites
        // it straight after.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, notes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates a new row or reuses convertView.
        View row = super.getView(position, convertView, parent);
        MeetingNote note = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(note.getDate() + "  " + note.getStatus());
        ((TextView) row.findViewById(android.R.id.text2)).setText(note.getNotes());
        return row;
    }
}
