/*
 * Plain settings holder copied by ConfiguredSectionFragment's constructor; a non-null filterKey
 * later switches data calls to filtered variants, and unset numeric fields stay 0.
 */
package app.section.fragment;

import android.view.View;

import app.data.view.common.SectionDataSource;

public class SectionConfig {

    public int columnCount;
    public int rowCount;
    public int spacing=0;
    public SectionDataSource dataSource;
    public View.OnFocusChangeListener focusListener;
    public boolean enableScroll= true;
    public int initialPosition=0;
    public String filterKey=null;
    public int pageLimit=0;
    public SectionConfig()
    {

    }
}
