/*
 * Shows a paged list of muted users, each with an unmute button, loaded through SocialManager.
 * loadPage requests the page held in `page`; on success the rows are appended to `items`,
 * load-more is turned off once `total` is reached, and `page` moves on only when rows came back.
 * The adapter reads `items` and `loading` to build its rows: a header at position 0 followed by
 * one row per item, or a single footer row once loading has finished with nothing to show.
 * Pull-to-refresh and a successful unmute both reset `page` to 1, so the list is cleared and
 * rebuilt from the first page.
 */
package com.dravadex.pro.ui.setting.creator.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import ui.click.DebouncedClickListener;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.creator.MuteListModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import androidx.annotation.NonNull;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.config.DomainConfig;
import app.ui.ImageLoader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import ui2.DravadexSnackbar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 静音后禁言页面
 */
public class MuteListActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; used by the adapter's inflaters and by avatar loading.
     */
    public Context context;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    public MuteAdapter adapter;
    /**
     * Replaced with a new list on every page-1 load and appended to on each success; the adapter
     * reads it one position behind because of the header.
     */
    public List<MuteListModel.MuteItem> items;
    /**
     * View types returned by computeItemViewType and dispatched in onCreateViewHolder.
     */
    public final int TYPE_HEADER = 0;
    public final int TYPE_ITEM = 1;
    public final int TYPE_FOOTER = 2;
    /**
     * Next page to request: reset to 1 on refresh and after an unmute, and incremented only when a
     * response carries rows.
     */
    public int page = 1;

    /**
     * Stays true until the first response, success or error; while it is true the empty footer is
     * suppressed, so an empty list shows only the header.
     */
    public boolean loading = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, MuteListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the recycler and refresh views.
        setContentView(ResourceIdsB.x);
        context = this;
        initViews();
    }

    public void initViews() {
        recyclerView = findViewById(ResourceIds.lh);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new MuteAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(ResourceIds.rh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting both fields makes loadPage clear the list, so only the header shows
                // until the response arrives.
                page = 1;
                loading = true;
                loadPage();
            }

        });
        // Requests the current `page`, which the previous onSuccess has already advanced past the
        // last loaded page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage();
            }
        });

        // The dialog is dismissed in both the error and the success callbacks of loadPage.
        showLoadingDialog();
        loadPage();
    }

    public class MuteAdapter extends RecyclerView.Adapter<AbstractMuteHolder> {

        @Override
        public AbstractMuteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than header or item, including TYPE_FOOTER, inflates the footer
            // layout.
            if (viewType == TYPE_HEADER) {
                return new HeaderHolder(LayoutInflater.from(context).inflate(ResourceIdsB.V4, parent, false));
            } else if (viewType == TYPE_ITEM) {
                return new MuteItemHolder(LayoutInflater.from(context).inflate(ResourceIdsB.T4, parent, false));
            } else {
                return new FooterHolder(LayoutInflater.from(context).inflate(ResourceIdsB.U4, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(AbstractMuteHolder holder, int position) {
            // Only item rows bind data; header and footer rows use their layouts unchanged.
            int type = getItemViewType(position);
            if (type == TYPE_ITEM) {
                holder.bind(items.get(position - 1)); // position 修正偏移一个 header
            }
        }

        @Override
        public int getItemCount() {
            return computeItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return computeItemViewType(position);
        }
    }

    public abstract class AbstractMuteHolder extends RecyclerView.ViewHolder {

        public AbstractMuteHolder(View itemView) {
            super(itemView);
        }

        /**
         * No-op by default, so header and footer holders can share the adapter's holder type
         * without binding anything.
         */
        public void bind(MuteListModel.MuteItem muteItem) {

        }
    }

    public class HeaderHolder extends AbstractMuteHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public class MuteItemHolder extends AbstractMuteHolder {
        public ImageView avatar;
        public TextView nickname;
        public TextView dateRange;
        public TextView unmuteButton;

        public MuteItemHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceIds.R9);
            nickname = itemView.findViewById(ResourceIds.ov);
            dateRange = itemView.findViewById(ResourceIds.Xq);
            unmuteButton = itemView.findViewById(ResourceIds.Pl);
        }

        private void loadAvatar(String cover) {
            ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(cover), avatar);
        }

        @Override
        public void bind(MuteListModel.MuteItem muteItem) {
            loadAvatar(muteItem.url);
            nickname.setText(muteItem.nickName);
            String startDate = DateUtils.formatDate(muteItem.mutedDate, "yyyy-MM-dd HH:mm");
            String endDate = DateUtils.formatDate(muteItem.mutedEndDate, "yyyy-MM-dd HH:mm");
            // 31536000000 ms is 365 days; for example start 0 and end 31536000001 gives a span
            // over a year, so "Permanent" is shown instead of the end date.
            if (muteItem.mutedEndDate - muteItem.mutedDate > 31536000000L) {
                // 大于1年
                endDate = "Permanent";
            }
            // Start date on the first line and end date (or "Permanent") on the second.
            dateRange.setText(String.format("%s\n%s", startDate, endDate));
            // A fresh listener is set on every bind, so a recycled holder always acts on the item
            // it currently shows.
            unmuteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    showLoadingDialog();
                    // The entry is identified by the bound item's nickname and channel id.
                    SocialManager.getInstance().deleteMuteEntry(muteItem.nickName, muteItem.channelId, new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException ex) {
                            DravadexSnackbar.forActivity(MuteListActivity.this).error(ex.errorMsg);
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String result) {
                            DravadexSnackbar.forActivity(MuteListActivity.this).infoWithResId(ResourceIds2.fc);
                            // Reloading from page 1 clears the list; the loading dialog shown
                            // above is then dismissed by loadPage's callbacks.
                            page = 1;
                            loadPage();
                        }
                    });
                }
            });
        }
    }

    public class FooterHolder extends AbstractMuteHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private int computeItemCount() {
        // After loading has finished with no items, the adapter has exactly one row, the footer.
        if (!loading && (items == null || items.isEmpty())) {
            return 1;
        } else {
            return items.size() + 1; // 1 表示 header
        }
    }

    private int computeItemViewType(int position) {
        if (!loading && (items == null || items.isEmpty())) {
            return TYPE_FOOTER;
        } else {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * A page-1 call clears `items` and re-enables load-more before requesting; later pages keep
     * the current list and append to it.
     */
    private void loadPage() {
        if (page <= 1) {
            items = new ArrayList<>();
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(true);
        }
        SocialManager.getInstance().loadMuteList(page, new RequestCallback<MuteListModel>() {
            @Override
            public void onError(DravadexException ex) {
                loading = false;
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter(); // 收起刷新头部
                DravadexSnackbar.forActivity(MuteListActivity.this).errorWithResId(ResourceIds2.T4);
            }

            @Override
            public void onSuccess(MuteListModel muteListModel) {
                loading = false;
                // A total of 0 leaves `items` unchanged, so an empty list switches the adapter to
                // its footer.
                if (muteListModel.total > 0) {
                    items.addAll(muteListModel.rows);
                    // Example: with total 25 and pages of 10, the list holds 20 items after two
                    // pages, so more data stays on; after a third page of 5 it holds 25 and
                    // load-more stops.
                    refreshLayout.setNoMoreData(muteListModel.total <= items.size());
                    if (!muteListModel.rows.isEmpty()) {
                        // 本页有数据则下次请求下一页
                        page++;
                    }
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter(); // 收起刷新头部
            }
        });
    }
}
