package app.section.list;

import android.content.Context;

/**
 * The main-list adapter SectionFragment creates.
 */
public class GridSectionAdapter extends SectionDataAdapter {

    public GridSectionAdapter(Context context) {
        super(context);
    }
}
