/*
 * Adapter for the side list of section labels. Each row map gives its label under textKey, its
 * view type under "viewType" (2 for a bold header, otherwise an entry) and a "position" in the
 * main list. The owning fragment fills rows, headerCount and availableHeight before attaching it,
 * and entry heights split availableHeight among the rows. A click tags the row view and passes the
 * adapter position to itemClickListener.
 */
package app.section.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.section.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter implements View.OnClickListener
{

    public Context context;
    public List<HashMap<String,String>> rows=new ArrayList<HashMap<String,String>>();
    public AdapterView.OnItemClickListener itemClickListener;
    public int headerCount;
    public int availableHeight;
    public String textKey = null;
    public String textColor;
    public String sectionMode = null;
    public SectionAdapter(Context context, String textKey, String sectionMode) {
        this.context = context;
        this.textKey = textKey;
        this.sectionMode = sectionMode;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SectionHolder sectionHolder = (SectionHolder) holder;
        sectionHolder.label.setText(rows.get(position).get(textKey));
        // textColor must be a string Color.parseColor accepts, such as "#333333"; when set it also
        // shrinks text to 12sp.
        if(textColor != null){
            sectionHolder.label.setTextColor(Color.parseColor(textColor));
            sectionHolder.label.setTextSize(12);
        }
        int subHeaderHeight=50;
        // section header rows keep the sub-header height
        int rowHeight=subHeaderHeight;
        // Header styling is applied only to type 2 holders; RecyclerView recycles holders per view
        // type, so entry holders never carry the bold face or fixed colour.
        if(sectionHolder.getItemViewType()==2) {
            sectionHolder.label.setTypeface(null, Typeface.BOLD);
            sectionHolder.label.setTextColor(Color.parseColor("#01579b"));
        }else {
            rowHeight=0;
            try {
                // Entries share what the headers leave, in integer pixels: availableHeight 1920
                // with 2 headers among 12 rows gives (1920 - 100) / 10 = 182; 800 with 1 header
                // among 20 rows gives 39, raised to the 80 minimum.
                rowHeight=(int) (Math.ceil((availableHeight - subHeaderHeight *headerCount)/(rows.size()-headerCount)));
                if(rowHeight < 80){
                     rowHeight=80;
                }

                // Alphabet mode ignores headers and the minimum: 1920 spread over 26 rows gives 73
                // pixels.
                if(sectionMode != null && "alphabet".equals(sectionMode)){
                    rowHeight=(int) (Math.ceil(availableHeight/rows.size()));
                    System.out.print("****row hght****"+rowHeight+"$$$ Available height $$$$"+availableHeight);
                }
            }catch (Exception ex)
            {

            }
        }
        // Header rows get 50 pixels; rowHeight is 0 only if the entry computation threw, and then
        // the label keeps its current height.
        if(rowHeight>0)
            sectionHolder.label.setHeight( rowHeight);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Headers and entries share one layout; only binding tells them apart.
        View v = LayoutInflater.from(context).inflate(R.layout.section_layout, parent, false);

        return new SectionHolder(v,this);
    }

    public static class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public TextView  label;
        public SectionAdapter owner;

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            if (owner.itemClickListener != null) {
                // The tag is how SectionFragment.onItemClick recognises a side-list click; the
                // parent argument passed on is null.
                itemView.setTag(R.string.grid_section_active, "true");
                owner.itemClickListener.onItemClick(null, itemView, position, getItemId());
            }

        }

        public SectionHolder(View view, SectionAdapter owner) {
            super(view);
            view.setOnClickListener(this);
            label = (TextView)view.findViewById(R.id.section_label);
            this.owner = owner;
        }

    }

    @Override
    public int getItemViewType(int position)
    {
        // Rows without "viewType" count as entries (1); a non-numeric value throws
        // NumberFormatException.
        HashMap<String, String> sectionPosition = rows.get(position);
        if(sectionPosition.get("viewType")!=null)
            return Integer.parseInt(sectionPosition.get("viewType"));
        return 1;
    }

}
