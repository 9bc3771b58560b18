/*
 * Main-list holder that hands its view and owning SectionDataAdapter straight to the base holder.
 */
package app.section.fragment;

import android.view.View;

import app.section.list.SectionDataAdapter;

public class SectionItemView extends SectionDataAdapter.SectionItemHolder {

    public SectionItemView(View view, SectionDataAdapter owner) {
        super(view, owner);
    }
}
