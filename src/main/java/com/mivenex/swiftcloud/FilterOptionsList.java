/*
 * Shows a filter's options as a multiple-choice list and returns the new selection. onCreate reads
 * the FilterItem, fills the list and checks the options already in its selected values. click
 * walks the same positions and collects the checked ones, so list positions and option indices
 * must line up.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.FilterItem;

/**
 * Lists the options of the filter given as "title", checked where already picked. Done hands the
 * filter back, with the options now checked as its selected values, as "selected_filter".
 */
public class FilterOptionsList extends Activity {

    private FilterItem filter;
    private ListView optionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_options_list);
        // The caller must put the whole FilterItem under the key "title", not a title string. The
        // screen reads its name, options and selected values from it.
        filter = (FilterItem) getIntent().getSerializableExtra("title");
        ((TextView) findViewById(R.id.txtFilterOptionsTitle)).setText(filter.getName());
        optionList = (ListView) findViewById(R.id.listFilterOptions);
        optionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        optionList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, filter.getOptions()));
        for (int i = 0; i < filter.getOptions().size(); i++) {
            // A null selection means nothing is picked yet. Each option is checked only if its
            // exact string is in the selection.
            optionList.setItemChecked(i, filter.getSelectedValues() != null && filter.getSelectedValues().contains(filter.getOptions().get(i)));
        }
    }

    /** Done. */
    public void click(View view) {
        ArrayList<String> selected = new ArrayList<String>();
        for (int i = 0; i < filter.getOptions().size(); i++) {
            if (optionList.isItemChecked(i)) {
                selected.add(filter.getOptions().get(i));
            }
        }
        // The selection is replaced, not merged, so unchecking an option removes it. With none
        // checked it becomes an empty list, not null.
        filter.setSelectedValues(selected);
        setResult(RESULT_OK, new Intent().putExtra("selected_filter", filter));
        finish();
    }
}
