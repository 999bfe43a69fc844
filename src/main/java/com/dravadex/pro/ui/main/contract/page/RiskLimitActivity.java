/*
 * Shows the risk limit tiers of one contract symbol, giving each tier its position value range,
 * maximum leverage, maintenance margin rate and maintenance amount. onCreate reads the symbol,
 * then loadConfigs pulls the symbol's tiers and the margin configs from MarketInfoCache into a
 * list and two lookup maps. initViews then fills the header and attaches the adapter. Each holder
 * reads its tier from tierList by position and finds the leverage through marginConfigMap, keyed
 * by the tier's initial margin rate, so loadConfigs has to run before the list is bound.
 */
package com.dravadex.pro.ui.main.contract.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import appconfig.ExtraKeys;
import app.resources.ResourceIds;
import res.StringIds;
import res.LayoutIds;
import app.util.NumberFormatUtils;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.config.item.MarginConfig;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RiskLimitActivity extends BaseActivity {
    public String symbol;
    public HashMap<Double, MarginConfig> marginConfigMap;
    public HashMap<Long, RiskLimitConfig.RiskLimitItem> limitMap;
    public RecyclerView recyclerView;
    public RiskLimitAdapter adapter;
    public ArrayList<RiskLimitConfig.RiskLimitItem> tierList;
    /**
     * Starts at a high sentinel and is lowered to the smallest tier limit in loadConfigs; it stays
     * at the sentinel when the symbol has no tiers.
     */
    public long minLimit = 999_999_999L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.riskLimitActivity);
        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        // Without the symbol extra the screen falls back to BTCUSDT.
        if(symbol == null) symbol = "BTCUSDT";

        // Configs load before the views so that tierList and both maps are filled when the adapter
        // is attached and first binds.
        loadConfigs();
        initViews();
    }

    private void initViews(){
        // contract name
        View contractView = findViewById(ResourceIds.contractRow);
        ((TextView) contractView.findViewById(ResourceIds.rowTitle)).setText(StringIds.contract);
        ((TextView) contractView.findViewById(ResourceIds.rowValue)).setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
        // position value
        ((TextView)findViewById(ResourceIds.positionValueTitle)).setText(String.format("Position Value\n(%s)", MarketInfoCache.getInstance().getSettleCoin(symbol)));

        // recycler view
        recyclerView = findViewById(ResourceIds.recyclerView);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        adapter = new RiskLimitAdapter();
        recyclerView.setAdapter(adapter);
    }



    /**
     * Builds limitMap keyed by tier limit and marginConfigMap keyed by initMarginRate; if a key
     * repeats, the later entry wins. Both maps are recreated on each call, but minLimit is not
     * reset.
     */
    public final void loadConfigs(){
        // 读取当前币种的风险限额配置
        limitMap = new HashMap<>();
        marginConfigMap = new HashMap<>();

        ArrayList<RiskLimitConfig.RiskLimitItem> limitConfig =  MarketInfoCache.getInstance().getRiskLimits(symbol);
        for(RiskLimitConfig.RiskLimitItem item : limitConfig){
            limitMap.put(item.limit,  item);
            if(minLimit > item.limit) minLimit = item.limit;
        }

        // tierList comes from a second getRiskLimits call and sets the display order. Row ranges
        // are built from consecutive entries, so they read correctly when the tiers come in
        // ascending limit order.
        tierList = MarketInfoCache.getInstance().getRiskLimits(symbol);

        // 读取梯度配置，为了获取max leverage值
        List<MarginConfig> riskTiers = MarketInfoCache.getInstance().getRiskTiers();
        for(MarginConfig marginConfig : riskTiers){
            // Later lookups match the boxed rate by exact double equality, so a tier whose
            // initMarginRate differs even slightly gets no leverage.
            marginConfigMap.put(marginConfig.initMarginRate, marginConfig);
        }
    }

    public class RiskLimitAdapter extends RecyclerView.Adapter<RiskLimitHolder> {

        @Override
        public void onBindViewHolder(RiskLimitHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public RiskLimitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(RiskLimitActivity.this)
                    .inflate(LayoutIds.riskLimitItem, parent, false);
            return new RiskLimitHolder(view);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while tierList is null.
            return  tierList !=null ? tierList.size() : 0;
        }
    }


    public class RiskLimitHolder extends RecyclerView.ViewHolder{
        public  TextView rangeView;
        public  TextView leverageView;
        public  TextView maintMarginRateView;
        public  TextView maintAmountView;

        /**
         * When no margin config matches, leverageText and leverageView are cleared.
         */
        public String leverageText = "";

        public RiskLimitHolder(View itemView) {
            super(itemView);
            rangeView =  itemView.findViewById(ResourceIds.range);
            leverageView =  itemView.findViewById(ResourceIds.maxLeverage);
            maintMarginRateView =  itemView.findViewById(ResourceIds.maintMarginRate);
            maintAmountView =  itemView.findViewById(ResourceIds.maintAmount);
        }

        /**
         * Whatever its name says, next is the previous tier, or the tier itself at position 0. The
         * range runs from the previous tier's limit to this one, e.g. limits 1000 and 5000 give
         * the rows 0 - 1000 and 1000 - 5000 in abbreviated form.
         */
        public void bind(int position){
            boolean isFirst = (position == 0);
            RiskLimitConfig.RiskLimitItem cur = tierList.get(position);
            RiskLimitConfig.RiskLimitItem next = isFirst ? cur : tierList.get(position-1);

            MarginConfig marginConfig = marginConfigMap.get(cur.initMarginRate);
            String low = isFirst ? "0" :  NumberFormatUtils.formatAbbreviated(next.limit, 2);

            String upper = NumberFormatUtils.formatAbbreviated(cur.limit, 2);
            rangeView.setText(String.format("%s - %s", low, upper));
            maintMarginRateView.setText(cur.maintMarginRateText);

            if(marginConfig != null){
                double[] options = marginConfig.options;
                // Max leverage is taken as the last entry of options, then printed with 2 decimals
                // and an x suffix.
                double maxLeverage = options[options.length-1];
                leverageText = NumberFormatUtils.formatFixed(maxLeverage, 2);
                leverageView.setText(String.format("%sx", leverageText));
            } else {
                leverageText = "";
                leverageView.setText(leverageText);
            }
            // The maintenance amount uses the symbol's perpetual amount precision rather than the
            // fixed 2 used for the range.
            int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
            maintAmountView.setText(NumberFormatUtils.formatAbbreviated(cur.maintAmount, precision));
        }
    }
}
