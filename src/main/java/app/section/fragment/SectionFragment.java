/*
 * Shows records from a SectionDataSource in a main list and, when enabled, a side list of section
 * labels that scrolls the main list to a record. onCreateView wires both adapters, sorts the
 * records into side rows with year headers in date mode, gives the side adapter a height to
 * divide, and sets visibilities for the empty and non-empty cases. The scroll listener, data
 * observer and onDestroyView share the loading flag: reaching the bottom sets it and requests
 * more, and a whole-data change clears it. Subclasses must be ConfiguredSectionFragment, because
 * view and scroll code cast to it.
 */
package app.section.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.view.common.SectionDataSource;
import app.section.R;
import app.section.SectionItemDecoration;
import app.section.list.GridSectionAdapter;
import app.section.list.RecordComparator;
import app.section.list.SectionAdapter;
import app.section.list.SectionDataAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SectionFragment extends  Fragment  implements AdapterView.OnItemClickListener
{

    /**
     * gridAdapter and gridList form the side label list; sectionAdapter and sectionList form the
     * main record list.
     */
    public SectionAdapter gridAdapter;
    public SectionDataAdapter sectionAdapter;
    public RecyclerView sectionList;
    public RecyclerView gridList;
    /**
     * Both this and gridVisible must be true for the side list to be shown or observed.
     */
    public boolean showGrid=true;
    public SectionDataSource dataSource;
    /**
     * onCreateView sets this true in alphabet mode and false on phones otherwise; on tablets
     * outside alphabet mode it keeps its prior value.
     */
    public boolean gridVisible;
    public boolean tabletLayout;
    public   int sectionMode;
    public int rowHeight;
    public int pageSize;
    /**
     * Copied from the config's initialPosition; onResume scrolls to the item after it.
     */
    public   int scrollPosition;
    /**
     * Snapshots the scroll listener takes from the layout manager at the bottom of the list.
     */
    public   int firstVisibleItem=0, childCount, totalItemCount;
    /**
     * True from a load request until the data observer sees a change or the view is destroyed;
     * while true, no further load is requested.
     */
    public   boolean loading=false;
    /**
     * When non-null, the record, layout, query, load-more and open calls all use the data source's
     * filtered variants; the value itself is not read in this class.
     */
    public   String filterKey;
    public   boolean showMessage=true;
    public   View.OnFocusChangeListener focusListener;
    public  View rootView;
    public  View messageView;
    public AdapterDataObserver dataObserver;
    public AdapterDataObserver gridObserver;
    public View gridHeader;


    public SectionFragment() {

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_recycler, container, false);
            sectionList =  (RecyclerView)rootView.findViewById(R.id.section_list);

            messageView = rootView.findViewById(R.id.id_message_view);
            gridList =  (RecyclerView)rootView.findViewById(R.id.id_grid_section);
            // SectionHolder sets the same tag on each clicked row view, and onItemClick reads it
            // to tell side-list clicks from main-list clicks.
            gridList.setTag(R.string.grid_section_active, "true");
            gridList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false));
            gridHeader = rootView.findViewById(R.id.id_section);

            // Phones start with the side list off; a "sectionMode" argument of "alphabet" in any
            // case then turns it on, on any device. getArguments must be non-null here.
            if(!getActivity().getResources().getBoolean(R.bool.isTablet)) {
                gridVisible = false;
                tabletLayout = false;
            }
            if ("alphabet".equalsIgnoreCase(getArguments().getString("sectionMode")) ) {
                gridVisible= true;
            }

            // Provisional visibility; the empty and non-empty branches below set it again.
            if( gridVisible && showGrid) {
                gridList.setVisibility(View.VISIBLE);
                gridHeader.setVisibility(View.VISIBLE);
            }else {
                gridList.setVisibility(View.GONE);
                gridHeader.setVisibility(View.GONE);
            }


            rootView.findViewById(R.id.id_grid_footer).setVisibility(View.GONE);
            rootView.findViewById(R.id.id_grid_footer).setVisibility(View.GONE);
            sectionList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            sectionList.addItemDecoration(new SectionItemDecoration(getActivity(),false));
            sectionList.getItemAnimator().setAddDuration(1000);
            sectionList.getItemAnimator().setChangeDuration(1000);
            sectionList.getItemAnimator().setMoveDuration(1000);
            sectionList.getItemAnimator().setRemoveDuration(1000);

            sectionAdapter = new GridSectionAdapter(getActivity());
            // These three are assigned through the class, so they are static and shared by every
            // SectionDataAdapter; the fragment that created its view last sets them.
            SectionDataAdapter.dataSource = dataSource;
            SectionDataAdapter.focusListener = focusListener;
            sectionAdapter.gridVisible = gridVisible;
            sectionAdapter.tabletLayout = tabletLayout;
            sectionAdapter.cellStyleEnabled = false;
            sectionAdapter.cellStyle = null;
            sectionAdapter.alternateCellStyle = null;
            SectionDataAdapter.isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
            sectionAdapter.itemClickListener= this;
            sectionAdapter.selectionEnabled= false;
             sectionAdapter.columnCount= sectionMode;

        List<HashMap<String,String>> sectionData = null;
            if(filterKey != null) {
                sectionData = dataSource.getFilteredRecords();
            }else {
                sectionData = dataSource.getRecords();
            }
            sectionAdapter.setData(sectionData);


            gridAdapter = new SectionAdapter(getActivity(), getArguments().getString("textKey"), getArguments().getString("sectionMode"));
            // data is sectionAdapter.records itself, so the sort below reorders that list in
            // place.
            List<HashMap<String,String>> data = sectionAdapter.records;

            gridAdapter.rows.clear();
            gridAdapter.headerCount=0;
            // sortType is the section mode: date mode puts later months first under the "MMMM
            // yyyy" format, while alphabet and other unmatched modes sort by plain string.
            Collections.sort(data, new RecordComparator( gridAdapter.textKey, gridAdapter.sectionMode,"MMMM yyyy"));
            try {
                String headerKey = "";
                int index = 0;
                // Trace in date mode for "March 2021", "January 2021", "December 2020": header
                // "2021", entries "Mar" and "Jan", header "2020", entry "Dec", so headerCount is
                // 2. Other modes add one entry per record and no headers.
                for (HashMap<String, String> row : data) {
                    String newHeaderKey = row.get(gridAdapter.textKey);
                    if ("date".equalsIgnoreCase(gridAdapter.sectionMode)) {
                        SimpleDateFormat sdf_src_orig = new SimpleDateFormat("MMMM yyyy", Locale.US);
                        SimpleDateFormat sdf_des_orig = new SimpleDateFormat("yyyy");

                        newHeaderKey = sdf_des_orig.format(sdf_src_orig.parse(newHeaderKey));
                    }

                    // The index check makes the first record always open a header; after that a
                    // header starts whenever the year changes, which relies on the sort grouping
                    // years together.
                    if ("date".equalsIgnoreCase(gridAdapter.sectionMode) && (index == 0 || !headerKey.equals(newHeaderKey))) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("viewType", String.valueOf(2));
                        temp.put(gridAdapter.textKey, newHeaderKey);
                        // A header takes the "position" of its first record, so tapping a year
                        // jumps to that year's first record.
                        temp.put("position", row.get("position"));

                        gridAdapter.headerCount++;
                        gridAdapter.rows.add(temp);
                    }
                    if ("date".equalsIgnoreCase(gridAdapter.sectionMode)) {

                        // Entry labels are month abbreviations in the device's default locale,
                        // parsed from the US English month name.
                        SimpleDateFormat sdf_src = new SimpleDateFormat("MMM");
                        SimpleDateFormat sdf_des = new SimpleDateFormat("MMMM yyyy", Locale.US);

                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("viewType", String.valueOf(1));
                        temp.put(gridAdapter.textKey, sdf_src.format(sdf_des.parse(row.get(gridAdapter.textKey))));
                        temp.put("position", row.get("position"));
                        gridAdapter.rows.add(temp);
                    } else {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("viewType", String.valueOf(1));
                        temp.put(gridAdapter.textKey, row.get(gridAdapter.textKey));
                        temp.put("position", row.get("position"));
                        gridAdapter.rows.add(temp);
                    }

                    index++;
                    headerKey = newHeaderKey;
                }
            }catch(ParseException ex)
            {
                // One unparsable date drops all built rows and shows a copy of the raw records
                // instead, with no header rows.
                gridAdapter.rows = new ArrayList<HashMap<String,String>>(data);
                gridAdapter.headerCount = 0;
            }


        gridAdapter.itemClickListener =this;


            // The side adapter divides availableHeight among its rows: tablets use the root view
            // measured at most 780 pixels high, phones the full display height, e.g. 1920 on a
            // 1080x1920 screen.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (getActivity().getResources().getBoolean(R.bool.isTablet)) {

                rootView.measure(View.MeasureSpec.makeMeasureSpec(1078,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec
                        .makeMeasureSpec(780, View.MeasureSpec.AT_MOST));
                gridAdapter.availableHeight = rootView.getMeasuredHeight();
            }else {
                rootView.measure(View.MeasureSpec.makeMeasureSpec(1080,
                        View.MeasureSpec.AT_MOST), View.MeasureSpec
                        .makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                gridAdapter.availableHeight = dm.heightPixels;
                System.out.print(("*** Available hgt***")+gridAdapter.availableHeight);
            }

            // query stays null unless filtered, so the main adapter's filterQuery is cleared in
            // the unfiltered case.
            HashMap<String, String> query=null;
            if(filterKey != null) {
               sectionAdapter.layout = dataSource.getFilteredLayout();
                query=dataSource.getFilterQuery();
            }else {
                sectionAdapter.layout= dataSource.getLayout();
            }

            sectionAdapter.filterQuery = query;
            // The observer is registered before the adapter is attached, and the adapter gets the
            // current loading value.
            dataObserver = new AdapterDataObserver();
            sectionAdapter.spacing = pageSize;
            sectionAdapter.rowCount = rowHeight;
            sectionAdapter.loading = loading;
            sectionAdapter.registerAdapterDataObserver(dataObserver);
            sectionList.setAdapter(sectionAdapter);

            // The side-list observer is registered only when the side list is shown. onDestroyView
            // unregisters it under a matching gridVisible check.
            if( gridVisible && showGrid) {
                gridObserver = new AdapterDataObserver();
                gridAdapter.registerAdapterDataObserver(gridObserver);
                gridList.setAdapter(gridAdapter);

            }


            // With load-more on, a new LinearLayoutManager replaces the one set earlier, and the
            // listener keeps that same instance so its visible-position reads match the list.
            if(Boolean.valueOf(((ConfiguredSectionFragment)this).loadOptions.getBoolean("enableLoadMore"))) {

                LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                sectionList.setLayoutManager(gridLayoutManager);
                sectionList.setOnScrollListener(new LinearLoadMoreListener(this, gridLayoutManager));
            }
            sectionList.setOnCreateContextMenuListener(this);



        // No items: the main list turns INVISIBLE, the message shows when showMessage is set, and
        // with showGrid the side list turns INVISIBLE rather than GONE, keeping its space even if
        // gridVisible is false.
        if(sectionAdapter == null || sectionAdapter.items ==null || sectionAdapter.items.isEmpty())
        {

            sectionList.setVisibility(View.INVISIBLE);
            if(showMessage) {
                messageView.setVisibility(View.VISIBLE);
            }else {
                messageView.setVisibility(View.GONE);
            }

            if(showGrid) {

                gridList.setVisibility(View.INVISIBLE);
                gridHeader.setVisibility(View.INVISIBLE);
            }else {
                gridList.setVisibility(View.GONE);
                gridHeader.setVisibility(View.GONE);
            }
            if(tabletLayout) {
                // Alpha 45 of 255 leaves about 18% of the side list's background opacity; the list
                // must have a background drawable.
                gridList.getBackground().setAlpha(45);
                gridHeader.setVisibility(View.GONE);
            }

        }else {

            sectionList.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);

            // The side list shows only when it has rows; on phones with "sectionMode" exactly
            // "alphabet" its header is hidden and its background set to white.
            if(gridVisible && showGrid && gridList != null && gridAdapter.getItemCount()>0) {
                gridList.setVisibility(View.VISIBLE);
                gridHeader.setVisibility(View.VISIBLE);
                if(!getActivity().getResources().getBoolean(R.bool.isTablet)) {
                    if("alphabet".equals(getArguments().getString("sectionMode"))) {
                        gridHeader.setVisibility(View.GONE);
                        gridList.setBackgroundColor(Color.WHITE);
                    }
                }
            }else {
                if(gridList != null)
                    gridList.setVisibility(View.GONE);
                gridHeader.setVisibility(View.GONE);

            }
            if(tabletLayout) {
                if(gridList != null)
                    gridList.getBackground().setAlpha(45);
                gridHeader.setVisibility(View.GONE);
            }

        }

         rootView.findViewById(R.id.id_grid_footer).setVisibility(View.GONE);
        rootView.findViewById(R.id.id_left_footer_text).setVisibility(View.GONE);

        return rootView;
    }




    @Override
    public void onDestroyView() {

        // The check skips cleanup when onCreateView never ran; loading is reset so a recreated
        // view can request loads again.
        if(sectionAdapter != null && dataObserver != null) {
            sectionAdapter.unregisterAdapterDataObserver(dataObserver);
            loading = false;
            if(gridVisible && gridAdapter != null && gridObserver != null) {
                gridAdapter.unregisterAdapterDataObserver(gridObserver);
            }

        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A positive scrollPosition scrolls to the item after it, e.g. 5 shows item 6; 0 leaves
        // the list at the top.
        if (scrollPosition > 0) {
            sectionList.scrollToPosition(scrollPosition+1);
        }
    }


    /**
     * Registered on both adapters; only whole-data-set notifications reach onChanged, while range
     * notifications leave loading as it is.
     */
    public class AdapterDataObserver extends RecyclerView.AdapterDataObserver {


        // New data ends a pending load, so the bottom of the list may ask for more again.
        @Override
        public void onChanged()
        {
            loading = false;
        }
    }

    /**
     * onScrolled casts itself to LinearLoadMoreListener, so that is the subclass this code
     * requires.
     */
    public abstract class ScrollLoadMoreListener extends RecyclerView.OnScrollListener {

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Runs on every scroll callback while the list cannot scroll further down. A load is
            // requested only when none is pending; the data observer clears the flag.
            if(!recyclerView.canScrollVertically(1) ) {
                LinearLoadMoreListener listener = (LinearLoadMoreListener) this;
                // The snapshots are stored on the fragment; only totalItemCount feeds the request
                // below.
                listener.fragment.childCount = listener.layoutManager.getChildCount();
                listener.fragment.totalItemCount = listener.layoutManager.getItemCount();
                listener.fragment.firstVisibleItem = listener.layoutManager.findFirstVisibleItemPosition();
                // The flag is reread from the load options on every bottom-of-list callback.
                Boolean enableLoadMore = Boolean.valueOf(((ConfiguredSectionFragment)listener.fragment).loadOptions.getBoolean("enableLoadMore"));
                if (enableLoadMore && !listener.fragment.loading) {
                    // The list is disabled only while the load calls run and is enabled again
                    // right after they return.
                    listener.fragment.sectionList.setEnabled(false);

                    SectionFragment owner = listener.fragment;
                    // loadMore receives the item count at the time of the request, e.g. 40 with 40
                    // rows loaded; loadMoreFiltered gets no count.
                    final int preLast = owner.totalItemCount;

                    Log.i("...", "LoadMoreCalled");
                    // Set before the request so later scroll callbacks skip loading until the
                    // observer clears the flag.
                    owner.loading = true;

                    if (owner.filterKey != null) {
                        owner.dataSource.loadMoreFiltered();
                    } else {
                        owner.dataSource.loadMore(preLast);
                    }

                    owner.sectionList.setEnabled(true);
                }
            }
        }
    }

    /**
     * Serves both lists: a view tagged grid_section_active comes from the side list and scrolls
     * the main list; any other view is a main-list click.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // String.valueOf turns a missing tag into "null", so untagged views take the main-list
        // branch.
        if ("true".equalsIgnoreCase(String.valueOf(view.getTag(R.string.grid_section_active)))) {

            // The target is the side row's "position" plus one, e.g. 10 gives item 11; targets
            // within 100 items of the first visible one scroll smoothly, farther ones jump.
            if (Math.abs(((LinearLayoutManager) sectionList.getLayoutManager()).findFirstVisibleItemPosition() - Integer.parseInt(gridAdapter.rows.get(position).get("position"))) < 100) {
                ((LinearLayoutManager) sectionList.getLayoutManager()).smoothScrollToPosition(sectionList, null, Integer.parseInt(gridAdapter.rows.get(position).get("position"))+1);

                try {
                    // The target is then placed 24 pixels above the list's top edge; exceptions
                    // from this step are discarded.
                    LinearLayoutManager llm = ((LinearLayoutManager) sectionList.getLayoutManager());
                            llm.scrollToPositionWithOffset(Integer.parseInt(gridAdapter.rows.get(position).get("position"))+1, -24);
                }catch (Exception ex){
                }

            } else {
                ((LinearLayoutManager) sectionList.getLayoutManager()).scrollToPosition(Integer.parseInt(gridAdapter.rows.get(position).get("position"))+1);
                try {
                    LinearLayoutManager llm = ((LinearLayoutManager) sectionList.getLayoutManager());
                    llm.scrollToPositionWithOffset(Integer.parseInt(gridAdapter.rows.get(position).get("position"))+1, -24);
                }catch (Exception ex){
                }
            }

        } else {
            // Rows with viewType "2" are headers and open nothing; a filtered fragment opens via
            // openFilteredRecord without the clicked row.
            if(sectionAdapter.items.get(position) != null){
                if(!"2".equalsIgnoreCase(sectionAdapter.items.get(position).get("viewType")))
                {
                    if(filterKey != null) {
                        this.dataSource.openFilteredRecord();
                    }else {
                        this.dataSource.openRecord( sectionAdapter.items.get(position), position);
                    }
                }
            }
        }
    }


}
