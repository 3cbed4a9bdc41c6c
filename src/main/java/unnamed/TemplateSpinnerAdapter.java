package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The template spinner: shows each template's name and keeps the list it was given.
 */
public class TemplateSpinnerAdapter extends TextSpinnerAdapter {

    private ArrayList<TemplateSummary> templates;

    public TemplateSpinnerAdapter(Context context, int textViewResourceId, ArrayList<TemplateSummary> templates) {
        // The spinner gets a copy, so later changes to templates do not change what it shows.
        super(context, textViewResourceId, new ArrayList<SpinnerItem>(templates));
        this.templates = templates;
    }

    public ArrayList<TemplateSummary> getTemplates() {
        return templates;
    }
}
