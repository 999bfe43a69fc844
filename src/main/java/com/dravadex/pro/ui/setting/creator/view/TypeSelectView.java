/*
 * Compound view that shows a title, an optional subtitle and icon, and the chosen type string, and
 * lets the user change that string by tapping a trigger area. A setTypeList call fills typeList
 * and the parallel typeItems, selects the first entry and stores the picker mode. A tap then opens
 * either an ItemPickerSheet or a ListSelectPopup anchored under the value text, depending on that
 * mode. Both pickers write the pick into type and typeText, and they notify selectListener with
 * the string and its index only when the pick differs from the current one.
 */
package com.dravadex.pro.ui.setting.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.callback.IndexedConsumer;

import app.moderation.ListSelectPopup;

import app.util.KeyboardUtils;

import ui.click.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectView extends FrameLayout {
    public TextView titleView;
    public TextView subtitleView;
    public TextView typeText;
    public ImageView imageView;
    public View triggerView;
    /**
     * typeList and typeItems hold the same strings in the same order, so a position reported by
     * either picker indexes typeList directly.
     */
    public List<String> typeList = new ArrayList<>();
    public List<ItemPickerSheet.Item> typeItems = new ArrayList<>();
    /**
     * Currently shown choice; after setType it may be a string absent from typeList, in which case
     * indexOf returns -1.
     */
    public String type;

    public ListSelectPopup dropdownMenu;

    public TouchCallback touchCallback;

    public IndexedConsumer<String> selectListener;
    public ItemPickerSheet optionDialog;

    public TypeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.cv_simple_type_selector, this);
        titleView = findViewById(ResourceIds.tv_title);
        subtitleView = findViewById(ResourceIds.tv_subtitle);
        typeText = findViewById(ResourceIds.tv_value);
        imageView = findViewById(ResourceIds.iv_logo);
        triggerView = findViewById(ResourceIds.v_trigger);

        // touchCallback is told of every tap before any picker opens, in either mode.
        triggerView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (touchCallback != null) {
                    touchCallback.onTouch();
                }
                // A positive mode picks from a sheet, otherwise from a dropdown
                if (mode > 0) {
                    showOptionDialog();
                }else{
                    // A tap while the popup is showing only closes it, so the trigger toggles the
                    // dropdown.
                    if (dropdownMenu != null && dropdownMenu.isShowing()) {
                        dropdownMenu.dismiss();
                        return;
                    }

                    // A new popup is built on each opening so it reflects the current typeList and
                    // type.
                    dropdownMenu = new ListSelectPopup(getContext(), typeList.indexOf(type), typeList, 0);

                    dropdownMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dropdownMenu.dismiss();
                            // Picking the entry that is already selected closes the popup without
                            // notifying the listener.
                            if (typeList.indexOf(type) != position) {
                                type = typeList.get(position);
                                typeText.setText(type);
                                if (selectListener != null) {
                                    selectListener.onResult(type, position);
                                }
                            }
                        }
                    });
                    dropdownMenu.setSelectedPosition(typeList.indexOf(type));
                    dropdownMenu.showAsDropDown(typeText);
                }
            }
        });
    }

    /**
     * Values of zero or below hide the matching text; hiding the title also hides its
     * question-mark icon, while the subtitle has no such icon.
     */
    public void setTitles(int title, int subtitle) {
        if (title > 0) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            findViewById(ResourceIds.iv_title_question_mark).setVisibility(GONE);
        }

        if (subtitle > 0) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    /**
     * Set from the titleRes argument; it doubles as the sheet's title resource and, when positive,
     * selects the sheet over the dropdown.
     */
    public int mode;

    /**
     * A null or empty list hides the trigger and keeps the previous list, mode and listener.
     * Otherwise the list is copied, so later changes to the caller's list do not reach this view,
     * and its first entry becomes the selection.
     */
    public void setTypeList(int titleRes, List<String> typeList, IndexedConsumer<String> selectListener) {
        if (typeList != null && !typeList.isEmpty()) {
            triggerView.setVisibility(VISIBLE);
            this.typeList = new ArrayList<>(typeList);
            typeItems.clear();
            type = typeList.get(0);
            typeText.setText(type);
            for (String method : this.typeList) {
                typeItems.add(new ItemPickerSheet.Item(0, method));
            }
            this.mode = titleRes;
            this.selectListener = selectListener;
        } else {
            triggerView.setVisibility(GONE);
        }
    }

    /**
     * Resolves a string resource id and shows that text as the selection without notifying
     * selectListener.
     */
    public void setType(int type) {
        String typeStr = getResources().getString(type);
        this.type = typeStr;
        typeText.setText(typeStr);
    }

    public void setType(String type) {
        this.type = type;
        typeText.setText(type);
    }

    /**
     * Replaces the choices without touching mode, listener or trigger visibility; null leaves both
     * lists empty and keeps the old type shown.
     */
    public void setTypeList(List<String> typeList) {
        this.typeList.clear();
        this.typeItems.clear();
        if (typeList == null) {
            return;
        }
        this.typeList = new ArrayList<>(typeList);
        this.type = typeList.get(0);
        typeText.setText(this.type);
        for (String method : this.typeList) {
            typeItems.add(new ItemPickerSheet.Item(0, method));
        }
    }

    /**
     * Shows the trigger with no choices, so a tap with a positive titleRes opens a sheet that
     * shows only its title.
     */
    public void setEmptyTypeList(int titleRes, IndexedConsumer<String> selectListener) {
        triggerView.setVisibility(VISIBLE);
        this.mode = titleRes;
        this.typeList = new ArrayList<>();
        this.selectListener = selectListener;
    }

    public void setImageRes(int resId) {
        if (resId > 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public List<String> getTypeList() {
        return typeList;
    }


    public final void showOptionDialog() {
        KeyboardUtils.hideKeyboard(getContext(), typeText);
        optionDialog = new ItemPickerSheet(getContext(), Gravity.CENTER);
        optionDialog.setTitleText(mode);
        if (!typeList.isEmpty()) {
            // indexOf gives -1 when type is not among the choices, and clamping passes 0 instead;
            // for example, type "X" with the list [A, B] opens at index 0.
            optionDialog.show(Math.max(typeList.indexOf(type), 0), typeItems, this::onTypeSelected);
        }
        optionDialog.show();
    }

    /**
     * Sheet callback; like the dropdown handler, it only updates and notifies when the chosen
     * position holds a different string.
     */
    public final void onTypeSelected(int position, ItemPickerSheet.Item item) {
        if (!type.equals(typeList.get(position))) {
            this.type = typeList.get(position);
            typeText.setText(type);
            if (selectListener != null) {
                selectListener.onResult(type, position);
            }
        }
    }

    public void setOnTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public interface TouchCallback {
        void onTouch();
    }

    /**
     * Makes the warning view visible as a side effect, so callers receive it already shown and
     * ready to fill.
     */
    public View getWarnView() {
        View view = findViewById(ResourceIds.tv_warn);
        view.setVisibility(VISIBLE);
        return view;
    }
}
