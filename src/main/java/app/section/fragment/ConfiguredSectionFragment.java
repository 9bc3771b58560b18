/*
 * Concrete section fragment built from a SectionConfig plus load options. SectionFragment casts
 * itself to this class to read "enableLoadMore", so loadOptions must be non-null before its view
 * is created.
 */
package app.section.fragment;

import android.os.Bundle;

public class ConfiguredSectionFragment extends SectionFragment {

    public Bundle loadOptions;
    public int pageLimit;
    public int pendingPosition;

        public ConfiguredSectionFragment() {
        }

        /**
         * Config values land under the base class's names: columnCount in sectionMode, spacing in
         * pageSize and rowCount in rowHeight.
         */
        public ConfiguredSectionFragment(SectionConfig config, Bundle loadOptions)
        {
            this.sectionMode = config.columnCount;
            this.pageSize = config.spacing;
            this.rowHeight = config.rowCount;
            this.dataSource =config.dataSource;
            this.focusListener= config.focusListener;
            this.scrollPosition=config.initialPosition;
            this.filterKey = config.filterKey;
            this.pageLimit=config.pageLimit;
            this.loadOptions= loadOptions;
        }
}
