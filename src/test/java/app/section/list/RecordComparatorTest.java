/*
 * Checks how RecordComparator orders rows by one key for each sort type. Dates sort newest first,
 * numbers with thousands separators sort in either direction, and anything else sorts as
 * case-sensitive text. Values that don't parse fall back to text order. sort wraps each value in a
 * row under key k, sorts with the comparator and returns the values in their new order.
 */
package app.section.list;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class RecordComparatorTest {

    static List<String> sort(RecordComparator<HashMap<String,String>> comparator, String... values) {
        List<HashMap<String,String>> rows = new ArrayList<>();
        for (String v : values) {
            HashMap<String,String> row = new HashMap<>();
            row.put("k", v);
            rows.add(row);
        }
        Collections.sort(rows, comparator);
        List<String> out = new ArrayList<>();
        for (HashMap<String,String> row : rows) out.add(row.get("k"));
        return out;
    }

    @Test
    public void datesSortNewestFirstWithDefaultFormat() {
        RecordComparator<HashMap<String,String>> c = new RecordComparator<>("k", "date");
        assertEquals(Arrays.asList("02/01/2021", "12/31/2020", "01/15/2020"), sort(c, "01/15/2020", "02/01/2021", "12/31/2020"));
        // With no format given, the date type uses MM/dd/yyyy, as the month-first values above
        // show.
        assertEquals("MM/dd/yyyy", c.dateFormat);
    }

    @Test
    public void unparsableDatesFallBackToText() {
        // Neither value parses as a date, so they come back in ascending text order.
        assertEquals(Arrays.asList("later", "soon"), sort(new RecordComparator<>("k", "date"), "soon", "later"));
    }

    @Test
    public void numbersSortWithThousandsSeparators() {
        // Commas are dropped before comparing, so 1,250 sorts as 1250: above 99 and below 12000.5.
        assertEquals(Arrays.asList("99", "1,250", "12,000.5"), sort(new RecordComparator<>("k", "ascending"), "1,250", "12,000.5", "99"));
        assertEquals(Arrays.asList("12,000.5", "1,250", "99"), sort(new RecordComparator<>("k", "descending"), "1,250", "99", "12,000.5"));
        // a value that is not a number falls back to text order, in the same direction
        assertEquals(Arrays.asList("n/a", "5"), sort(new RecordComparator<>("k", "descending"), "5", "n/a"));
    }

    @Test
    public void otherTypesSortAsText() {
        // A null type compares as case-sensitive text, so capitals come before all lowercase
        // letters.
        assertEquals(Arrays.asList("Apple", "Beta", "apple"), sort(new RecordComparator<>("k", null), "apple", "Beta", "Apple"));
    }

    @Test
    public void nullRowCountsAsEqual() {
        RecordComparator<HashMap<String,String>> c = new RecordComparator<>("k", "string");
        // A null row on either side compares as equal rather than throwing.
        assertEquals(0, c.compare(null, new HashMap<String,String>()));
        assertEquals(0, c.compare(new HashMap<String,String>(), null));
    }
}
