/*
 * Scroll listener holding one fragment and the LinearLayoutManager its list uses; the base
 * onScrolled casts itself to this class to read both.
 */
package app.section.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLoadMoreListener extends SectionFragment.ScrollLoadMoreListener {
    public final LinearLayoutManager layoutManager;
    public final SectionFragment fragment;

    public LinearLoadMoreListener(SectionFragment fragment, LinearLayoutManager layoutManager) {
        // Supplies the enclosing fragment that the inner base listener class needs.
        fragment.super();
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }
}
