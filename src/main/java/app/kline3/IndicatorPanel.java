/*
 * Drives the K-line chart's indicator picker. The main chart shows at most one of MA, EMA, BOLL or
 * MARK, held as selectedIndex. Any number of sub-charts (MACD, KDJ, RSI, WR) can show, held as the
 * selectedIndexes list. Each toggle updates the row checks, tells the chart what to draw, saves
 * the choice per spot/futures market in KlineTimeSettings and resizes the chart. setSpot must run
 * after initViews: it loads the saved settings, and that is what first fills selectedIndexes,
 * which onClick relies on.
 */
package app.kline3;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.module.chart.ChartIndexRowItem;
import com.dravadex.view.kline.KLineChartView;
import com.dravadex.view.kline.draw.Status;

import app.resources.ResourceIds;

import java.util.List;

import app.util.DisplayUtils;

import app.kline2.KLineDimens;

import app.navigation.UrlRouter;

import settings.KlineTimeSettings;

public class IndicatorPanel extends BaseItemView implements View.OnClickListener {
    public ChartIndexRowItem maRow;
    public ChartIndexRowItem emaRow;
    public ChartIndexRowItem bollRow;
    public ChartIndexRowItem macdRow;
    public ChartIndexRowItem kdjRow;
    public ChartIndexRowItem rsiRow;
    public ChartIndexRowItem wrRow;

    public List<Integer> selectedIndexes;
    public ChartIndexRowItem markRow;

    public KLineChartView chartView;
    public int selectedIndex = 0; // 主图：-1: 无，0: ma, 1: ema, 2: boll, 3: mark
    public boolean isSpot;
    public String symbol;
    public TimeType timeType;

    public IndicatorPanel(Context context, View view, KLineChartView chartView) {
        super(context, view);
        this.chartView = chartView;
    }

    @Override
    public void onSetup() {

    }

    @Override
    public void initViews() {
        maRow = findView(ResourceIds.ma_row_item);
        emaRow = findView(ResourceIds.ema_row_item);
        bollRow = findView(ResourceIds.boll_row_item);
        markRow = findView(ResourceIds.mark_row_item);
        macdRow = findView(ResourceIds.macd_row_item);
        kdjRow = findView(ResourceIds.kdj_row_item);
        rsiRow = findView(ResourceIds.rsi_row_item);
        wrRow = findView(ResourceIds.wr_row_item);
        // Uses the symbol and timeType from setSymbol. The tracking name is chosen by market, for
        // example "spot_kline_index_screen" with category "trade" when isSpot is true.
        findView(ResourceIds.goFullKline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlRouter.openFullKLine(context, symbol, timeType);
                PointReporter.getInstance().trackButtonClick((isSpot ? "spot" : "futures") + "_kline_index_screen", isSpot ? "trade" : "futures");
            }
        });
    }


    @Override
    public void bindListeners() {
        maRow.setOnClickListener(v -> onMaClick(v));
        emaRow.setOnClickListener(v -> onEmaClick(v));
        bollRow.setOnClickListener(v -> onBollClick(v));
        markRow.setOnClickListener(v -> onMarkClick(v));
        macdRow.setOnClickListener(this);
        kdjRow.setOnClickListener(this);
        rsiRow.setOnClickListener(this);
        wrRow.setOnClickListener(this);
        // onClick reads these tags back to build its tracking name, for example
        // "kline_index_macd".
        macdRow.setTag("macd");
        kdjRow.setTag("kdj");
        rsiRow.setTag("rsi");
        wrRow.setTag("wr");
    }

    /**
     * Each main row is checked only when selectedIndex matches its number, so selecting one clears
     * the others. The MARK row is updated only for futures, since it is hidden for spot.
     */
    public final void refreshIndicators() {
        maRow.setSelect(selectedIndex == 0);
        emaRow.setSelect(selectedIndex == 1);
        bollRow.setSelect(selectedIndex == 2);
        if (!isSpot)
            markRow.setSelect(selectedIndex == 3);
        // -1 maps to Status.NONE. A value outside -1..3 leaves the draw type as it was but is
        // still saved below.
        if (selectedIndex == -1) {
            chartView.changeMainDrawType(Status.NONE);
        } else if (selectedIndex == 0) {
            chartView.changeMainDrawType(Status.MA);
        } else if (selectedIndex == 1) {
            chartView.changeMainDrawType(Status.EMA);
        } else if (selectedIndex == 2) {
            chartView.changeMainDrawType(Status.BOLL);
        } else if (selectedIndex == 3) {
            chartView.changeMainDrawType(Status.MARK);
        }

        KlineTimeSettings.setMainIndexType(isSpot, selectedIndex);
    }

    /**
     * Reads the saved main and sub selections for this market and applies them. When called from
     * here, refreshIndicators writes back the same main value it just read.
     */
    public void applyIndicatorSettings(boolean isSpot) {
        selectedIndex = KlineTimeSettings.getMainIndexType(isSpot);
        refreshIndicators();
        selectedIndexes = KlineTimeSettings.getSubIndexTypes(isSpot);
        macdRow.setSelect(selectedIndexes.contains(0));
        kdjRow.setSelect(selectedIndexes.contains(1));
        rsiRow.setSelect(selectedIndexes.contains(2));
        wrRow.setSelect(selectedIndexes.contains(3));
        // h counts one base slot plus one per checked sub row. With MACD and RSI checked, h is 3,
        // so the height is KLineDimens height + 3 × 50dp in pixels.
        int h = 1;
        if (macdRow.isSelect()) h++;
        if (kdjRow.isSelect()) h++;
        if (rsiRow.isSelect()) h++;
        if (wrRow.isSelect()) h++;
        // Hands the chart the same list object that onClick later edits in place.
        chartView.setShowChildList(selectedIndexes);
        int height = KLineDimens.getHeight(context) + h * DisplayUtils.dpToPxIn(50f, context);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartView.getLayoutParams();
        params.width = DisplayUtils.getScreenWidthPixels(context);
        params.height = height;
        chartView.setLayoutParams(params);
    }

    /**
     * Toggle semantics shared by the MA, EMA, BOLL and MARK handlers. Turning a row on sets its
     * number, and refreshIndicators then clears any other main row. Turning it off sets -1, which
     * draws nothing on the main chart. Example: with MA active, tapping EMA gives selectedIndex 1
     * and MA unchecked.
     */
    private void onEmaClick(View v) {
        emaRow.setSelect(!emaRow.isSelect());
        selectedIndex = emaRow.isSelect() ? 1 : -1;
        refreshIndicators();
        PointReporter.getInstance().trackButtonClick("kline_index_ema", "kline");
    }

    public final void onMarkClick(View v) {
        markRow.setSelect(!markRow.isSelect());
        selectedIndex = markRow.isSelect() ? 3 : -1;
        refreshIndicators();
        PointReporter.getInstance().trackButtonClick("kline_index_mark", "kline");
    }

    public final void onMaClick(View v) {
        maRow.setSelect(!maRow.isSelect());
        selectedIndex = maRow.isSelect() ? 0 : -1;
        refreshIndicators();
        PointReporter.getInstance().trackButtonClick("kline_index_ma", "kline");
    }

    /**
     * Toggles one sub-chart row, keeps selectedIndexes in step with it, saves the list and grows
     * or shrinks the chart by one childHeight per added or removed sub-chart.
     */
    @Override
    public void onClick(View v) {
        chartView.hideSelection();
        // The size is captured before the edit so that dh reflects the net change. Example: with
        // childHeight 150, adding KDJ to [0] gives size 1→2 and dh = +150; removing it gives -150.
        int oldSize = selectedIndexes.size();
        PointReporter.getInstance().trackButtonClick("kline_index_" + v.getTag(), "kline");
        if (v.getId() == ResourceIds.macd_row_item) {
            macdRow.setSelect(!macdRow.isSelect());
            if (macdRow.isSelect()) {
                // The contains checks keep each sub-indicator number in the list at most once.
                if (!selectedIndexes.contains(0)) {
                    selectedIndexes.add(0);
                }
            } else {
                // The cast makes List.remove(Object) remove the value 0, not the element at index
                // 0.
                if (selectedIndexes.contains(0)) selectedIndexes.remove((Integer) 0);
            }
        } else if (v.getId() == ResourceIds.kdj_row_item) {
            kdjRow.setSelect(!kdjRow.isSelect());
            if (kdjRow.isSelect()) {
                if (!selectedIndexes.contains(1)) {
                    selectedIndexes.add(1);
                }
            } else {
                if (selectedIndexes.contains(1)) selectedIndexes.remove((Integer) 1);
            }
        } else if (v.getId() == ResourceIds.rsi_row_item) {
            rsiRow.setSelect(!rsiRow.isSelect());
            if (rsiRow.isSelect()) {
                if (!selectedIndexes.contains(2)) {
                    selectedIndexes.add(2);
                }
            } else {
                if (selectedIndexes.contains(2)) selectedIndexes.remove((Integer) 2);
            }
        } else if (v.getId() == ResourceIds.wr_row_item) {
            wrRow.setSelect(!wrRow.isSelect());
            if (wrRow.isSelect()) {
                if (!selectedIndexes.contains(3)) {
                    selectedIndexes.add(3);
                }
            } else {
                if (selectedIndexes.contains(3)) selectedIndexes.remove((Integer) 3);
            }
        }

        KlineTimeSettings.setSubIndexTypes(isSpot, selectedIndexes);
        // Height is adjusted relative to the current layout height rather than recomputed, so it
        // depends on applyIndicatorSettings having set a base height first.
        int dh = chartView.childHeight * (selectedIndexes.size() - oldSize);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartView.getLayoutParams();
        chartView.setShowChildList(selectedIndexes);
        params.height += dh;
        chartView.setLayoutParams(params);
    }

    public final void onBollClick(View v) {
        bollRow.setSelect(!bollRow.isSelect());
        selectedIndex = bollRow.isSelect() ? 2 : -1;
        refreshIndicators();
        PointReporter.getInstance().trackButtonClick("kline_index_boll", "kline");
    }

    /**
     * Only the width is reset to the screen width. The height set by the other methods is kept,
     * and nothing happens if the chart or its params are null.
     */
    public void resetChartWidth() {
        if (chartView != null) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) chartView.getLayoutParams();
            if (param != null) {
                param.width = DisplayUtils.getScreenWidthPixels(context);
                chartView.setLayoutParams(param);
            }
        }
    }

    public void setSymbol(String symbol, TimeType timeType) {
        this.symbol = symbol;
        this.timeType = timeType;
    }

    /**
     * Hides the MARK row for spot markets, then loads that market's saved indicator settings.
     */
    public void setSpot(boolean spot) {
        this.isSpot = spot;
        if (spot) {
            markRow.setVisibility(View.GONE);
        } else {
            markRow.setVisibility(View.VISIBLE);
        }
        applyIndicatorSettings(spot);
    }
}
