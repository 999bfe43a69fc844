/*
 * Hosts the home shortcut row and keeps it in step with the code list cached under "HOME_MENU",
 * the server shortcut config fetched by getShortcut, and EventBus events. Each rebuild turns the
 * codes into TopMenuItem objects through buildItems, adds a "more" entry at the end and hands the
 * list to TopMenuAdapter. A click is resolved by item title through shortcutLabels into a target
 * for ShortcutNavigator. The row is hidden only while the display flag is off and keepVisible is
 * false.
 */
package com.dravadex.pro.ui.main.home.topview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.dravadex.pro.manager.home.model.ShortcutConfig;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import app.home.ShortcutNavigator;
import app.home.TopMenuConfig;
import app.home.TopMenuViewConsumer;
import app.prefs.JsonPrefs;
import app.prefs.PrefsRegistry;
import resources.Layouts;
import resources.Mipmaps;
import resources.ViewIds;
import app.util.DisplayUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import bean.ActiveBean;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import shortcut.ShortcutRepository;
import shortcut.TopMenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的快捷入口区域。
 * 负责根据服务端配置更新快捷入口，展示角标，并处理点击跳转逻辑。
 */
public class TopMenuView extends FrameLayout {
    /** 快捷列表绑定的 RecyclerView，负责承载所有菜单项。 */
    public RecyclerView recyclerView;
    /** 快捷列表适配器，负责渲染图标和标题。 */
    public TopMenuAdapter adapter;
    /** 当前应显示的快捷入口 code 列表，顺序来源于服务端或本地缓存。 */
    public ArrayList<String> shortcutCodes = new ArrayList<>();
    /** 已转换为 UI 所需模型的快捷入口数据。 */
    public List<TopMenuItem> items = new ArrayList<>();
    /** 首页快捷入口是否允许展示（由服务端配置控制）。 */
    public boolean enableDashboardShortcut = true;
    /** 记录当前上下文，供资源查找和点击处理使用。 */
    public Context context;
    /** 为 true 时不受显示开关影响，始终显示快捷区。 */
    public boolean keepVisible;

    /**
     * 以按钮标题为键记录点击时的跳转目标。
     */
    public Map<String, String> shortcutLabels = new LinkedHashMap<>();


    public TopMenuView(Context context, boolean visible) {
        super(context, null);
        this.context = context;
        // Must be set before setupViews, which reads it to choose the initial visibility.
        keepVisible = visible;
        setupViews();
    }

    public TopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    /**
     * 先用缓存构造快捷入口列表，再向服务端拉取最新配置。
     */
    private void getShortcut(){
        // Showing the cached codes first gives the row content before the network answers.
        shortcutCodes = JsonPrefs.loadList(context, "HOME_MENU",
                new TypeToken<ArrayList<String>>(){}.getType());
        loadItems();
        ShortcutRepository.getInstance().fetchShortcuts(new RequestCallback<ShortcutConfig>() {
            @Override
            public void onSuccess(ShortcutConfig config) {
                if(null!=config && null!=config.getShortcuts()) {
                    shortcutCodes = extractCodes(config.getShortcuts());
                    enableDashboardShortcut = config.isEnableDashboardShortcut();
                    PrefsRegistry.getDefaultPrefs().putBoolean("isHomeShowEdit",enableDashboardShortcut);
                    // This is saved before loadItems appends "more", so the cache holds only
                    // server codes; saving afterwards would make each later load add another
                    // "more".
                    JsonPrefs.saveList(context, "HOME_MENU",shortcutCodes);
                    // When the row is hidden, the new codes are stored but the adapter keeps its
                    // old items until the next rebuild.
                    if(!enableDashboardShortcut && !keepVisible){
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    loadItems();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(DravadexException e) {

            }
        });
    }

    /**
     * Keeps the server order and skips null entries and entries without a code; a null list gives
     * an empty result.
     */
    public ArrayList<String> extractCodes(List<ShortcutConfig.Shortcut> shortcuts) {
        ArrayList<String> codes = new ArrayList<>();
        if (shortcuts != null) {
            for (ShortcutConfig.Shortcut shortcut : shortcuts) {
                if (shortcut != null && shortcut.getShortcutCode() != null) {
                    codes.add(shortcut.getShortcutCode());
                }
            }
        }
        return codes;
    }
    /**
     * 搭建视图层级，注册 EventBus（尚未注册时）并设置 RecyclerView。
     */
    public final void setupViews() {
        inflate(getContext(), Layouts.sub_main_home_top_menu_item, this);

        // This is guarded because EventBus throws when the same subscriber registers twice, and
        // onAttachedToWindow registers as well.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = findViewById(ViewIds.top_menu_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Five and a half cells span the screen width minus 12dp. At 1080 px wide and density 3
        // that is (1080 - 36) / 5.5 = 189.8, truncated to 189 px per cell.
        int itemWidth = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels- DisplayUtils.dpToPxIn(12.0F,getContext())) / 5.5F);
        // Here shortcutCodes still holds the empty list from its field initializer, so this call
        // adds no items; content comes later through loadItems or onUIEvent.
        buildItems();
        adapter = new TopMenuAdapter(itemWidth);
        recyclerView.setAdapter(adapter);
        // Uses the flag last stored by getShortcut and defaults to visible when none has been
        // stored.
        recyclerView.setVisibility(!PrefsRegistry.getDefaultPrefs().getBoolean("isHomeShowEdit", Boolean.TRUE) && !keepVisible ? View.GONE : View.VISIBLE);
        // 按标题建立跳转目标的索引。
        TopMenuConfig.getInstance().getItems().forEach(new TopMenuViewConsumer(this));

        ShortcutNavigator navigator = new ShortcutNavigator(context);
        // 点击快捷入口后，根据标题查找跳转目标。
        adapter.setOnItemClickListener((item, position) -> {
            // A title with no entry in shortcutLabels gives a null target, which is passed to the
            // navigator unchanged.
            String target = shortcutLabels.get(item.title);
            navigator.handleShortcut(target);
        });
    }

    /**
     * 记录按钮标题与跳转目标的对应关系。
     */
    public final void putLabel(String target, String label) {
        // Stored as label to target, the reverse of the argument order; a repeated label replaces
        // the earlier target.
        shortcutLabels.put(label, target);
    }

    /**
     * 供外部调用，触发快捷入口重新拉取配置并刷新 UI。
     */
    public void refresh(){
        getShortcut();
    }

    /**
     * 根据 shortcutCodes 重建入口列表，并在末尾追加“更多”入口。
     */
    public final void loadItems() {
        if (shortcutCodes.isEmpty()) {
            // The favorites are copied so that appending "more" below does not touch the list
            // returned by TopMenuConfig.
            shortcutCodes = new ArrayList<>(TopMenuConfig.getInstance().getFavorites());
        }
        items.clear();
        // "more" is appended to shortcutCodes itself, so each call adds another one; both callers
        // assign a fresh list to shortcutCodes before calling.
        shortcutCodes.add("more");
        buildItems();
        items.size();
        setData(items);
    }

    public final void buildItems() {
        // Appends to items without clearing it, so callers clear items first; the order of
        // shortcutCodes is kept.
        for (int i = 0; i < shortcutCodes.size(); i++) {
            String resName = "ic_home_" + shortcutCodes.get(i).toLowerCase();
            int resId;
            // "deposit" in any case uses the fixed mipmap; every other code looks up drawable
            // "ic_home_" plus the lowercased code.
            if (shortcutCodes.get(i).toLowerCase().equals("deposit")) {
                resId = Mipmaps.ic_home_deposit;
            } else {
                resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            }
            // A code is dropped when no drawable is found or TopMenuConfig has no non-blank label
            // for it, so "more" appears only if both exist.
            if (resId != 0 && !StringUtils.isBlank(TopMenuConfig.getInstance().getLabel(shortcutCodes.get(i)))) {
                items.add(new TopMenuItem(
                        resId, TopMenuConfig.getInstance().getLabel(shortcutCodes.get(i))));
            }
        }
    }

    /**
     * 外部通知快捷入口角标数量（奖励、比赛）。
     */
    public void updateBadges(int rewardsCount, int tournamentsCount) {
        if (adapter != null) {
            adapter.setBadgeCounts(rewardsCount, tournamentsCount);
        }
    }
    /**
     * 监听显示开关事件，动态控制快捷区可见性。
     */
    @Subscribe
    public void onHomeTopShowEvent(ActiveBean activeBean) {
        boolean visible = activeBean.getActive();
        recyclerView.setVisibility(!visible && !keepVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 监听来自首页重新显示的事件，以便重新读取缓存中的快捷入口。
     */
    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Rebuilds from the cache alone, with no network call, following the same steps as
        // loadItems.
        if (event.name.equalsIgnoreCase("UI_EVENT_HOME_SHOW")) {
            shortcutCodes = JsonPrefs.loadList(context, "HOME_MENU", new TypeToken<ArrayList<String>>() {}.getType());
            if (shortcutCodes.isEmpty()) {
                shortcutCodes = new ArrayList<>(TopMenuConfig.getInstance().getFavorites());
            }
            items.clear();
            shortcutCodes.add("more");
            buildItems();
            setData(items);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 自身变为可见且已登录时，刷新一次快捷栏。
        if (changedView == this && visibility == VISIBLE && UserManagerProvider.getInstance().isLoggedIn()) {
            // Visibility changes of an ancestor arrive with changedView set to that ancestor, so
            // they do not trigger a fetch.
            getShortcut();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events from reaching a detached view; a later attach
        // registers it again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 将准备好的快捷入口列表注入 RecyclerView。
     */
    public void setData(List<TopMenuItem> items) {
        // The adapter copies the elements, so later clears of this view's items leave the
        // displayed row unchanged until the next call.
        adapter.setItems(items);
    }
}
