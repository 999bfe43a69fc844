/*
 * Drives a market header that shows the symbol name, its change rate with a rise/fall icon, and
 * action icons whose meaning depends on mode. In mode 1 the favor icon toggles the symbol's
 * favorite state. In mode 2 it opens a chart screen, and the settings icon opens a menu of
 * calculator, preferences, risk limit and favorite actions. bind sets the symbol and mode, redraws
 * the icons and posts a change-rate refresh, while favorite-change events from EventBus redraw the
 * favorite icon. Taps on the header body and the close icon go to an outside listener, tagged 3
 * and 0.
 */
package app.kline3;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.contract.module.calculator.CalculatorActivity;
import com.dravadex.pro.ui.main.contract.page.ContractPrefersActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.contract.page.RiskLimitActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;

import appconfig.ExtraKeys;

import app.callback.RequestCallback;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import app.config.cache.MarketInfoCache;

import event.UiEvent;

import compat.ColorUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavorHeaderView extends BaseItemView implements View.OnClickListener {
    public View contentArea;
    public ImageView trendIcon;
    public ImageView favorIcon;
    public ImageView settingIcon;
    public ImageView closeIcon;
    public TextView symbolText;
    public TextView changeRateText;
    public String symbol;
    /**
     * Holds 1 or 2 as read by refreshIcons and onClick. It is set to 1 only after the superclass
     * constructor returns, so it is still 0 while initViews and bindListeners run.
     */
    public int mode;
    public View.OnClickListener clickListener;

    public FavorHeaderView(Context context, View rootView, boolean spot) {
        super(context, rootView, spot);
        this.mode = 1;
        // Registers at once. The attach listener re-registers after a detach, guarded by
        // isRegistered because EventBus throws on a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(FavorHeaderView.this)) {
                    EventBus.getDefault().register(FavorHeaderView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Unregistering on detach stops the bus from delivering favorite events to a
                // header that is no longer attached.
                EventBus.getDefault().unregister(FavorHeaderView.this);
            }
        });
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    // Mode 1 shows the favorite toggle, mode 2 shows the chart and settings icons.
    public final void refreshIcons() {
        // Any mode other than 1 or 2 leaves every icon as it was.
        if (this.mode != 1) {
            if (this.mode == 2) {
                this.favorIcon.setImageResource(ResourceIdsA.ic_contract_index);
                this.settingIcon.setImageResource(ResourceIdsA.ic_header_setting);
                this.settingIcon.setVisibility(View.VISIBLE);
            }
            return;
        }
        updateFavoriteIcon();
        // The setting icon is hidden in favorite mode.
        this.settingIcon.setVisibility(View.GONE);
    }

    /**
     * Must be called before the header shows data, because the click handlers, the favorite icon
     * and the change-rate refresh all read the symbol set here.
     */
    public void bind(String symbol, int mode) {
        this.mode = mode;
        this.symbol = symbol;
        // Only mode 1 makes the close icon visible; other modes leave its visibility as it was.
        if (mode == 1) {
            this.closeIcon.setVisibility(View.VISIBLE);
        }
        this.symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(this.symbol));
        refreshIcons();
        // Defers refreshChangeRate to the view's message queue instead of running it inline.
        refreshRateLater();
    }

    @Override
    public void initViews() {
        this.contentArea = findView(ResourceIds.header_content);
        this.trendIcon = findView(ResourceIds.iv_rate_trend);
        this.favorIcon = findView(ResourceIds.iv_favor);
        this.settingIcon = findView(ResourceIds.iv_setting);
        this.symbolText = findView(ResourceIds.tv_symbol);
        this.changeRateText = findView(ResourceIds.tv_change_rate);
        this.closeIcon = findView(ResourceIds.iv_back);
    }

    @Override
    public void bindListeners() {
        this.contentArea.setOnClickListener(this);
        this.trendIcon.setOnClickListener(this);
        this.favorIcon.setOnClickListener(this);
        this.settingIcon.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
    }

    @Override
    public void onSetup() {
    }

    @Override
    public void onClick(View view) {
        // The favor icon's action depends on mode: the chart screen in mode 2, a favorite toggle
        // in mode 1, and nothing otherwise.
        if (view.getId() == ResourceIds.iv_favor) {
            if (this.mode == 2) {
                KChartActivity.launch(this.context, this.symbol);
                PointReporter.getInstance().trackButtonClick("futures_header_lite_chart", "futures");
            } else if (this.mode == 1) {
                toggleFavorite();
                PointReporter.getInstance().trackButtonClick("futures_header_favor", "futures");
            }
        } else if (view.getId() == ResourceIds.iv_setting) {
            if (this.mode == 2) {
                // Uses the login state captured at construction. When logged out it opens login
                // instead of the menu and returns before the click report.
                if (!this.loggedIn) {
                    LoginActivity.startLoginWithPageIndex(this.context, 2, 1);
                    return;
                }
                showMenu();

                PointReporter.getInstance().trackButtonClick("futures_header_setting_pop", "futures");
            }
        } else if (view.getId() == ResourceIds.header_content) {
            if (this.clickListener != null) {
                // The tag tells the outside listener which part was tapped. The click is reported
                // to PointReporter even when no listener is set.
                view.setTag(3);
                this.clickListener.onClick(view);
            }

            PointReporter.getInstance().trackButtonClick("futures_header_setting_pop", "futures");
        } else if (view.getId() == ResourceIds.iv_back) {
            if (this.clickListener != null) {
                view.setTag(0);
                this.clickListener.onClick(view);
            }

            PointReporter.getInstance().trackButtonClick("futures_header_back", "futures");
        }
    }

    /**
     * With no thread mode given, EventBus calls this on whatever thread posted the event.
     */
    @Subscribe
    public void onEventBusMessage(UiEvent e) {
        // Only the favorite-change event is handled, and updateFavoriteIcon ignores it outside
        // mode 1.
        if ("UI_EVENT_FAVOR_SYMBOL_CHANGED".equals(e.name)) {
            updateFavoriteIcon();
        }
    }

    public final void toggleFavorite() {
        // On success the icon is redrawn from FavoriteManager's current state. Errors are ignored,
        // so the icon keeps its previous look.
        final RequestCallback<FavoriteEntity> callback = new RequestCallback<FavoriteEntity>() {
            @Override
            public void onSuccess(FavoriteEntity data) {
                FavorHeaderView.this.updateFavoriteIcon();
            }

            @Override
            public void onError(DravadexException e) {
            }
        };

        // Picks remove or add from the state at tap time, so repeated taps alternate.
        if (FavoriteManager.getInstance().isFavorite(this.symbol)) {
            FavoriteManager.getInstance().removeFavorite(this.symbol, callback);
        } else {
            FavoriteManager.getInstance().addFavorite(this.symbol, callback);
        }
    }

    public final boolean updateFavoriteIcon() {
        // Returns false outside mode 1 without touching the icon, so false there does not mean the
        // symbol is not a favorite.
        if (this.mode != 1) {
            return false;
        }

        boolean isFavorite = FavoriteManager.getInstance().isFavorite(this.symbol);
        int favorIconId = isFavorite ? ResourceIdsA.ic_favor_selected : ResourceIdsA.ic_favor_unselected_2;
        this.favorIcon.setImageResource(favorIconId);
        return isFavorite;
    }

    public final void showMenu() {
        ItemPickerSheet sheet = new ItemPickerSheet(this.context, Gravity.CENTER);
        sheet.setTitleText(ResourceIds2.more_settings);

        // The order of the built list fixes the indices onMenuItemClick switches on: 0 calculator,
        // 1 preferences, 2 risk limit, 3 favorite.
        sheet.show(-1, buildMenuItems(), (whichPick, item) -> onMenuItemClick(sheet, whichPick, item));

        sheet.show();
    }

    public final List<ItemPickerSheet.Item> buildMenuItems() {
        // The favorite entry's icon and label are computed once when the menu opens. For example,
        // a symbol that is already a favorite shows the remove label, and the entry does not
        // change while the sheet stays open.
        boolean isFavorite = FavoriteManager.getInstance().isFavorite(this.symbol);
        int favoriteIconRes = isFavorite ? ResourceIdsA.ic_favor_remove : ResourceIdsA.ic_favor_selected_2;
        int favoriteLabelRes = isFavorite ? ResourceIds2.remove_favorite : ResourceIds2.add_favorite;
        return Arrays.asList(
                new ItemPickerSheet.Item(ResourceIdsA.ic_market_calculator, ResourceIds2.calculator, true),
                new ItemPickerSheet.Item(ResourceIdsA.ic_setting, ResourceIds2.preferences, true),
                new ItemPickerSheet.Item(ResourceIdsA.ic_risk_limit, ResourceIds2.risk_limit, true),
                new ItemPickerSheet.Item(favoriteIconRes, favoriteLabelRes)
        );
    }

    /**
     * The sheet is dismissed after every pick, including the favorite toggle, whose result arrives
     * later through the callback. Unknown indices only dismiss.
     */
    public final void onMenuItemClick(ItemPickerSheet sheet, int whichPick, ItemPickerSheet.Item item) {
        switch (whichPick) {
            case 0:
                CalculatorActivity.start(this.context, this.symbol);
                break;
            case 1:
                Intent intent = new Intent(this.context, ContractPrefersActivity.class);
                intent.putExtra(ExtraKeys.symbol, this.symbol);
                this.context.startActivity(intent);
                break;
            case 2:
                intent = new Intent(this.context, RiskLimitActivity.class);
                intent.putExtra(ExtraKeys.symbol, this.symbol);
                this.context.startActivity(intent);
                break;
            case 3:
                toggleFavorite();
                break;
        }

        sheet.dismiss();
    }

    public void refreshRateLater() {
        this.changeRateText.post(() -> this.refreshChangeRate());
    }

    public final void refreshChangeRate() {
        // Starts as a rise, so a missing market item shows 0.00% with the rise color and the up
        // icon.
        boolean isRise = true;
        // The spot and contract branches differ only in which list the item comes from.
        if (this.spot) {
            ProductItemModel item = MarketListManager.getInstance().getSpotItem(this.symbol);
            String rateText = "0.00%";
            if (item != null) {
                rateText = item.getChangeRateStr();
            }

            this.changeRateText.setText(rateText);
            if (item != null && !item.isRise) {
                isRise = false;
            }
        } else {
            ProductItemModel item = MarketListManager.getInstance().getContractItem(this.symbol);
            String change = "0.00%";
            if (item != null) {
                change = item.getChangeRateStr();
            }

            this.changeRateText.setText(change);
            if (item != null && !item.isRise) {
                isRise = false;
            }
        }

        // The fall color and down icon appear only when an item exists and its isRise flag is
        // false.
        int colorId = isRise ? ColorRes.color_rise : ColorRes.color_fall;
        this.changeRateText.setTextColor(ColorUtil.getColor(context, colorId));
        int rateIconId = isRise ? ResourceIdsA.ic_header_rate_up : ResourceIdsA.ic_header_rate_dowm;
        this.trendIcon.setImageResource(rateIconId);
    }
}
