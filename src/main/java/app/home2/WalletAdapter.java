/*
 * Feeds the wallet RecyclerView one column of rows: a banner header, one row per currency account,
 * then a footer. rebuildRows assembles the list on the main thread and diffs it against the
 * committed rows with PositionDiffCallback. commitRows then swaps the backing list and dispatches
 * the changes. The banner holder is created once and kept, so updateBanner, refresh and
 * setAccounts can reach it directly. Row types are 3 for the banner, 1 for accounts and 2 for the
 * footer.
 */
package app.home2;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.home.HomeBannerResp;

import app.resources.ResourceIdsB;
import app.wallet.assets.FilterListener;
import app.diff.PositionDiffCallback;
import app.diff.WalletRow;
import ui.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包页面适配器
 * 单列列表：头部 + 币种卡片列表 + Footer
 */
public class WalletAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    public Context context;
    public RecyclerView recyclerView;
    public List<CurrencyAccount> accounts = new ArrayList<>();

    public WalletRow bannerRow;
    public List<WalletRow> accountRows = new ArrayList<>();
    public WalletRow footerRow;
    /**
     * The list the adapter reports to RecyclerView; it is replaced only inside commitRows.
     */
    public List<WalletRow> rows = new ArrayList<>();

    public FilterListener listener;

    // 缓存 BannerHolder 引用，用于调用 updateEyeIcon
    public FuturesBannerHolder bannerHolder;

    /**
     * RecyclerView rejects change notifications while computing layout, so in that case the whole
     * rebuild is posted and redone later. Any exception falls back to a full refresh, by which
     * point rows may already hold the new list.
     */
    public void commitRows(List<WalletRow> newRows, DiffUtil.DiffResult diffResult) {
        try {
            // 安全检查：如果 RecyclerView 正在计算布局，不要调用 dispatchUpdatesTo
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(this::rebuildRows);
                return;
            }

            rows.clear();
            rows.addAll(newRows);
            diffResult.dispatchUpdatesTo(this);
        } catch (Exception e) {
            notifyDataSetChanged();
        }
    }

    public WalletAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        // RecyclerView 引用
        this.recyclerView = recyclerView;

        // Banner and footer row objects are created once and placed in every rebuilt list; the
        // constructor's rebuild then yields just these two rows.
        bannerRow = new WalletRow(3, null);
        footerRow = new WalletRow(2, null);

        // 初始化时也使用 DiffUtil
        rebuildRows();
    }

    public static FuturesBannerHolder getBannerHolder(WalletAdapter adapter) {
        return adapter.bannerHolder;
    }

    public void rebuildRows() {
        // Calls from other threads are re-posted, so the remainder of the method runs on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            recyclerView.post(this::rebuildRows);
            return;
        }
        List<WalletRow> newRows = new ArrayList<>();

        // 1. Banner
        newRows.add(bannerRow);

        // 2. 币种列表
        if (!accounts.isEmpty()) {
            // accountRows is refilled only when there are accounts; with none, the list is banner
            // plus footer.
            accountRows.clear();
            accountRows.addAll(buildAccountRows(accounts));
            newRows.addAll(accountRows);
        }

        // 3. Footer
        newRows.add(footerRow);

        // 使用 DiffUtil 计算差异
        List<WalletRow> oldRows = new ArrayList<>(rows);
        // The diff is computed on the main thread, so it always runs against the committed
        // rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new PositionDiffCallback(oldRows, newRows));


        // 更新数据并分发差异
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 在主线程直接执行
            commitRows(newRows, diffResult);
        } else {
            // 在子线程则post到主线程
            recyclerView.post(() -> commitRows(newRows, diffResult));
        }
    }


    /**
     * Wraps each account in a type-1 row, keeping the input order.
     */
    public List<WalletRow> buildAccountRows(List<CurrencyAccount> currencies) {
        List<WalletRow> rows = new ArrayList<>();
        for (CurrencyAccount account : currencies) {
            rows.add(new WalletRow(1, account));
        }
        return rows;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // Every type-3 request returns the same holder, and the listener is handed over only
            // when it is first created, so setListener must come before the banner is first
            // created.
            case 3:
                // Banner 只创建一次并复用
                if (bannerHolder == null) {
                    view = LayoutInflater.from(context).inflate(ResourceIdsB.item_wallet_banner, parent, false);
                    bannerHolder = new FuturesBannerHolder(view);
                    bannerHolder.setListener(listener);
                }
                return bannerHolder;

            // Any type other than 3 or 1, including the footer's 2, gets a HomeSearchHolder.
            default:
                view = LayoutInflater.from(context).inflate(ResourceIdsB.item_wallet_footer, parent, false);
                return new HomeSearchHolder(view);

            case 1:
                view = LayoutInflater.from(context).inflate(ResourceIdsB.item_wallet_account, parent, false);
                return new AccountViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        WalletRow row = rows.get(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            // The banner has nothing to bind here; it is refreshed through its own methods.
            case 3:
                break;

            default:
                HomeSearchHolder footerHolder = (HomeSearchHolder) holder;
                footerHolder.showTopMarkets();
                break;

            case 1:
                // Type-1 rows always carry the CurrencyAccount given to buildAccountRows.
                CurrencyAccount account = (CurrencyAccount) row.data;
                AccountViewHolder accountHolder = (AccountViewHolder) holder;
                // The footer is always the final row, so the last account sits just before it. With 3
                // accounts, rows are 0 banner, 1–3 accounts and 4 footer.
                boolean isLast = (position == rows.size() - 2);
                accountHolder.bind(account, isLast);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    /**
     * 更新 Banner 数据
     */
    public void updateBanner(HomeBannerResp resp) {
        if (bannerHolder != null) {
            bannerHolder.setBannerResp(resp);
        }
    }

    /**
     * 设置 Banner 的筛选监听
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新眼睛图标和总览数据
     */
    public void refresh() {
        // Refreshes the eye icon and header figures, then rebinds every row so account rows pick
        // up the hidden flag.
        if (bannerHolder != null) {
            bannerHolder.updateEyeIcon();
        }
        // 刷新列表中的数据
        notifyDataSetChanged();
    }

    /**
     * 设置币种列表数据 - 使用 DiffUtil 优化
     */
    public void setAccounts(List<CurrencyAccount> currencies) {

        // Header figures are refreshed on a later frame through post, totals before profit, while
        // the rows are rebuilt right away when called on the main thread. accounts takes a copy,
        // so later edits to the caller's list have no effect until the next setAccounts.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(getBannerHolder(WalletAdapter.this) != null) {
                    getBannerHolder(WalletAdapter.this).updateTotalText();
                    getBannerHolder(WalletAdapter.this).updateProfitText();
                }

            }
        });

        this.accounts = new ArrayList<>(currencies);
        rebuildRows();
    }
}
