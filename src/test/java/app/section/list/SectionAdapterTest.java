/*
 * Checks that SectionAdapter sizes header rows and label rows from the space left, with a floor of
 * 80 for labels. add appends a row with a viewType and bumps headerCount for headers, as the
 * adapter expects. bind creates and binds a holder the way a RecyclerView would.
 */
package app.section.list;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    /**
     * Rows are read by the key label.
     */
    SectionAdapter adapter = new SectionAdapter(RuntimeEnvironment.getApplication(), "label", null);

    void add(String label, int viewType) {
        HashMap<String,String> row = new HashMap<>();
        row.put("label", label);
        row.put("viewType", "" + viewType);
        adapter.rows.add(row);
        if (viewType == 2) adapter.headerCount++;
    }

    TextView bind(int position) {
        // A FrameLayout stands in for the RecyclerView as the parent.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(adapter.context), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView;
    }

    @Test
    public void rowsShareTheHeightLeftButNeverBelow80() {
        add("2021", 2);
        add("2020", 2);
        for (int i = 0; i < 8; i++) add("M" + i, 1);
        adapter.availableHeight = 1000;
        assertEquals(50, bind(0).getMinHeight());
        assertEquals("M0", bind(2).getText().toString());
        // These fit 1000 less two 50-pixel headers, which leaves 900 for eight labels: 112.5 each,
        // kept as 112.
        assertEquals(112, bind(2).getMinHeight());
        adapter.availableHeight = 300;
        // At 300 the same split gives (300 - 100) / 8 = 25 per label, so the floor of 80 applies.
        assertEquals(80, bind(2).getMinHeight());
    }
}
