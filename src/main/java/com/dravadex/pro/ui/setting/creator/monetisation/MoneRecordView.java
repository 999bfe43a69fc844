/*
 * Shows a creator's settlement records as a list that is paged on the client, with records fetched
 * from the server in larger pages. Records from each server response are appended to records, and
 * showPage copies the current pageSize-long slice into visibleRecords, which RecordAdapter renders
 * below a header row. The pager's previous/next clicks move pageIndex and ask for the next server
 * page when the loaded records run low. The fetching flag, page and total are shared between the
 * request callbacks and the click handler to keep requests from overlapping or running past the
 * end.
 */
package com.dravadex.pro.ui.setting.creator.monetisation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.social.creator.SocialSettleRecordModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.runtime.widget.DravadexLoadingView;
import com.dravadex.pro.ui.main.social.post.PreviousNextView;

import com.dravadex.pro.R;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;

import app.util.DateUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneRecordView extends FrameLayout {

    /**
     * Shown in place of the list while the first server page loads, and its visibility also
     * decides the adapter's item count.
     */
    public DravadexLoadingView loadingView;
    public RecyclerView recyclerView;
    public RecordAdapter adapter;
    public PreviousNextView pager;
    public View container;
    /**
     * One-based server page number used by fetchRecords, stepped back on a failed request so the
     * next attempt asks for the same page.
     */
    public int page = 1;
    /**
     * Record count reported by the server, used to stop fetching and to compute the pager's page
     * total.
     */
    public int total = 0;
    /**
     * Zero-based client page index, clamped in showPage to the pages the loaded records can fill.
     */
    public int pageIndex = 0;
    /**
     * Rows per client page, stays 0 until initPager measures the container after the first
     * response.
     */
    public int pageSize = 0;
    /**
     * Every record loaded so far across server pages, in response order.
     */
    public List<SocialSettleRecordModel.SettleRecordItem> records = new ArrayList<>();
    /**
     * Slice of records for the current client page, which is what the adapter binds.
     */
    public List<SocialSettleRecordModel.SettleRecordItem> visibleRecords = new ArrayList<>();
    public long lastClickTime = 0;
    /**
     * Set while a request is in flight so a next click cannot start a second overlapping request.
     */
    private boolean fetching = false;
    public IndexedCallback<String> orderPickListener;

    public MoneRecordView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public final void fetchRecords() {
        // Fetching page 1 starts a fresh list, so a reload does not append duplicates to earlier
        // results.
        if (page == 1) {
            records = new ArrayList<>();
        }
        fetching = true;
        SocialManager.getInstance().loadSettleRecords(page, new RequestCallback<SocialSettleRecordModel>() {
            @Override
            public void onSuccess(SocialSettleRecordModel socialSettleRecordModel) {
                fetching = false;
                loadingView.setVisibility(GONE);
                // Total comes from each response, so it follows the server's latest count.
                total = socialSettleRecordModel.total;
                if (!socialSettleRecordModel.rows.isEmpty()) {
                    records.addAll(socialSettleRecordModel.rows);
                }
                // Only repaints when still on the first client page; otherwise the appended
                // records appear on the next click.
                initPager();
            }

            @Override
            public void onError(DravadexException e) {
                fetching = false;
                if (page > 1) {
                    // Rolling back the increment made by the click handler lets the next click
                    // request the same page again.
                    page--;
                }
                loadingView.setVisibility(GONE);
                initPager();
            }
        });
    }

    public void setOrderPickClick(IndexedCallback<String> listener) {
        orderPickListener = listener;
    }

    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_mone_record, this);

        container = findViewById(R.id.record_container);
        recyclerView = findViewById(R.id.record_list);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        // The adapter reads visibleRecords, records and loadingView directly from this view, so it
        // needs no data of its own.
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        loadingView = findViewById(R.id.loading_view);

        pager = findViewById(R.id.previous_next_view);
        pager.setClickListener(new PreviousNextView.PageClickListener() {
            @Override
            public void onPageClick(boolean previous, boolean next) {
                // ignore clicks that follow the previous one within 200 ms
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (previous) {
                    pageIndex--;
                }
                if (next) {
                    pageIndex++;
                    // load the next server page once the loaded records no longer cover four pages ahead
                    if (!fetching && records.size() < total && (pageIndex + 4) * pageSize >= records.size()) {
                        page++;
                        fetchRecords();
                    }
                }
                // Runs even when a fetch starts, so the page changes at once from the records
                // already loaded.
                showPage();
            }
        });
        // Hidden until initPager has a page size, since showPage divides by pageSize.
        pager.setVisibility(GONE);

        // Starts loading as soon as the view is built, so constructing it triggers a network
        // request.
        loadData();
    }

    public void loadData() {
        // With nothing loaded it restarts from server page 1 behind the loading view; otherwise it
        // just returns to the first client page without a request.
        if (records.isEmpty()) {
            page = 1;
            loadingView.setVisibility(VISIBLE);
            fetchRecords();
        } else {
            pageIndex = 0;
            showPage();
        }
    }

    public class RecordAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        /**
         * Position 0 is always the header; the footer only appears when no records are loaded.
         */
        public final int TYPE_HEADER = 0;
        public final int TYPE_ITEM = 1;
        public final int TYPE_FOOTER = 2;

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_mone_record_header, parent, false));
            }
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_mone_record_empty, parent, false));
            }
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_mone_record, parent, false);
            return new RecordViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_ITEM) {
                // Shifted by one because the header takes position 0, so position 1 binds
                // visibleRecords index 0.
                int index = position - 1;
                holder.bind(index);
            }
        }

        @Override
        public int getItemCount() {
            // While loading, only the header row is shown.
            if (loadingView.getVisibility() == VISIBLE) {
                return 1;
            }
            // At least two rows so that, with no records, the header is followed by one footer
            // row.
            return Math.max(visibleRecords.size() + 1, 2);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // Checks records rather than visibleRecords, so every non-header row is an item
            // whenever anything is loaded.
            if (records.isEmpty()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
    }


    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Index into visibleRecords last bound to this holder, or -1 before any bind.
         */
        public int position = -1;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int pos) {
            position = pos;
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class RecordViewHolder extends BaseViewHolder {

        public TextView dateView, profitView, subscribesView, payingView, feeView, intervalView;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_text);
            profitView = itemView.findViewById(R.id.profit_text);
            subscribesView = itemView.findViewById(R.id.subscribes_text);
            payingView = itemView.findViewById(R.id.paying_text);
            feeView = itemView.findViewById(R.id.fee_text);
            intervalView = itemView.findViewById(R.id.interval_text);
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            // Out-of-range or empty slices leave the row's previous text in place instead of
            // throwing.
            if (visibleRecords.isEmpty() || pos >= visibleRecords.size()) {
                return;
            }
            SocialSettleRecordModel.SettleRecordItem item = visibleRecords.get(pos);
            if (item == null) {
                return;
            }
            dateView.setText(DateUtils.formatDate(item.splitDate, "yyyy-MM-dd"));
            profitView.setText(String.format("%s USD", item.profitInUsd));

            subscribesView.setText("" + item.totalSubscribes);

            // With 3 paying out of 12 total subscribes this shows "3 (25.00%)"; a zero total shows
            // 0 rather than dividing by zero.
            float per = item.totalSubscribes > 0 ? item.payingSubscribes * 100f / item.totalSubscribes : 0;
            payingView.setText(String.format("%d (%.2f%%)", item.payingSubscribes, per));

            feeView.setText(String.format("%s USD", item.feeInUsd));
            intervalView.setText(getIntervalText(item.settleInterval));

        }

        /**
         * Maps the interval name case-insensitively to a localized label, falling back to a
         * default label for any other value.
         */
        public final String getIntervalText(String interval) {
            if (interval.equalsIgnoreCase("PerMonth")) {
                return getResources().getString(R.string.per_month);
            }
            if (interval.equalsIgnoreCase("PerQuarter")) {
                return getResources().getString(R.string.per_quarter);
            }
            if (interval.equalsIgnoreCase("PerYear")) {
                return getResources().getString(R.string.per_year);
            }
            return getResources().getString(R.string.interval_default);
        }
    }

    public final void initPager() {
        // Page size and pager are set up only while on the first client page, so later responses
        // do not reset the user's position.
        if (pageIndex > 0) {
            return;
        }
        // Posted so the container has been measured before its height is read.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // page size is the number of rows that fit below the header, at least five
                if (pageSize <= 0) {
                    int containerHeight = container.getMeasuredHeight();
                    int titleHeight = DisplayUtils.dpToPx(82.0F);
                    int itemHeight = DisplayUtils.dpToPx(57.0F);
                    // At a density of 2, 82 dp is 164 px and 57 dp is 114 px, so a 1400 px
                    // container gives (1400 - 164) / 114 = 10 rows; an unmeasured or short
                    // container goes negative or small and falls back to 5.
                    int itemCount = (containerHeight - titleHeight) / itemHeight;
                    pageSize = (itemCount);
                    pageSize = Math.max(5, pageSize);
                }

                pager.setVisibility(VISIBLE);
                showPage();
            }
        });
    }

    public final void showPage() {
        if (records.isEmpty()) {
            pager.setVisibility(GONE);
            adapter.notifyDataSetChanged();
            return;
        }

        pageIndex = Math.max(0, pageIndex);
        // With 23 records and pageSize 10, the highest index is (23 - 1) / 10 = 2, so a click past
        // the loaded records stays on the last loaded page.
        pageIndex = Math.min((records.size() - 1) / pageSize, pageIndex);

        if (!visibleRecords.isEmpty()) {
            visibleRecords.clear();
        }

        // Index 2 with pageSize 10 copies records 20 up to 23 when 23 are loaded.
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, records.size());
        visibleRecords.addAll(records.subList(start, end));

        adapter.notifyDataSetChanged();

        // The page count is rounded up from the server total, so 45 records at 10 per page show 5
        // pages even if fewer are loaded.
        pager.updatePage(pageIndex + 1, (total + pageSize - 1) / pageSize);
    }
}
