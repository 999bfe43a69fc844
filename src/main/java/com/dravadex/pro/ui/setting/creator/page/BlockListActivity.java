/*
 * Shows a paged list of blocked users in a RecyclerView inside a SmartRefreshLayout. loadBlockList
 * fetches one page at a time from SocialManager and appends the rows to blockList. The shared page
 * and loading fields decide both which page is requested next and how many rows the adapter
 * reports. Pulling to refresh, or a successful per-row request, resets page to 1 so the list is
 * rebuilt from scratch. The adapter turns list state into one header row followed by the items, or
 * a single footer row when nothing was loaded.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.creator.BlockListModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.callback.RequestCallback;
import ui.click.DebouncedClickListener;
import app.config.DomainConfig;
import app.ui.ImageLoader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import ui2.DravadexSnackbar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockListActivity extends BaseActivity {

    /**
     * These three constants are the view-type codes that resolveViewType returns and
     * onCreateViewHolder switches on. A code other than header or item falls through to the footer
     * layout.
     */
    public final int viewTypeHeader = 0;
    public final int viewTypeItem = 1;
    public final int viewTypeFooter = 2;
    public RecyclerView recyclerView;
    public BlockAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    /**
     * page is the next page number to request. It starts at 1 and only advances after a page that
     * returned rows.
     */
    public int page = 1;
    /**
     * loading stays true until the first response or error arrives. While it is true, an empty
     * list still shows the header instead of the footer.
     */
    public boolean loading = true;
    public List<BlockListModel.BlockItem> blockList;

    public static void start(Context context) {
        Intent starter = new Intent(context, BlockListActivity.class);
        context.startActivity(starter);
    }

    // An empty result after loading shows only the footer row; otherwise position 0 is the header.
    public final int resolveViewType(int position) {
        if (!loading && (blockList == null || blockList.isEmpty())) {
            return viewTypeFooter;
        }
        // With three loaded rows, the count is 4: position 0 is the header and positions 1 to 3
        // are items.
        if (position == 0) {
            return viewTypeHeader;
        } else {
            return viewTypeItem;
        }
    }

    /**
     * The result matches resolveViewType. Example: loading with an empty list gives 0 + 1 = 1 row,
     * which is the header. After loading with an empty list it is also 1 row, but that row is the
     * footer.
     */
    public final int countItems() {
        if (!loading && (blockList == null || blockList.isEmpty())) {
            return 1;
        }
        return blockList.size() + 1;

    }

    public void initView() {
        CommonTopBar topBar = findViewById(ResourceIds.top_bar);
        topBar.setTitle(ResourceStrings.block_list_title);

        recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this));
        adapter = new BlockAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(ResourceIds.refresh_layout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout kernel) {
                // Setting loading back to true keeps the header row, rather than the empty footer,
                // visible while page 1 is fetched again.
                page = 1;
                loading = true;
                loadBlockList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout kernel) {
                loadBlockList();
            }
        });
        // The first load shows a loading dialog. Both callbacks of loadBlockList dismiss it.
        showLoadingDialog();
        loadBlockList();
    }

    public final void loadBlockList() {
        // Requesting page 1 or below discards the current rows, so a refresh never mixes old and
        // new entries.
        if(page <= 1){
            blockList = new ArrayList<>();
            adapter.notifyDataSetChanged();
            // Load-more is enabled again here because an earlier setNoMoreData(true) may have
            // stopped it.
            refreshLayout.setEnableLoadMore(true);
        }
        SocialManager.getInstance().loadBlockList(page, new RequestCallback<BlockListModel>() {
            @Override
            public void onError(DravadexException e) {
                // On error, page is left unchanged, so the next load-more retries the same page.
                // The list keeps whatever rows it already had.
                loading = false;
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter();
                DravadexSnackbar.forActivity(BlockListActivity.this).errorWithResId(ResourceStrings.block_list_load_failed);
            }

            @Override
            public void onSuccess(BlockListModel data) {
                loading = false;
                // When total is 0 nothing is appended. With loading now false and an empty list,
                // the adapter then shows only the footer.
                if(data.total >0){
                    blockList.addAll(data.rows);
                    // Example: with total 25, a first page of 20 rows leaves more to load. A
                    // second page of 5 brings the list to 25, which sets no-more-data.
                    refreshLayout.setNoMoreData(data.total <= blockList.size());
                    // An empty page does not advance page, so the next load-more asks for the same
                    // page again.
                    if(!data.rows.isEmpty()){
                        page++;
                    }
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_block_list);
        initView();
    }

    /**
     * Every count and type decision is delegated to countItems and resolveViewType, so the adapter
     * reads the activity's page state directly.
     */
    public class BlockAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == viewTypeHeader) {
                return new BlockListActivity.HeaderViewHolder(LayoutInflater.from(BlockListActivity.this).inflate(ResourceLayouts.item_block_list_header, parent, false));
            } else if (viewType == viewTypeItem) {
                return new BlockListActivity.BlockItemViewHolder(LayoutInflater.from(BlockListActivity.this).inflate(ResourceLayouts.item_block_list_user, parent, false));

            }else{
                return new BlockListActivity.FooterViewHolder(LayoutInflater.from(BlockListActivity.this).inflate(ResourceLayouts.item_block_list_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (resolveViewType(position) == viewTypeItem) {
                // The offset of 1 skips the header row, so position 1 maps to blockList index 0.
                holder.bind(blockList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return countItems();
        }

        @Override
        public int getItemViewType(int position) {
            return resolveViewType(position);
        }
    }

    /**
     * Header and footer holders inherit the empty bind, so onBindViewHolder only needs to fill in
     * item rows.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(BlockListModel.BlockItem item) {

        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView tips = itemView.findViewById(ResourceIds.tv_tips);
            tips.setText(ResourceStrings.block_list_tips);
        }
    }

    public class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class BlockItemViewHolder extends BaseViewHolder {

        public ImageView avatar;
        public TextView nickName;
        public TextView blockedDate;
        public TextView unblockButton;

        public BlockItemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceIds.iv_avatar);
            nickName = itemView.findViewById(ResourceIds.tv_nick_name);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            blockedDate = itemView.findViewById(ResourceIds.tv_blocked_date);
            unblockButton = itemView.findViewById(ResourceIds.tv_unblock);
            // The button label is set in code here instead of coming from ResourceStrings.
            unblockButton.setText("Unblock");
        }

        @Override
        public void bind(BlockListModel.BlockItem item) {
            // A new click listener is attached on every bind because holders are recycled. Each
            // bind makes the button act on the item currently shown, not the item a recycled
            // holder held before.
            loadAvatar(item.url);
            nickName.setText(item.nickName);
            String date = DateUtils.formatDate(item.blockedDate, "yyyy-MM-dd HH:mm");
            blockedDate.setText(date);
            unblockButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showLoadingDialog();
                    // The request sends this row's nickName and channelId through blockNickUser
                    // and shows a loading dialog while it runs.
                    SocialManager.getInstance().blockNickUser(item.nickName, item.channelId, new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException e) {
                            DravadexSnackbar.forActivity(BlockListActivity.this).error(e.errorMsg);
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String data) {
                            DravadexSnackbar.forActivity(BlockListActivity.this).infoWithResId(ResourceStrings.unblock_success);
                            // On success the dialog is not dismissed here. Resetting page to 1
                            // makes loadBlockList rebuild the list from the first page, and its
                            // callbacks close the dialog.
                            page = 1;
                            loadBlockList();
                        }
                    });

                }
            });
        }

        public final void loadAvatar(final String url) {
            // The stored url is first resolved through DomainConfig, and the resulting address is
            // loaded as a cropped image into this row's avatar.
            String imageUrl = DomainConfig.resolveImageUrl(url);
            ImageLoader.loadCroppedImage(BlockListActivity.this, imageUrl, avatar);
        }
    }

}
