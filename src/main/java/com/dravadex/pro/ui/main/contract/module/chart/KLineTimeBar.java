/*
 * Drives the K-line interval bar: five fixed interval items, a "more" button that opens a grid of
 * further intervals, and a refresh button with its own action popup. Taps on the fixed items go
 * straight to the TimeTypeListener. Choices on the "more" path run through dispatchTimeType, which
 * notifies the listener and then calls updateSelection to move the highlight. updateSelection and
 * clearSelection share the highlight state across the five items and the "more" label, and
 * selectedType feeds the popup's preselection. initViews must run before bindListeners or any
 * selection call, because those use the views it finds.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.view.kline.KLineChartView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.StringIds;

import app.kline3.BaseItemView;
import app.popup.ActionPopup;
import app.popup.PopupUtil;

import compat.ColorUtil;

import kline.TimeConfig;
import settings.KlineTimeSettings;

public class KLineTimeBar extends BaseItemView implements View.OnClickListener {
    public ChartTimeRowItem oneMinuteItem;
    public ChartTimeRowItem fiveMinuteItem;
    public ChartTimeRowItem thirtyMinuteItem;
    public ChartTimeRowItem oneHourItem;
    public ChartTimeRowItem oneDayItem;
    public View moreButton;
    public TextView selectedTimeText;
    public ImageView selectedTimeIcon;
    /**
     * Resolved once in initViews; every highlight change picks between these two for the "more"
     * label and its icon.
     */
    public int selectedColor;
    public int normalColor;
    /**
     * Stays null until setListener; while null, a tap on a fixed item only clears the highlight,
     * and dispatchTimeType only moves it.
     */
    public TimeTypeListener listener = null;
    public TimeTypePopup timeTypePopup;
    public ImageView refreshButton;
    /**
     * Last interval passed to updateSelection, including the five fixed ones; a newly built popup
     * preselects it only if it appears in the popup's list.
     */
    public TimeType selectedType;
    public KLineChartView chartView;

    public interface TimeTypeListener {
        void onRefresh();

        void onTimeTypeSelected(TimeType timeType);
    }

    @Override // app.kline3.BaseItemView
    public void onSetup() {
    }

    /**
     * chartView may be null, in which case the refresh popup's first action does nothing.
     */
    public KLineTimeBar(Context context, boolean spot, View rootView, KLineChartView chartView) {
        super(context, rootView, spot);
        this.chartView = chartView;
    }

    @Override // app.kline3.BaseItemView
    public void initViews() {
        this.oneMinuteItem = findView(ResourceIds.oneMinuteItem);
        this.oneMinuteItem.setText(StringIds.oneMinuteLabel);
        this.fiveMinuteItem = findView(ResourceIds.fiveMinuteItem);
        String minuteUnit = this.context.getResources().getString(StringIds.minuteUnit);
        String hourUnit = this.context.getResources().getString(StringIds.hourUnit);
        String dayUnit = this.context.getResources().getString(StringIds.dayUnit);
        this.fiveMinuteItem.setText("5" + minuteUnit);
        // The five-minute item starts highlighted here whatever interval is stored; any later
        // updateSelection call or tap replaces that highlight.
        this.fiveMinuteItem.setSelect(true);
        this.thirtyMinuteItem = findView(ResourceIds.thirtyMinuteItem);
        this.thirtyMinuteItem.setText("30" + minuteUnit);
        this.oneHourItem = findView(ResourceIds.oneHourItem);
        this.oneHourItem.setText("1" + hourUnit);
        this.oneDayItem = findView(ResourceIds.oneDayItem);
        this.oneDayItem.setText("1" + dayUnit);
        this.moreButton = findView(ResourceIds.moreButton);
        this.selectedTimeText = findView(ResourceIds.moreText);
        this.selectedTimeIcon = findView(ResourceIds.moreIcon);
        this.refreshButton = findView(ResourceIds.refreshButton);
        this.normalColor = ColorUtil.getColor(this.context, ColorRes.textNormal);
        this.selectedColor = ColorUtil.getColor(this.context, ColorRes.textSelected);
        // Shows the label of the extra interval stored for this spot flag in the normal colour, so
        // it reads as available rather than active.
        setSelectedText(TimeConfig.getInstance().getLabel(KlineTimeSettings.getMoreTimeType(this.spot), this.context), false);
    }

    @Override // app.kline3.BaseItemView
    public void bindListeners() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                KLineTimeBar.this.onMoreClicked(view);
            }
        });
        this.oneMinuteItem.setOnClickListener(this);
        this.fiveMinuteItem.setOnClickListener(this);
        this.thirtyMinuteItem.setOnClickListener(this);
        this.oneHourItem.setOnClickListener(this);
        this.oneDayItem.setOnClickListener(this);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // A new action popup is built on every tap and shown below the button before its
                // listener is attached.
                ActionPopup actionPopup = new ActionPopup(KLineTimeBar.this.context, KLineTimeBar.this.spot);
                actionPopup.showBelow(KLineTimeBar.this.refreshButton);
                actionPopup.setListener(new ActionPopup.ActionListener() {
                    @Override // app.popup.ActionPopup.ActionListener
                    public void onAction(int actionIndex) {
                        // Action index 0 scrolls the chart to its end; any other index calls the
                        // listener's onRefresh.
                        if (actionIndex == 0) {
                            if (KLineTimeBar.this.chartView != null) {
                                KLineTimeBar.this.chartView.scrollToEnd();
                                return;
                            }
                            return;
                        }
                        KLineTimeBar.this.listener.onRefresh();
                    }
                });
                PointReporter.getInstance().trackButtonClick("kline_refresh", "kline");
            }
        });
    }

    /**
     * Example: with H4 stored as the extra interval and M5 active, a tap applies H4 at once with
     * no popup; once H4 is active, or if only the More placeholder is stored, the tap opens or
     * closes the picker instead.
     */
    public final void onMoreClicked(View view) {
        TimeType moreTimeType = KlineTimeSettings.getMoreTimeType(this.spot);
        TimeType currentTimeType = KlineTimeSettings.getTimeType(this.spot);
        // A stored extra interval that is not active yet is applied directly; otherwise the picker toggles
        if (!currentTimeType.equals(moreTimeType) && !moreTimeType.equals(TimeType.More)) {
            dispatchTimeType(moreTimeType);
            return;
        }
        // The popup is built on the first tap that reaches this point and reused afterwards;
        // preselection from selectedType happens only at build time, and later changes reach it
        // through updateSelection.
        if (this.timeTypePopup == null) {
            this.timeTypePopup = new TimeTypePopup(this.context, new TimeTypePopup.OnTimeTypeSelectedListener() {
                @Override // com.dravadex.pro.ui.main.contract.module.chart.TimeTypePopup.OnTimeTypeSelectedListener
                public final void onSelected(TimeType pickedType) {
                    KLineTimeBar.this.applyTimeType(pickedType);
                }
            });
            TimeType lastType = this.selectedType;
            if (lastType != null) {
                this.timeTypePopup.selectType(lastType);
            }
        }
        // Showing dims the background here; the popup's own dismiss listener undims it, which also
        // covers outside touches and item picks.
        if (!this.timeTypePopup.isShowing()) {
            this.timeTypePopup.showAsDropDown(this.moreButton);
            PopupUtil.dimBackground(this.context, true);
        } else {
            this.timeTypePopup.dismiss();
        }
    }

    /**
     * Persists the picked interval only after dispatching it, so the next "more" tap while another
     * interval is active reapplies it directly.
     */
    public final void applyTimeType(TimeType timeType) {
        dispatchTimeType(timeType);
        KlineTimeSettings.setMoreTimeType(this.spot, timeType);
    }

    /**
     * The highlight moves even when no listener is set, so the bar reflects the interval either
     * way.
     */
    public final void dispatchTimeType(TimeType timeType) {
        TimeTypeListener timeTypeListener = this.listener;
        if (timeTypeListener != null) {
            timeTypeListener.onTimeTypeSelected(timeType);
        }
        updateSelection(timeType);
    }

    /**
     * Returns the "more" label and icon to the normal colour but keeps their text, so the last
     * extra interval stays readable while unhighlighted.
     */
    public final void clearSelection() {
        this.oneMinuteItem.setSelect(false);
        this.fiveMinuteItem.setSelect(false);
        this.thirtyMinuteItem.setSelect(false);
        this.oneHourItem.setSelect(false);
        this.oneDayItem.setSelect(false);
        this.selectedTimeText.setTextColor(this.normalColor);
        this.selectedTimeIcon.setColorFilter(this.normalColor);
    }

    /**
     * selected picks the selected or normal colour for both the label and the icon.
     */
    public final void setSelectedText(String text, boolean selected) {
        this.selectedTimeText.setTextColor(selected ? this.selectedColor : this.normalColor);
        this.selectedTimeText.setText(text);
        this.selectedTimeIcon.setColorFilter(selected ? this.selectedColor : this.normalColor);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Clearing first means the tapped item ends up as the only highlight; an id matching no
        // fixed item leaves everything cleared.
        clearSelection();
        if (this.listener != null) {
            if (view.getId() == ResourceIds.oneMinuteItem) {
                this.oneMinuteItem.setSelect(true);
                this.listener.onTimeTypeSelected(TimeType.L1);
            } else if (view.getId() == ResourceIds.fiveMinuteItem) {
                this.fiveMinuteItem.setSelect(true);
                this.listener.onTimeTypeSelected(TimeType.M5);
            } else if (view.getId() == ResourceIds.thirtyMinuteItem) {
                this.thirtyMinuteItem.setSelect(true);
                this.listener.onTimeTypeSelected(TimeType.M30);
            } else if (view.getId() == ResourceIds.oneHourItem) {
                this.oneHourItem.setSelect(true);
                this.listener.onTimeTypeSelected(TimeType.H1);
            } else if (view.getId() == ResourceIds.oneDayItem) {
                this.oneDayItem.setSelect(true);
                this.listener.onTimeTypeSelected(TimeType.D1);
            }
        }
    }

    public void setListener(TimeTypeListener timeTypeListener) {
        this.listener = timeTypeListener;
    }

    /**
     * Records timeType, then clears every highlight and sets exactly one: a fixed item for L1, M5,
     * M30, H1 and D1, or the "more" label in the selected colour for any other value.
     */
    public void updateSelection(TimeType timeType) {
        this.selectedType = timeType;
        clearSelection();
        switch (timeType) {
            case L1:
                this.oneMinuteItem.setSelect(true);
                return;
            case M5:
                this.fiveMinuteItem.setSelect(true);
                return;
            case M30:
                this.thirtyMinuteItem.setSelect(true);
                return;
            case H1:
                this.oneHourItem.setSelect(true);
                return;
            case D1:
                this.oneDayItem.setSelect(true);
                return;
            // Any other interval, for example H4, shows its label on the "more" button and, if the
            // popup exists, marks the same cell; a value absent from the popup list leaves the
            // popup's highlight unchanged.
            default:
                setSelectedText(TimeConfig.getInstance().getLabel(timeType, this.context), true);
                TimeTypePopup timeTypePopup = this.timeTypePopup;
                if (timeTypePopup != null) {
                    timeTypePopup.selectType(timeType);
                    return;
                }
                return;
        }
    }
}
