/*
 * Backs a RecyclerView with a list of string maps. setData stores the list and a copy to show.
 * Binding joins each row's values for the keys in layout. A tap is reported to itemClickListener
 * with the row's position at the moment of the tap. The static fields are shared by every
 * instance.
 */
package app.section.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.view.common.SectionDataSource;
import app.section.R;
import app.section.fragment.SectionItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the main list. Each row shows one record: the values under the keys of layout, in
 * order. A tap on a row calls itemClickListener with the row's position.
 */
public class SectionDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * These are static, so one data source, one focus listener and one tablet flag serve all
     * adapters at once.
     */
    public static SectionDataSource dataSource;
    public static View.OnFocusChangeListener focusListener;
    public static boolean isTablet;

    public Context context;
    public boolean gridVisible;
    public boolean tabletLayout;
    public boolean cellStyleEnabled;
    public String cellStyle;
    public String alternateCellStyle;
    public AdapterView.OnItemClickListener itemClickListener;
    public boolean selectionEnabled;
    public int columnCount;
    public int spacing;
    public int rowCount;
    public boolean loading;
    public List<HashMap<String,String>> records;
    public List<HashMap<String,String>> items;
    public List<String> layout;
    public HashMap<String,String> filterQuery;

    public SectionDataAdapter(Context context) {
        this.context = context;
    }

    /**
     * records keeps the given list; items, the rows shown, is a copy in the given order, so the
     * records' "position" values point at their rows.
     */
    public void setData(List<HashMap<String,String>> data) {
        records = data;
        // data must not be null, because the ArrayList copy constructor throws on null.
        items = new ArrayList<HashMap<String,String>>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // This is zero until setData is first called, so the list starts out empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to parent here; RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.section_item, parent, false);
        return new SectionItemView(v, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HashMap<String,String> record = items.get(position);
        StringBuilder text = new StringBuilder();
        // With a null layout every row shows empty text.
        if (layout != null) {
            for (String key : layout) {
                if (record.get(key) != null) {
                    // Values are joined by two spaces in layout order, and missing keys are
                    // skipped. With layout [name, price] and {name=A, price=5} the row shows "A
                    // 5". A record without name shows "5".
                    text.append(text.length() > 0 ? "  " : "").append(record.get(key));
                }
            }
        }
        ((SectionItemHolder) holder).text.setText(text);
    }

    public static class SectionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView text;
        public SectionDataAdapter owner;

        public SectionItemHolder(View view, SectionDataAdapter owner) {
            super(view);
            view.setOnClickListener(this);
            // The static listener is read when the holder is built, so a later change reaches only
            // holders created after it.
            view.setOnFocusChangeListener(focusListener);
            text = (TextView) view.findViewById(R.id.section_item_text);
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner.itemClickListener != null) {
                // The parent argument is null because the row lives in a RecyclerView. The
                // position is read at tap time, so it follows any moves since binding.
                owner.itemClickListener.onItemClick(null, itemView, getAdapterPosition(), getItemId());
            }
        }
    }
}
