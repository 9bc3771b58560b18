/*
 * Drives a ConfiguredSectionFragment against a fake data source inside a Robolectric activity. It
 * checks what the main list and the side list show, and which source methods taps and scrolling
 * call. The fake Source records each callback as a string in calls, so tests can assert on the
 * exact calls and their order. open builds the config and the option bundles, attaches the
 * fragment and idles the main looper, so the lists are laid out before any view holder is looked
 * up. Tests tagged sw600dp run with a tablet-width configuration, where gridVisible can bring up
 * the side list.
 */
package app.section.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.view.common.SectionDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ConfiguredSectionFragmentTest {

    static class Source implements SectionDataSource {
        /**
         * records feed the plain list; filtered feeds the list used when a filter key is set.
         */
        List<HashMap<String,String>> records = new ArrayList<>(), filtered = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        HashMap<String,String> query = new HashMap<>();
        public List<HashMap<String,String>> getRecords() { return records; }
        public List<HashMap<String,String>> getFilteredRecords() { return filtered; }
        public List<String> getLayout() { return Arrays.asList("name", "amount"); }
        public List<String> getFilteredLayout() { return Arrays.asList("amount"); }
        public HashMap<String,String> getFilterQuery() { return query; }
        public void loadMore(int offset) { calls.add("loadMore " + offset); }
        public void loadMoreFiltered() { calls.add("loadMoreFiltered"); }
        /**
         * The recorded text carries the record's name and the tapped position, for example open
         * Alpha 1.
         */
        public void openRecord(HashMap<String,String> record, int position) { calls.add("open " + record.get("name") + " " + position); }
        public void openFilteredRecord() { calls.add("openFiltered"); }
    }

    static HashMap<String,String> row(String name, String amount, String position) {
        HashMap<String,String> row = new HashMap<>();
        row.put("name", name);
        row.put("amount", amount);
        row.put("position", position);
        return row;
    }

    Source source = new Source();

    /**
     * filterKey goes into the config, loadMore into the options bundle passed to the constructor,
     * and mode into the arguments as sectionMode. gridVisible is set before the fragment is
     * attached.
     */
    ConfiguredSectionFragment open(String filterKey, boolean loadMore, boolean gridVisible, String mode) {
        SectionConfig config = new SectionConfig();
        config.dataSource = source;
        config.filterKey = filterKey;
        Bundle options = new Bundle();
        options.putBoolean("enableLoadMore", loadMore);
        ConfiguredSectionFragment fragment = new ConfiguredSectionFragment(config, options);
        Bundle args = new Bundle();
        args.putBoolean("enablePullToRefresh", false);
        args.putString("textKey", "name");
        args.putString("sectionMode", mode);
        fragment.setArguments(args);
        fragment.gridVisible = gridVisible;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; the idle afterwards lets the RecyclerViews lay
        // out, so findViewHolderForAdapterPosition returns holders.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    static String text(ConfiguredSectionFragment f, int position) {
        // Reads a row's text; if the position is not laid out the holder is null and this throws.
        return ((TextView) f.sectionList.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void showsRecordsAndOpensTappedOne() {
        source.records.add(row("Beta", "2", "0"));
        source.records.add(row("Alpha", "1", "1"));
        source.records.add(row("Gamma", "3", "2"));
        ConfiguredSectionFragment f = open(null, false, true, null);

        assertEquals(View.VISIBLE, f.sectionList.getVisibility());
        assertEquals(View.INVISIBLE, f.messageView.getVisibility());
        assertEquals(3, f.sectionList.getAdapter().getItemCount());
        // Row text is the layout fields, name then amount, joined by two spaces. Rows keep the
        // source order, so Beta comes first.
        assertEquals("Beta  2", text(f, 0));
        // the side list stays off on a phone, even when asked for
        assertEquals(View.GONE, f.gridList.getVisibility());
        // The side list's rows are ordered by name, so Alpha leads there although it is second in
        // the records.
        assertEquals("Alpha", f.gridAdapter.rows.get(0).get("name"));

        // Tapping position 1 passes the Alpha record and position 1 to openRecord.
        f.sectionList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("open Alpha 1"), source.calls);
    }

    @Test
    public void alphabetModeShowsSideListOnPhoneWithoutHeader() {
        source.records.add(row("B", "2", "0"));
        source.records.add(row("A", "1", "1"));
        // On a phone with gridVisible false, alphabet mode still shows the side list but hides its
        // header.
        ConfiguredSectionFragment f = open(null, false, false, "alphabet");
        assertEquals(View.VISIBLE, f.gridList.getVisibility());
        assertEquals(View.GONE, f.gridHeader.getVisibility());
    }

    @Test
    public void noRecordsShowsMessage() {
        ConfiguredSectionFragment f = open(null, false, false, null);
        assertEquals(View.INVISIBLE, f.sectionList.getVisibility());
        assertEquals(View.VISIBLE, f.messageView.getVisibility());
    }

    @Test
    public void headerRowOpensNothing() {
        HashMap<String,String> header = row("2021", "", "0");
        // viewType 2 marks the row as a header; tapping it calls no source method.
        header.put("viewType", "2");
        source.records.add(header);
        source.records.add(row("Mar", "5", "1"));
        ConfiguredSectionFragment f = open(null, false, false, null);
        f.sectionList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(source.calls.isEmpty());
    }

    @Test
    public void filterKeyUsesFilteredRecordsLayoutAndQuery() {
        source.records.add(row("Beta", "2", "0"));
        source.filtered.add(row("Alpha", "1", "0"));
        ConfiguredSectionFragment f = open("name", true, false, null);

        // With a filter key the adapter shows only the filtered records, laid out by the filtered
        // layout, so the row reads just the amount 1.
        assertEquals(1, f.sectionAdapter.getItemCount());
        assertEquals("1", text(f, 0));
        // The adapter holds the source's own query map, not a copy.
        assertSame(source.query, f.sectionAdapter.filterQuery);
        f.sectionList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With load-more on and a filter key set, the filtered load and open methods are called
        // instead of loadMore and openRecord. Only their presence is checked, not their order.
        assertTrue(source.calls.contains("loadMoreFiltered"));
        assertTrue(source.calls.contains("openFiltered"));
    }

    @Test
    public void reachingTheBottomLoadsMore() {
        for (int i = 0; i < 3; i++) source.records.add(row("N" + i, "" + i, "" + i));
        ConfiguredSectionFragment f = open(null, true, false, null);
        // The first layout reaches the bottom of three rows and asks for more at offset 3, the
        // number of records shown.
        assertEquals("loadMore 3", source.calls.get(0));
        // further callbacks at the bottom wait for the pending page; new data lets it ask again
        LinearLoadMoreListener bottom = new LinearLoadMoreListener(f, (LinearLayoutManager) f.sectionList.getLayoutManager());
        bottom.onScrolled(f.sectionList, 0, 0);
        assertEquals(1, source.calls.size());
        source.records.add(row("N3", "3", "3"));
        // setData with a fourth record ends the pending wait, so the next bottom callback asks at
        // offset 4.
        f.sectionAdapter.setData(source.records);
        shadowOf(Looper.getMainLooper()).idle();
        bottom.onScrolled(f.sectionList, 0, 0);
        assertEquals(Arrays.asList("loadMore 3", "loadMore 4"), source.calls);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void dateModeSideListHasYearHeadersAndMonths() {
        source.records.add(row("March 2021", "1", "0"));
        source.records.add(row("May 2020", "2", "1"));
        source.records.add(row("January 2021", "3", "2"));
        ConfiguredSectionFragment f = open(null, false, true, "date");

        assertEquals(View.VISIBLE, f.gridList.getVisibility());
        List<String> labels = new ArrayList<>();
        for (HashMap<String,String> r : f.gridAdapter.rows) labels.add(r.get("viewType") + r.get("name") + r.get("position"));
        // Each label is viewType, then name, then position. Years become type 2 headers, newest
        // first, each carrying the position of its first month. Months become type 1 rows, cut to
        // three letters and sorted newest first within their year. So the list reads: 2021 header
        // at 0, Mar at 0, Jan at 2, 2020 header at 1, May at 1.
        assertEquals(Arrays.asList("220210", "1Mar0", "1Jan2", "220201", "1May1"), labels);
        // headerCount counts the two year headers.
        assertEquals(2, f.gridAdapter.headerCount);

        // English month names still read on a German device
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            labels.clear();
            for (HashMap<String,String> r : open(null, false, true, "date").gridAdapter.rows) labels.add(r.get("viewType") + r.get("position"));
            // The records are the same, so the types and positions match the English run above,
            // with names left out.
            assertEquals(Arrays.asList("20", "10", "12", "21", "11"), labels);
        } finally {
            // Restoring the default locale keeps the German setting from leaking into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void alphabetModeSharesHeightAndTappedLabelScrolls() {
        for (int i = 0; i < 120; i++) source.records.add(row(String.format("Name %03d", i), "" + i, "" + i));
        ConfiguredSectionFragment f = open(null, false, true, "alphabet");

        // availableHeight is shared by the 120 labels; 780 / 120 in integer division gives 6
        // pixels each.
        assertEquals(780, f.gridAdapter.availableHeight);
        // Scrolling the side list first lays out label 110, so its holder can be found.
        f.gridList.scrollToPosition(110);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder label = f.gridList.findViewHolderForAdapterPosition(110);
        assertEquals(780 / 120, label.itemView.getHeight());
        label.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager lm = (LinearLayoutManager) f.sectionList.getLayoutManager();
        // Tapping label 110 leaves main-list item 111 first visible, with its top 24 pixels above
        // the list's edge, and calls no data-source method.
        assertEquals(111, lm.findFirstVisibleItemPosition());
        assertEquals(-24, lm.findViewByPosition(111).getTop());
        assertTrue(source.calls.isEmpty());
    }
}
