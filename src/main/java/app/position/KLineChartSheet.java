/*
 * Shows a candlestick chart for one symbol inside the shared post-composer bottom sheet, so the
 * chart can be saved, shared or posted as an image. The base constructor inflates the layout and
 * calls setupViews, which attaches the chart view to an adapter over an empty list. Only
 * afterwards does this constructor store the symbol, the price precision and a copy of the
 * candles. configureChart then pushes those candles into the adapter, scrolls to the newest one
 * and disables touch.
 */
package app.position;

import android.content.Context;
import android.widget.TextView;

import com.dravadex.pro.DravadexApplication;
import com.dravadex.view.kline.KLineChartView;
import com.dravadex.view.kline.KLineEntity;

import app.resources.ResourceIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import settings.KlineTimeSettings;

import app.kline2.KLineAdapter;

import app.util.StringUtils;

import app.ui.TypefaceCache;

import app.config.cache.MarketInfoCache;

import widget.ValueFormatter;

import app.time.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class KLineChartSheet extends PostComposerSheet {

    public String symbol;
    public int precision;
    public KLineChartView chartView;
    public KLineAdapter chartAdapter;
    public List<KLineEntity> entities;


    public KLineChartSheet(Context context, String symbol,List<KLineEntity> entities) {
        super(context);
        this.symbol = symbol;
        // The precision is read again by the value formatter each time an axis number is drawn.
        precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        ((TextView)dialog.findViewById(ResourceIds.tv_symbol)).setText(this.symbol);
        // The new list keeps the chart apart from later changes to the caller's list.
        this.entities = new ArrayList<>(entities);
        configureChart();
    }

    @Override public int getLayoutId() {
        return LayoutIds.sheet_kline_share;
    }

    @Override public void setupViews() {
        chartView = dialog.findViewById(ResourceIds.kline_chart);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            chartView.setTypeface(TypefaceCache.getTypeface(
                    DravadexApplication.getAppContext()));
        }
        // This runs from the base constructor, before this class's constructor body, so symbol is
        // still null here and the adapter starts empty. The real candles arrive later in
        // configureChart.
        entities = new ArrayList<>();
        chartAdapter = new KLineAdapter(entities);
        // 把 Adapter 綁進去
        chartView.setAdapter(chartAdapter);
        chartView.setDateTimeFormatter(new DateTimeFormatter());
        chartView.setGridRows(4); // 横向网格线数量
        chartView.setGridColumns(4); // 纵向网格线数量
        chartView.setDravadexBitmap(DrawableIds.kline_watermark);
        chartView.resetLoadMore();


    }

    /**
     * Must run after setupViews, because it uses chartView and chartAdapter, which setupViews
     * creates.
     */
    public final void configureChart() {
        chartView.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatNumber(float value) {
                // Axis labels are truncated, not rounded, to the symbol's price precision and then
                // grouped with separators.
                return StringUtils.formatTruncatedWithSeparators(value, precision);
            }

            @Override
            public String getUnit() {
                // The unit suffix is empty for spot symbols or when the contract price setting is
                // the default. Otherwise it is the localized price-type label.
                if (MarketInfoCache.getInstance().isSpotProduct(symbol)
                || KlineTimeSettings.isContractPriceDefault()){
                    return "";
                }else return DravadexApplication.getAppContext().getString(StringIds.price_type_label);
            }
        });
        // Both are set by setupViews at this point; the guard only skips the update if either is
        // null.
        if  (entities != null && chartAdapter != null) {
            chartAdapter.setEntities(entities);
        }
        // Scrolling to the end before notifying puts the newest candles in view for the captured
        // image.
        chartView.scrollToEnd();
        chartView.notifyChanged();
        // 禁触
        currentPage.setEnabled(false);
        chartView.setEnabled(false);

    }

}
