/*
 * Shows announcement banners in a one-column list with pull-to-refresh. onInitView builds the list
 * and the refresh listener, then loads the ANNOUNCEMENTS banners. A pull runs the same load
 * silently and notifies the optional ClickCallback. Tapping an item opens its page URL in a web
 * view and records a page-view event.
 */
package home.announcement;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.refresh.RefreshKernel;
import app.callback.RequestCallback;
import app.tabs.ClickCallback;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import base.BaseFragment;
import base.BaseRecyclerAdapter;

import home.banner.HomeBannerAdapter;

import java.util.ArrayList;
import java.util.List;

import refresh.listener.OnRefreshListener;

public class AnnouncementFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public HomeBannerAdapter adapter;
    /**
     * Starts empty and is replaced by each successful load. The click handler reads this field, so
     * it indexes the list that was loaded last.
     */
    public List<HomeBannerResp.THomeBannerItem> items = new ArrayList<>();
    public SmartRefreshLayout refreshLayout;
    public ClickCallback listener;
    
    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_announcement;
    }
    @Override
    public void onInitView(View view) {
        initViews();
        fetchBanners(false);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(ResourceIds.announcement_list);
        adapter = new HomeBannerAdapter(getContext(), items);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1,RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findView(ResourceIds.refresh_layout);
        refreshLayout.L(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshKernel refreshLayout) {
                fetchBanners(true);
                // The listener is notified on every pull, whether or not the load succeeds.
                if(listener != null){
                    listener.onClick();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions at or past the list size are ignored; for example, position 3 with
                // three items returns here.
                if (items.size() < position + 1) {
                    return;
                }
                HomeBannerResp.THomeBannerItem item = items.get(position);
                WebViewActivity.startShare(getContext(), item.title, item.pageUrl, true);
                PointReporter.getInstance().trackPageView("announcement_item");
            }
        });
    }

    public final void stopRefreshing() {
        // t() runs only when the layout exists and B() returns true. Both result callbacks call
        // this method first.
        if (refreshLayout != null && refreshLayout.B()) {
            refreshLayout.t();
        }
    }

    public final void fetchBanners(boolean isSilent) {
        MessageManager.getInstance().fetchHomeBanner("ANNOUNCEMENTS", new RequestCallback<HomeBannerResp>() {

            @Override
            public void onError(DravadexException dravadexException) {
                stopRefreshing();
                // Loads started by a pull pass true and skip the error view. The first load from
                // onInitView passes false and shows it.
                if (!isSilent)
                    showErrorView();
            }

            @Override
            public void onSuccess(HomeBannerResp data) {
                stopRefreshing();
                // The field is replaced rather than filled, and the adapter gets the same list, so
                // the click handler indexes what is shown.
                items = data.rows;
                adapter.setData(items);
            }
        });
    }
}
