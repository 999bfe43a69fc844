/*
 * Runs the trading header: it shows the symbol's display name and change rate, plus mode-dependent
 * buttons. In mode 3 these are a favorite toggle and a back button; in mode 4 they are a chart
 * shortcut and a settings menu. initViews and bindListeners must run before bindSymbol, which
 * stores symbol and mode and refreshes icons and the rate. onClick routes by view id and mode.
 * Favorite state is read from FavoriteManager and re-read after a successful toggle or when a
 * favorite-changed UiEvent arrives over EventBus, whose registration follows the view's attach
 * state.
 */
package ui.spot;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.spot.page.BraviBexPreferenceActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import event.UiEvent;
import app.kline3.BaseItemView;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Strings;
import app.resources.ViewIds;

import appconfig.ExtraKeys;


import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 现货交易头视图类
 */
public class BraviBexHeaderView extends BaseItemView implements View.OnClickListener
{
    public ImageView backButton;
    public ImageView trendButton;
    public ImageView chartButton;
    public ImageView settingsButton;
    public TextView  symbolView;
    public TextView  changeRateView;
    public View marketSlideView;

    /**
     * Only 3 and 4 change behavior; any other value gives the chart and settings buttons no
     * action.
     */
    public int       mode = 3;
    /**
     * Receives slide-market and back clicks; when it is null, those clicks are only tracked.
     */
    public View.OnClickListener clickListener;

    /**
     * Null until bindSymbol runs; favorite lookups, the rate refresh and the preference page all
     * read it.
     */
    public String symbol;

    public BraviBexHeaderView(Context context, View currentView, boolean spot)
    {
        super(context, currentView,spot);
        // Registers as soon as the view is constructed, so favorite-change events can reach
        // onEventBusMessage before bindSymbol runs. It is released while the page is detached.
        EventBus.getDefault().register(this);
        currentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The constructor has already registered once, and EventBus rejects registering
                // the same subscriber twice, hence the check on reattach.
                if (!EventBus.getDefault().isRegistered(BraviBexHeaderView.this)) {
                    EventBus.getDefault().register(BraviBexHeaderView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Releases the subscription on detach so the bus stops delivering events to a
                // header that is off screen.
                EventBus.getDefault().unregister(BraviBexHeaderView.this);
            }
        });
    }

    @Override
    public void onSetup()
    {

    }

    @Override
    public void initViews()
    {
        marketSlideView = findView(ViewIds.v2_appBar);
        // trendButton is bound to trade_mode_btn. chartButton is bound to modify_pref_btn and
        // shows the favorite icon in mode 3.
        trendButton = findView(ViewIds.trade_mode_btn);
        chartButton    = findView(ViewIds.modify_pref_btn);
        settingsButton = findView(ViewIds.settings_btn);
        symbolView     = findView(ViewIds.symbol_txt);
        changeRateView = findView(ViewIds.change_rate_txt);
        backButton     = findView(ViewIds.main_back_toolbar_btn);
    }

    @Override
    public void bindListeners()
    {
        marketSlideView.setOnClickListener(this);
        trendButton.setOnClickListener(this);
        chartButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void setOnHeaderClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Uses the views bound in initViews, so it must run after it. Mode 3 makes the back button
     * visible; other modes leave its visibility as it was.
     */
    public void bindSymbol(String symbol, int viewMode)
    {
        this.mode = viewMode;
        this.symbol = symbol;
        if (mode == 3) {
            backButton.setVisibility(View.VISIBLE);
        }

        symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(this.symbol));
        updateModeIcons();
        refreshChangeRateLater();
    }

    @Override
    public void onClick(View v)
    {
        // One button serves as the chart shortcut in mode 4 and the favorite toggle in mode 3; in
        // any other mode the click is ignored.
        if (v.getId() == ViewIds.modify_pref_btn) {
            if (mode == 4) {
                KChartActivity.launch(context, this.symbol);
                PointReporter.getInstance().trackButtonClick("spot_header_lite", "trade");
            } else if (mode == 3) {
                toggleFavorite();
                PointReporter.getInstance().trackButtonClick("spot_header_favor", "trade");
            }
        } else if (v.getId() == ViewIds.settings_btn) {
            if (mode == 4) {
                // loggedIn is inherited; a logged-out user is sent to login instead, and the click
                // is not tracked.
                if (!loggedIn) {
                    LoginActivity.startLoginWithPageIndex(context, 3, 0);
                    return;
                }
                showSettingsMenu();
                PointReporter.getInstance().trackButtonClick("spot_header_setting", "trade");
            }
        } else if (v.getId() == ViewIds.v2_appBar) {
            if(clickListener!=null){
                // The tag tells the outside listener which action fired: 3 for the slide-market
                // bar and 0 for the back button.
                v.setTag(3);
                clickListener.onClick(v);
            }
            PointReporter.getInstance().trackButtonClick("spot_header_slide_market", "trade");
        } else if (v.getId() == ViewIds.main_back_toolbar_btn) {
            if(clickListener!=null){
                v.setTag(0);
                clickListener.onClick(v);
            }
            PointReporter.getInstance().trackButtonClick("spot_header_back", "trade");
        }
    }

    /**
     * Removes the symbol if FavoriteManager already holds it, otherwise adds it. On success the
     * icon is re-read; on error the screen is left unchanged.
     */
    private void toggleFavorite()
    {
        RequestCallback<FavoriteEntity> callback = new RequestCallback<FavoriteEntity>() {
            @Override
            public void onSuccess(FavoriteEntity data) {
                updateFavoriteIconOf(BraviBexHeaderView.this);
            }
            @Override
            public void onError(DravadexException e) {

            }

        };
        //如果已经是收藏，则删除
        if (FavoriteManager.getInstance().isFavorite(symbol)) {
            FavoriteManager.getInstance().removeFavorite(symbol, callback);
        } else {
            FavoriteManager.getInstance().addFavorite(symbol, callback);
        }
    }

    /**
     * Posted to the view's queue, so the update runs later on the UI thread instead of inside the
     * caller.
     */
    public void refreshChangeRateLater() {
        changeRateView.post(() -> {
            // 无行情数据时按上涨显示
            int trend = 1;

            // spot is inherited and picks the spot or contract market list. Trend drops to 0 only
            // when an item exists with isRise false, so a missing item shows "0.00%" in the rise
            // color with the up icon.
            if (spot) {
                ProductItemModel item = MarketListManager.getInstance().getSpotItem(symbol);
                changeRateView.setText(item != null ? item.getChangeRateStr() : "0.00%");
                if (item != null && !item.isRise) {
                    trend = 0;
                }
            } else {
                ProductItemModel item = MarketListManager.getInstance().getContractItem(symbol);
                changeRateView.setText(item != null ? item.getChangeRateStr() : "0.00%");
                if (item != null && !item.isRise) {
                    trend = 0;
                }
            }
            int changeFlagColor = ContextCompat.getColor(context,trend != 0 ? Colors.quote_rise : Colors.quote_fall);
            changeRateView.setTextColor(changeFlagColor);
            trendButton.setImageResource(trend != 0 ? Drawables.ic_market_slide_up : Drawables.ic_market_slide_down);
        });
    }

    /**
     * Mode 3 shows the favorite state on chartButton and hides settings; mode 4 shows the chart
     * and settings icons. Other modes change nothing, so icons from an earlier mode stay.
     */
    private void updateModeIcons()
    {
        switch (mode) {
            default:
                break;
            case 3:
                updateFavoriteIcon();
                settingsButton.setVisibility(View.GONE);
                break;
            case 4:
                chartButton.setImageResource(Drawables.ic_lite);
                settingsButton.setImageResource(Drawables.ic_settings);
                settingsButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the favorite state it displayed. Outside mode 3 it leaves the icon untouched and
     * returns false; updateFavoriteIconOf passes the result on.
     */
    private boolean updateFavoriteIcon() {
        if (mode == 3) {
            boolean isFavorite = FavoriteManager.getInstance().isFavorite(symbol);
            int res = isFavorite ? Drawables.ic_favorite : Drawables.ic_favorite_outline;
            chartButton.setImageResource(res);
            return isFavorite;
        }
        return false;
    }

    /**
     * Entries come from buildMenuItems, so index 0 opens symbol settings and index 1 toggles the
     * favorite.
     */
    private void showSettingsMenu()
    {

        ItemPickerSheet picker = new ItemPickerSheet(context, Gravity.CENTER);
        picker.setTitleText(Strings.spot_setting);
        picker.show(-1, buildMenuItems(), new ItemPickerSheet.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, ItemPickerSheet.Item item) {
                switch (index) {

                    // Reached only by logged-in users, since onClick checks loggedIn before
                    // opening this menu.
                    case 0:
                        Intent intent = new Intent(context, BraviBexPreferenceActivity.class);
                        intent.putExtra(ExtraKeys.symbol, getSymbol(BraviBexHeaderView.this));
                        context.startActivity(intent);
                        PointReporter.getInstance().trackButtonClick("spot_header_setting_preference", "trade");
                        break;
                    case 1:
                        // Runs the same toggle as the mode 3 header button, including the icon
                        // refresh on success.
                        toggleFavoriteOf(BraviBexHeaderView.this);
                        PointReporter.getInstance().trackButtonClick("spot_header_setting_favor", "trade");
                        break;
                    case 2:
                        Toast.makeText(
                                context,
                                index + " clicked",
                                Toast.LENGTH_SHORT
                        ).show();
                        break;
                }
            }
        });
        picker.show();
    }
    public static String getSymbol(BraviBexHeaderView braviBexHeaderView) {
        return braviBexHeaderView.symbol;
    }

    private List<ItemPickerSheet.Item> buildMenuItems() {

        // The label and icon follow the favorite state at the moment the menu is built and are not
        // updated while it is open.
        boolean isFav = FavoriteManager.getInstance().isFavorite(symbol);
        int title = isFav ? Strings.cancel_favorite : Strings.add_favorite;
        int iconRes = isFav ? Drawables.ic_menu_favorite : Drawables.ic_menu_favorite_outline;

        return Arrays.asList(
                new ItemPickerSheet.Item(Drawables.ic_arrow_right, Strings.symbol_setting, true),
                new ItemPickerSheet.Item(iconRes, title)
        );
    }

    /**
     * EventBus calls this only while registered. Only the favorite-changed event is acted on, and
     * outside mode 3 it changes nothing.
     */
    @Subscribe
    public void onEventBusMessage(UiEvent event)
    {
        if ("UI_EVENT_FAVOR_SYMBOL_CHANGED".equals(event.name)) {
            updateFavoriteIcon();
        }
    }

    /**
     * Static entry to the private toggle, used from the settings menu listener.
     */
    public static void toggleFavoriteOf(BraviBexHeaderView header) {
        header.toggleFavorite();
    }

    /**
     * Static entry to the private icon refresh, used by the favorite request callback.
     */
    public static boolean updateFavoriteIconOf(BraviBexHeaderView header) {
        return header.updateFavoriteIcon();
    }
}
