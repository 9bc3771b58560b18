package app.data.view.common;

import java.util.HashMap;
import java.util.List;

/**
 * What a section list shows and what it does with a tapped record. The caller hands one in through
 * SectionConfig.dataSource. Each record is a map of its values; "position" is its place in the main
 * list, which the side list scrolls to.
 */
public interface SectionDataSource {

    List<HashMap<String,String>> getRecords();

    List<HashMap<String,String>> getFilteredRecords();

    /** The record keys whose values a row shows, in order. */
    List<String> getLayout();

    List<String> getFilteredLayout();

    HashMap<String,String> getFilterQuery();

    /** Asks for the records after the first offset ones. */
    void loadMore(int offset);

    void loadMoreFiltered();

    void openRecord(HashMap<String,String> record, int position);

    void openFilteredRecord();
}
