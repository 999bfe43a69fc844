/*
 * Backs a home-screen list item that holds a search entry and a grid of markets. Tapping the
 * search layout opens the search screen. showTopMarkets fills the grid with the market manager's
 * contracts after sorting them by the default order, keeping at most the first four.
 */
package app.home2;

import android.view.View;
import android.widget.RelativeLayout;

import app.market.MarketListManager;
import com.dravadex.pro.R;
import app.wallet.list.ContractListAdapter;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;
import com.dravadex.pro.view.ScrollGridView;

import java.util.Collections;
import java.util.List;

import ui.recycler.CommonViewHolder;

/**
 * 首页搜索功能
 */
public class HomeSearchHolder extends CommonViewHolder {
    public ScrollGridView gridView;
    public RelativeLayout searchLayout;

    public HomeSearchHolder(View itemView) {
        super(itemView);
        gridView = itemView.findViewById(R.id.search_market_grid);//市场列表
        searchLayout = itemView.findViewById(R.id.search_layout);//搜索
        searchLayout.setOnClickListener(v -> HomeSearchActivity.launch(itemView.getContext()));
    }

    public void showTopMarkets() {
        List contractList = MarketListManager.getInstance().getSortedContractList();
        // The list is sorted in place before it is cut, so the four shown are the first four in
        // the default order.
        Collections.sort(contractList, MarketListManager.getInstance().getComparator(SortType.byDefault));
        // For example, ten contracts leave the first four after sorting, and three contracts stay
        // three; subList returns a view of the sorted list rather than a new list.
        if (contractList.size() > 4)
            contractList = contractList.subList(0, 4);
        ContractListAdapter adapter = new ContractListAdapter(itemView.getContext(), contractList);
        gridView.setAdapter(adapter);

    }
}
