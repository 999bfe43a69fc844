/*
 * Shows one message-center category as a pull-to-refresh list. The category comes from the
 * fragment arguments in onCreate, and initView wires the views and runs the first load.
 * "Announcements" loads home banners converted into messages. Other categories fetch messages, and
 * "All" also appends announcements and syncs "NotificationsAll". Every successful load ends in
 * refreshAdapter, which pushes the list to the adapter and reports unread ids the first time only.
 */
package app.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.bean.home.MessageResp;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.callback.RequestCallback;

import app.util.StringUtils;

import org.json.JSONObject;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import messages.MessageAdapter;

import app.tabs.ClickCallback;

import app.navigation.RouteFacade;

import app.resources.ResourceIds;

import app.resources.LayoutIds;

import logging.AppLog;

import ui.BaseFragment;

import adapter.BaseRecyclerAdapter;

/**
 * 消息中心/各类别对应的消息列表
 */
public class MessageListFragment extends BaseFragment {
    /**
     * Handed to the adapter in setupAdapter. fetchMessages later replaces this reference, and
     * refreshAdapter passes the current list through setData.
     */
    public List<MessageResp> messages = new ArrayList();
    public MessageAdapter messageAdapter;
    /**
     * Set to true after the first refreshAdapter. It stops further unread reports and makes
     * reloadIfNeeded do nothing.
     */
    public boolean unreadReported = false;
    /**
     * Ids are appended on every refreshAdapter call and are not cleared in this class.
     */
    public List<String> unreadIds = new ArrayList();
    public Context context;
    public ClickCallback listener;

    public SmartRefreshLayout refreshLayout;
    public View emptyView;
    public RecyclerView recyclerView;
    /**
     * Stays "" if the fragment has no arguments, which routes loads to fetchMessages("").
     */
    public String category = "";

    @Override
    public void initView(View root) {
        this.context = getContext();
        this.refreshLayout = root.findViewById(ResourceIds.refresh);
        this.emptyView = findView(ResourceIds.empty_view);
        this.recyclerView = findView(ResourceIds.recycler_view);
        // A pull reloads by the same category rule as the first load, then notifies any listener
        // set through setListener.
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (category.equals("Announcements")) {
                    loadAnnouncements(true, true);
                } else {
                    fetchMessages(category);
                }
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        // The adapter must exist before any load, because load callbacks end in refreshAdapter.
        this.setupAdapter();

        if (category.equals("Announcements"))
            loadAnnouncements(true, true);
        else
            fetchMessages(this.category);
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Converts each banner row to a MessageResp. A banner still inside its show window counts as
     * unread (readFlag 0); otherwise it counts as read. The first flag decides whether to replace
     * the list (Announcements tab) or append to it (All tab, after fetched messages).
     */
    public final void loadAnnouncements(boolean needClearListBeforeAdd, boolean needNotifyAnnouncementDataSetChanged) {
        MessageManager.getInstance().fetchHomeBanner("ANNOUNCEMENTS",
                new RequestCallback<HomeBannerResp>() {
                    @Override
                    public void onError(DravadexException error) {
                        refreshLayout.closeHeaderOrFooter();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(HomeBannerResp response) {
                        List<MessageResp> data = new ArrayList<>();
                        for (int i = 0; i < response.rows.size(); i++) {
                            HomeBannerResp.THomeBannerItem item = response.rows.get(i);
                            MessageResp message = new MessageResp();
                            message.setTitle(item.title);
                            message.setContent(item.content);
                            message.setCreateTime(item.createTime);
                            message.setMWebAction(item.pageUrl);
                            message.readFlag = isBannerActive(item) ? 0 : 1;
                            message.setType(item.actionType);
                            data.add(message);
                        }
                        if (needClearListBeforeAdd) {
                            messages.clear();
                        }
                        messages.addAll(data);
                        // Sorts newest first: the right side is compared against the left, so a
                        // larger createTime comes earlier.
                        messages.sort((Comparator<MessageResp>) (left, right) -> Double.compare(right.getCreateTime(), left.getCreateTime()));
                        refreshLayout.closeHeaderOrFooter();
                        // Visibility is set from the merged list, which overrides what
                        // fetchMessages set from its data alone for "All".
                        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(!messages.isEmpty() ? View.VISIBLE : View.GONE);
                        refreshAdapter();
                        hideLoading();
                    }
                });
    }

    /**
     * 检测 公告（轮播图）的 展示时间是否 满足条件，超出后不展示，针对轮播图设置的 展示时间
     *
     * @param item 轮播图数据
     * @return 当前时间是否允许展示该 轮播图
     */
    public boolean isBannerActive(HomeBannerResp.THomeBannerItem item) {
        // Compares in seconds. Example: createTime 1,000,000,000 ms gives 1,000,000 s; with
        // showTimeInterval 3600 the banner is active while the current time is at most 1,003,600
        // s.
        long currentTime = System.currentTimeMillis() / 1000;
        long needShowTime = (item.createTime / 1000) + item.showTimeInterval;
        return needShowTime >= currentTime;
    }

    /**
     * The loading indicator is shown only for "All". For that category, hideLoading runs in
     * loadAnnouncements after the merge.
     */
    public final void fetchMessages(String category) {
        if (category.equals("All"))
            showLoading();
        MessageManager.getInstance().fetchMessages(category, new RequestCallback<List<MessageResp>>() {
            public void onError(DravadexException error) {
                refreshLayout.closeHeaderOrFooter();
                hideLoading();
                // The empty view is shown only when nothing was loaded before; an existing list
                // stays on screen.
                if (messages == null || messages.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            public void onSuccess(List<MessageResp> data) {
                refreshLayout.closeHeaderOrFooter();
                emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(!data.isEmpty() ? View.VISIBLE : View.GONE);
                // Replaces the list with the server result. For "All", announcements are then
                // appended onto this list, not cleared.
                messages = data;
                if (category.equals("All")) {
                    loadAnnouncements(false, true);
                    markRead("NotificationsAll");
                } else {
                    refreshAdapter();
                }
            }
        });
    }

    public final void setupAdapter() {
        this.messageAdapter = new MessageAdapter(getContext(), this.messages, this.category);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, 1, false));
        recyclerView.setAdapter(this.messageAdapter);

        messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes this fragment's list, which is the one last passed to the
                // adapter. Items with neither a web nor an app action do nothing when tapped.
                if (messages != null) {
                    MessageResp message = messages.get(position);
                    if (!hasNoAction(message)) {
                        openMessage(message);
                        PointReporter.getInstance().trackPageView("notification_item");
                    }
                }
            }
        });
    }

    public final boolean hasNoAction(MessageResp message) {
        return StringUtils.isBlank(message.getMWebAction()) && StringUtils.isBlank(message.getMAppAction());
    }

    /**
     * Calls refreshSyncRecord for the given category with an empty second argument and true, and
     * does nothing with the result.
     */
    public final void markRead(String category) {
        MessageManager.getInstance().refreshSyncRecord(category, "", true, new RequestCallback<String>() {
            public void onError(DravadexException error) {
            }

            public void onSuccess(String data) {
            }
        });
    }

    public final void refreshAdapter(){
        this.messageAdapter.setUnreadOnly(true);
        this.messageAdapter.setData(this.messages);

        // Gathers every unread message id as a string.
        for (MessageResp msg : this.messages) {
            if (msg.getReadFlag() == 0) {
                this.unreadIds.add("" + msg.getId());
            }
        }

        // Reports only on the first refresh that has unread ids. A first refresh with none still
        // sets the flag below, so later unread ids are never reported.
        if (!this.unreadIds.isEmpty() && !this.unreadReported) {
            this.reportUnreadRead(this.unreadIds);
        }
        AppLog.debug("");
        this.unreadReported = true;
    }

    public final void openMessage(MessageResp message) {
        if (message != null) {
            // An app action is preferred over a web action. Either route gets the message params
            // parsed as a JSONObject.
            if (message.getMAppAction() != null && !StringUtils.isBlank(message.getMAppAction())) {
                RouteFacade.route(this.context, message.getMAppAction(), "", new JSONObject(message.getParams()));
            } else if (message.getMWebAction() != null && !StringUtils.isBlank(message.getMWebAction())) {
                RouteFacade.route(this.context, "", message.getMWebAction(), new JSONObject(message.getParams()));
            }
        }
    }

    /**
     * Refetches only while the first refresh has not completed.
     */
    public void reloadIfNeeded(Context context) {
        if (!this.unreadReported) {
            this.fetchMessages(this.category);
        }
    }

    public final void reportUnreadRead(List<String> ids) {
        MessageManager.getInstance().markMessagesRead(ids);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_message_c2c;
    }

    /**
     * Passes the category through arguments, which onCreate reads back.
     */
    public static MessageListFragment newInstance(String category){
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            category = getArguments().getString("category");
        }
    }
}
