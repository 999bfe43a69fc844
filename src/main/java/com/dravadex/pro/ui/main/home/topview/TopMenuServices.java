/*
 * Screen where the user edits the home shortcut list: a grid lists every configured menu item, and
 * a strip above it shows the selected ones. onCreate loads the edit-visibility flag and the stored
 * "HOME_MENU" list, falling back to the configured favorites when the stored list is empty, and
 * snapshots it into savedItems before initViews wires the views. selectedItems is the shared
 * state: the strip, the grid and the drag adapter all read it, and every change rebuilds both the
 * strip and the grid. Leaving edit mode sends a changed selection to the repository, and only a
 * successful response stores it locally and posts a home refresh event.
 */
package com.dravadex.pro.ui.main.home.topview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.common.reflect.TypeToken;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.home.model.ShortcutConfig;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.CommonTopBar;

import resources.Drawables;
import resources.Layouts;
import resources.ViewIds;

import app.home.ShortcutNavigator;
import app.home.TopMenuConfig;
import app.home.TopMenuServicesConsumer;

import app.callback.RequestCallback;
import app.prefs.JsonPrefs;
import app.prefs.PrefsRegistry;
import app.util.DisplayUtils;

import bean.ActiveBean;
import shortcut.ShortcutRepository;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;

public class TopMenuServices extends BaseActivity {
    /**
     * Set to this in onCreate and used wherever a Context is needed.
     */
    public Context activity;
    /**
     * Loaded from the "isHomeShowEdit" preference, which defaults to true, and mirrored by
     * editSwitch.
     */
    public boolean editSetting;

    /**
     * Must run after setContentView and after selectedItems is loaded, because the rebuilds below
     * read it.
     */
    private void initViews() {
        topBar = findViewById(ViewIds.topBar);
        searchInput = findViewById(ViewIds.searchInput);
        leftIcon = findViewById(ViewIds.leftIcon);
        rightIcon = findViewById(ViewIds.rightIcon);
        hideSwitch = findViewById(ViewIds.hideSwitch);
        divider = findViewById(ViewIds.topDivider);
        shortcutContainer = findViewById(ViewIds.shortcutContainer);
        editButton = findViewById(ViewIds.editButton);
        editSwitch = findViewById(ViewIds.editSwitch);

        editSwitch.setChecked(editSetting);
        editSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Flips the field instead of reading isChecked, then saves remotely and announces the
            // new value via ActiveBean.
            editSetting = !editSetting;
            saveEditSetting();
            EventBus.getDefault().post(new ActiveBean(editSetting));
        });

        editButton.setOnClickListener(this::toggleEditMode);
        menuGrid = findViewById(ViewIds.menuGrid);
        TopMenuConfig.getInstance().getItems().forEach(new TopMenuServicesConsumer(this));
        // shortcutAdapter is still null at this point; rebuildShortcuts checks for that.
        rebuildShortcuts();
        rebuildGrid();

        // The adapter works on the same selectedItems list, and its callback redraws the grid so
        // the selection icons follow changes made there.
        shortcutAdapter = new ShortcutEditAdapter(selectedItems, () -> {
            rebuildGrid();
        });

        shortcutList = findViewById(ViewIds.shortcutList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
        );
        shortcutList.setLayoutManager(layoutManager);
        shortcutList.setAdapter(shortcutAdapter);

        // Long-press drag to reorder the selected shortcuts
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Horizontal drag only, no swipe
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                // The adapter reorders the shared list; returning true tells the helper that the
                // move was applied.
                shortcutAdapter.moveItem(fromPos, toPos);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        new ItemTouchHelper(callback).attachToRecyclerView(shortcutList);

    }

    private void toggleEditMode(View view) {
        boolean wasEditing = editing;
        editing = !wasEditing;

        // Leaving edit mode with nothing selected restores the default favorites
        if (wasEditing && selectedItems.isEmpty()) {
            // Example: a user removes every shortcut and taps done; the favorites come back, and
            // the comparison below then decides whether to save.
            selectedItems.addAll(TopMenuConfig.getInstance().getFavorites());
        }

        // On leaving edit mode, save only when the selection changed
        if (!editing) {
            // List equality compares order, so a pure reorder also counts as a change. savedItems
            // is updated before the request finishes, and onError resets it.
            if (!selectedItems.equals(savedItems)) {
                savedItems = new ArrayList<>(selectedItems);
                saveShortcuts();
            }
        }
        editButton.setImageDrawable(ContextCompat.getDrawable(activity,
                editing ? Drawables.icEditDone : Drawables.icEdit));
        rebuildShortcuts();
        rebuildGrid();
        if (shortcutAdapter != null) {
            shortcutAdapter.setEditMode(editing);
        }
    }

    public CommonTopBar topBar;
    public TextInputEditText searchInput;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public SwitchCompat hideSwitch;
    public View divider;

    public GridLayout menuGrid;
    public LinearLayout shortcutContainer;
    public ImageView editButton;
    public SwitchCompat editSwitch;

    public RecyclerView shortcutList;
    public ShortcutEditAdapter shortcutAdapter;

    public ArrayList<String> selectedItems = new ArrayList<>();
    public List<String> savedItems = new ArrayList<>();
    public boolean editing = false;

    public List<String> allItems;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TopMenuServices.class));
    }

    /**
     * Caps both the size of the selection and the number of slots drawn while editing.
     */
    public static int MAX_RECENT_COUNT = 7;

    /**
     * Moves the code to the end of the list; if the list would exceed
     * MAX_RECENT_COUNT, the last entry is dropped again.
     */
    public static void addRecent(List<String> favorites, String code) {
        if (favorites == null || code == null) return;

        // Removing first turns a re-add into a move to the end. With 7 items, adding a new code
        // appends it and then drops it again, so the list is unchanged.
        favorites.remove(code);
        favorites.add(code);

        if (favorites.size() > MAX_RECENT_COUNT) {
            favorites.remove(favorites.size() - 1);
        }
    }

    public final void rebuildGrid() {
        // Rebuilt from the config keys on every call, in their iteration order, with the "more"
        // entry left out.
        allItems = new ArrayList<>(TopMenuConfig.getInstance().getItems().keySet());
        allItems.remove("more");
        menuGrid.removeAllViews();

        menuGrid.setColumnCount(4);

        ShortcutNavigator navigator = new ShortcutNavigator(activity);

        for (int i = 0; i < allItems.size(); i++) {
            String code = allItems.get(i);


            View item = LayoutInflater.from(this)
                    .inflate(Layouts.itemMenuGrid, menuGrid, false);

            TextView label = item.findViewById(ViewIds.menuLabel);
            label.setText(TopMenuConfig.getInstance().getItems().get(allItems.get(i)));

            // Column index 3 is the last of the four columns; only those labels get the 1dp top
            // padding.
            if (i % 4 == 3) label.setPadding(0, DisplayUtils.dpToPxWithContext(activity, 1.0F), 0, 0);

            ImageView icon = item.findViewById(ViewIds.menuIcon);
            // The icon is looked up by name, e.g. code "Earn" resolves the drawable ic_home_earn;
            // getIdentifier returns 0 when no such drawable exists.
            int resId = activity.getResources().getIdentifier(
                    "ic_home_" + code.toLowerCase(), "drawable", activity.getPackageName()
            );
            icon.setImageResource(resId);
            icon.setOnClickListener(view -> onGridItemClick(navigator, code, view));

            ImageView editIcon = item.findViewById(ViewIds.menuEditIcon);
            // The edit badge shows only in edit mode; its image marks whether the code is already
            // selected.
            editIcon.setVisibility(editing ? View.VISIBLE : View.GONE);
            editIcon.setImageResource(selectedItems.contains(code)
                    ? Drawables.icShortcutSelected
                    : Drawables.icAddShortcut);

            editIcon.setOnClickListener(view -> toggleShortcut(code, view));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A width of 0 with column weight 1 splits the row width evenly across the four
            // columns.
            params.width = 0;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(12, 12, 12, 12);
            item.setLayoutParams(params);

            menuGrid.addView(item);
        }
    }

    public final void rebuildShortcuts() {
        shortcutContainer.removeAllViews();

        // While editing, MAX_RECENT_COUNT slots are drawn: 3 selected codes give 3 icons and 4
        // empty slots. Outside edit mode only the 3 icons appear.
        int viewCount = editing ? MAX_RECENT_COUNT : selectedItems.size();

        for (int i = 0; i < viewCount; i++) {
            View item = LayoutInflater.from(activity)
                    .inflate(Layouts.itemShortcut, shortcutContainer, false);

            if (i < selectedItems.size()) {
                final String code = selectedItems.get(i);
                int iconRes = activity.getResources().getIdentifier(
                        "ic_home_" + code.toLowerCase(), "drawable", activity.getPackageName()
                );
                // When the drawable is missing, the slot is still added, but its icon and remove
                // button keep their inflated state.
                if (iconRes != 0) {
                    ((ImageView) item.findViewById(ViewIds.shortcutIcon)).setImageResource(iconRes);
                    ImageView close = item.findViewById(ViewIds.shortcutRemove);
                    close.setVisibility(editing ? View.VISIBLE : View.GONE);
                    close.setOnClickListener(v -> removeShortcut(code, v));
                }
            } else {
                // Empty slot, only shown while editing
                ((ImageView) item.findViewById(ViewIds.shortcutIcon)).setImageResource(Drawables.icEmptyShortcut);
                ((ImageView) item.findViewById(ViewIds.shortcutRemove)).setVisibility(View.GONE);
            }

            shortcutContainer.addView(item);
        }

        if (shortcutAdapter != null) {
            shortcutAdapter.notifyDataSetChanged();
        }

    }

    public final void onGridItemClick(ShortcutNavigator navigator, final String code, View view) {
        // In edit mode a tap only changes the selection via the badge, so navigation is
        // suppressed.
        if (editing) return;
        navigator.handleShortcut(code);
    }

    public final void toggleShortcut(final String code, View view) {
        if (!selectedItems.contains(code)) {
            // Goes through addRecent, so when 7 codes are already selected, tapping an unselected
            // code leaves the selection unchanged.
            addRecent(selectedItems, code);
        } else {
            selectedItems.remove(code);
        }

        rebuildShortcuts();
        rebuildGrid();
    }

    public final void removeShortcut(final String code, View view) {
        selectedItems.remove(code);
        rebuildShortcuts();
        rebuildGrid();
    }

    /**
     * Insertion-ordered map from code to label; note that putLabel takes the label first and the
     * code second.
     */
    public Map<String, String> labelMap = new LinkedHashMap<>();

    public final void putLabel(String label, String code) {
        labelMap.put(code, label);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.editSetting = PrefsRegistry.getDefaultPrefs().getBoolean("isHomeShowEdit", true);
        setContentView(Layouts.activityTopMenuServices);
        // Anonymous subclass captures the generic type ArrayList<String> for deserialization.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        selectedItems = JsonPrefs.loadList(this.activity, "HOME_MENU", type);
        // isEmpty is called directly on the loaded list, so loadList must return a list rather
        // than null.
        if (selectedItems.isEmpty()) {
            selectedItems.addAll(TopMenuConfig.getInstance().getFavorites());
        }
        // A separate copy, so later edits to selectedItems do not change the snapshot used for
        // change detection.
        savedItems = new ArrayList<>(selectedItems);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void saveShortcuts() {
        // The codes are sent first; local storage happens only in onSuccess.
        String[] codeArray = selectedItems.toArray(new String[0]);

        ShortcutRepository.getInstance().fetchShortcutsByCodes(codeArray, new RequestCallback<ShortcutConfig>() {
            @Override
            public void onError(DravadexException exception) {
                // Nothing was persisted, so the next exit from edit mode must save again.
                savedItems = new ArrayList<>();
            }

            @Override
            public void onSuccess(ShortcutConfig body) {
                // Writes selectedItems as it is when the response arrives.
                JsonPrefs.saveList(activity, "HOME_MENU", selectedItems);
                int count = selectedItems.size();
                String message = selectedItems.toString();
                // Tells other screens to refresh the home shortcuts.
                EventBus.getDefault().post(new UiEvent<>("UI_EVENT_HOME_SHOW", 0));
            }
        });
    }

    public final void saveEditSetting() {
        // The preference is written only on success; on failure nothing is stored locally, so the
        // next onCreate reads the previous value.
        ShortcutRepository.getInstance().updateDashboardShortcut(editSetting, new RequestCallback<ShortcutConfig>() {
            @Override
            public void onError(DravadexException exception) {
            }

            @Override
            public void onSuccess(ShortcutConfig body) {
                PrefsRegistry.getDefaultPrefs().putBoolean("isHomeShowEdit", editSetting);
            }
        });
    }
}
