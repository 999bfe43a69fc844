/*
 * Shows a channel's members in two sections, moderators first and then other users, with paging,
 * pull-to-refresh, debounced search and a popup on each row for switching a member's role.
 * refresh() empties both lists, bumps a generation counter and requests page 1. fetchModerators()
 * sorts each returned row into one list or the other by its moderator flag and then advances the
 * page. The adapter maps list positions onto section headers plus the two lists, and reads both
 * lists, which refresh() creates on its first call. A successful role change calls refresh()
 * again, reloading from page 1 with the current search term.
 */
package com.dravadex.pro.ui.setting.creator.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.ModeratorModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.CommonSearchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import resources.ResourceDrawables;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

import app.callback.RequestCallback;
import ui.click.DebouncedClickListener;
import compat.ColorUtil;
import app.config.DomainConfig;
import app.ui.ImageLoader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.social.comments.ActionMenuAdapter;
import app.moderation.SidebarListPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import ui2.DravadexSnackbar;
import app.util.DateUtils;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModeratorListActivity extends BaseActivity {
    /**
     * Read from the "intent_id" extra that launch() sets and passed to every load and role
     * request.
     */
    public String channelId;
    public Context context;
    public ModeratorAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public List<ModeratorModel.ModeratorItem> moderators;
    public List<ModeratorModel.ModeratorItem> users;

    /**
     * Next page to request; reset to 1 by refresh() and advanced only after a reply that carries
     * rows.
     */
    public int page = 1;
    /**
     * Member count reported by the server, compared with the combined list sizes to decide when
     * load-more stops.
     */
    public long total = 0;
    /**
     * Search term sent with every load; it stays empty until the first debounced search fires.
     */
    public String keyword = "";

    public final int viewTypeHeader = 0;
    public final int viewTypeModerator = 1;
    public final int viewTypeUser = 2;

    public SidebarListPopup rolePopup;
    public ActionMenuAdapter roleAdapter;
    public Handler handler = new Handler();
    public Runnable searchRunnable;
    /**
     * Incremented by each refresh(); a load compares its captured value against this so that
     * replies from older loads are dropped.
     */
    private int loadGeneration = 0;

    public static void launch(Context context, String channelId) {
        Intent intent = new Intent(context, ModeratorListActivity.class);
        intent.putExtra("intent_id", channelId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.w);

        context = this;
        channelId = getIntent().getStringExtra("intent_id");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending search so that it cannot call refresh() after the activity is destroyed.
        if (handler != null && searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        handler = null;
    }

    public void initViews() {
        recyclerView = findViewById(ResourceIds.lh);
        DravadexLinearLayoutManager linearLayoutManager = new DravadexLinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ModeratorAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        refreshLayout = findViewById(ResourceIds.rh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more requests the current page, which the last successful load already
                // advanced.
                fetchModerators();
            }
        });


        CommonSearchView searchView = findViewById(ResourceIds.hj);
        searchView.setHint("Search User");
        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(String key, boolean isClose) {
                // A null key is ignored, and the isClose flag is not used.
                if (key != null) {
                    // Debounce typing: only the last input within 800 ms triggers a reload
                    if (searchRunnable != null) {
                        handler.removeCallbacks(searchRunnable);
                    }
                    searchRunnable = new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDialog();
                            // The keyword changes only when the delay fires, so a load-more during
                            // typing still uses the previous term.
                            keyword = key;
                            refresh();
                        }
                    };
                    handler.postDelayed(searchRunnable, 800);
                }
            }
        });
        // Moving focus to another view keeps the search field from taking focus and opening the
        // keyboard when the screen opens.
        searchView.clearFocus();
        findViewById(ResourceIds.dl).requestFocus();


        // Initial load, which also creates both lists before the adapter reads them.
        refresh();
    }


    private void fetchModerators() {
        // Captured per request so that this callback can tell whether a refresh has happened since
        // it was sent.
        final int generation = loadGeneration;
        SocialManager.getInstance().loadModerators(channelId, page, keyword, new RequestCallback<ModeratorModel>() {
            @Override
            public void onSuccess(ModeratorModel response) {
                // A reply to a load started before the latest refresh is ignored.
                if (generation != loadGeneration) {
                    return;
                }
                // A null reply or null rows leaves the page and total unchanged, so the next
                // load-more asks for the same page again.
                if (response != null && response.rows != null) {
                    total = response.total;
                    for (ModeratorModel.ModeratorItem item : response.rows) {
                        if (item.moderator) {
                            moderators.add(item);
                        } else {
                            users.add(item);
                        }
                    }
                    page++;
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter();
                // Example: with a total of 25, a first page of 20 rows gives 20 < 25 and load-more
                // stays on; a second page of 5 gives 25 >= 25 and the footer reports no more data.
                if (moderators.size() + users.size() >= total) {
                    refreshLayout.setNoMoreData(true);
                }
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                refreshLayout.closeHeaderOrFooter();
                DravadexSnackbar.forActivity(ModeratorListActivity.this).error(e.errorMsg);
            }
        });
    }

    /**
     * Order matters: clearing before notifying stops the list from showing stale rows, and bumping
     * the generation before fetching makes any reply still in flight be ignored.
     */
    public final void refresh() {
        if (moderators == null) {
            moderators = new ArrayList<>();
        } else {
            moderators.clear();
        }
        if (users == null) {
            users = new ArrayList<>();
        } else {
            users.clear();
        }
        loadGeneration++;
        adapter.notifyDataSetChanged();
        // Re-enables load-more, which a previous load may have switched off.
        refreshLayout.setNoMoreData(false);
        page = 1;
        fetchModerators();
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        public TextView headerText;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = itemView.findViewById(ResourceIds.Tt);
        }

        public void setTitle(String title) {
            headerText.setText(title);
        }
    }

    public class ModeratorViewHolder extends BaseViewHolder {
        public ImageView avatar;
        public ImageView creatorBadge;
        public TextView nicknameText;
        public TextView sinceText;
        public TextView roleText;
        public View moreButton;
        public ModeratorViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ResourceIds.R9);
            creatorBadge = itemView.findViewById(ResourceIds.U9);
            nicknameText = itemView.findViewById(ResourceIds.ov);
            sinceText = itemView.findViewById(ResourceIds.Xn);
            roleText = itemView.findViewById(ResourceIds.Cs);
            moreButton = itemView.findViewById(ResourceIds.R0);
        }

        private void loadAvatar(String avatarUrl) {
            avatarUrl = DomainConfig.resolveImageUrl(avatarUrl);
            ImageLoader.loadCroppedImage(context, avatarUrl, avatar);
        }

        /**
         * The request is chosen from the item's current flag: a moderator is removed and anyone
         * else is added. On success the loading dialog stays up until the reload that refresh()
         * starts dismisses it; on failure it is dismissed here.
         */
        public final void toggleModerator(ModeratorModel.ModeratorItem item) {
            showLoadingDialog();
            if (item.moderator) {
                SocialManager.getInstance().removeModerator(item.getNickName(), item.getChannelId(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        DravadexSnackbar.forActivity(ModeratorListActivity.this).infoWithResId(ResourceStrings.s1);
                        refresh();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        DravadexSnackbar.forActivity(ModeratorListActivity.this).error(e.errorMsg);
                        dismissLoadingDialog();
                    }
                });
            } else {
                SocialManager.getInstance().addModerator(item.getNickName(), item.getChannelId(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        DravadexSnackbar.forActivity(ModeratorListActivity.this).infoWithResId(ResourceStrings.r1);
                        refresh();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        DravadexSnackbar.forActivity(ModeratorListActivity.this).error(e.errorMsg);
                        dismissLoadingDialog();
                    }
                });
            }
        }

        /**
         * Rebinding replaces the click listener, so the menu always acts on the item now shown in
         * this row.
         */
        public void bind(ModeratorModel.ModeratorItem item) {
            loadAvatar(item.getUrl());
            nicknameText.setText(item.getNickName());
            roleText.setText(item.moderator ? "Moderator" : "User");
            // The since line is written only for moderators and only when the inflated layout has
            // that view.
            if (sinceText != null && item.moderator) {
                String date = DateUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd");
                sinceText.setText("Since " + date);
            }
            creatorBadge.setVisibility(item.creator ? View.VISIBLE : View.GONE);

            moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    showRoleMenu(view, item);
                }
            });
        }


        /**
         * Index 0 of the menu means moderator and index 1 means user, matching selectedPos. A new
         * adapter is built on every call, while the popup itself is created once and only
         * re-anchored afterwards.
         */
        public final void showRoleMenu(View anchor, ModeratorModel.ModeratorItem item) {
            List<String> menuData = Arrays.asList("Moderator", "User");
            int selectedPos = item.moderator ? 0 : 1;

            roleAdapter = new ActionMenuAdapter(menuData, context, selectedPos);
            if (rolePopup == null) {
                rolePopup = new SidebarListPopup(context);
                ((ListPopupWindow) rolePopup).setBackgroundDrawable(ColorUtil.getDrawable(context, ResourceDrawables.l));
                ((ListPopupWindow) rolePopup).setAdapter(roleAdapter);
                ((ListPopupWindow) rolePopup).setWidth(DisplayUtils.dpToPx(120.0F));
                ((ListPopupWindow) rolePopup).setAnchorView(anchor);
            } else {
                ((ListPopupWindow) rolePopup).setAdapter(roleAdapter);
                ((ListPopupWindow) rolePopup).setAnchorView(anchor);
            }

            ((ListPopupWindow) rolePopup).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    rolePopup.dismiss();
                    // Choosing the role the member already has just closes the menu. Example: on a
                    // moderator row selectedPos is 0, and tapping "User" at position 1 removes the
                    // moderator role.
                    if (position != selectedPos) {
                        toggleModerator(item);
                    }
                }
            });

            // Tapping the button while the popup is open closes it instead of showing it again.
            if (rolePopup.isShowing()) {
                rolePopup.dismiss();
            } else {
                rolePopup.show();
            }
        }
    }

    public class ModeratorAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Headers, moderator rows and user rows each inflate their own layout.
            if (viewType == viewTypeHeader) {
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(ResourceLayouts.M4, parent, false));
            } else if (viewType == viewTypeModerator) {
                return new ModeratorViewHolder(LayoutInflater.from(context).inflate(ResourceLayouts.L4, parent, false));
            } else {
                return new ModeratorViewHolder(LayoutInflater.from(context).inflate(ResourceLayouts.N4, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == viewTypeHeader) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The first header sits at 0, which is below the moderator count whenever
                // moderators exist, so it reads "Moderators"; the second header sits at size + 1
                // and reads "Users". With no moderators, 0 < 0 is false and the only header reads
                // "Users".
                headerViewHolder.setTitle(position < moderators.size() ? "Moderators" : "Users");
                return;
            }
            ModeratorViewHolder moderatorViewHolder = (ModeratorViewHolder) holder;
            // Positions are shifted by one header per non-empty section
            if (!moderators.isEmpty()) {
                if (position <= moderators.size()) {
                    moderatorViewHolder.bind(moderators.get(position - 1));
                } else {
                    moderatorViewHolder.bind(users.get(position - 2 - moderators.size()));
                }
            } else {
                // With no moderators there is one header only, so users start at position 1.
                moderatorViewHolder.bind(users.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Each non-empty section adds its rows plus one header; with both lists empty the
            // count is 0 and no header is shown.
            int count = 0;
            if (!moderators.isEmpty()) {
                count += moderators.size() + 1;
            }
            if (!users.isEmpty()) {
                count += users.size() + 1;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return viewTypeHeader;
            }
            if (!moderators.isEmpty() && position == moderators.size() + 1) {
                return viewTypeHeader;
            }
            if (!moderators.isEmpty() && position <= moderators.size()) {
                return viewTypeModerator;
            }
            return viewTypeUser;
        }
    }
}
