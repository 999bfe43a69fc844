/*
 * Lists small balances with checkboxes so that several can be selected and submitted together,
 * between a select-all header row and a footer with a confirm button. Selection state is stored on
 * each ConvertSmallModel. Every change adds up balanceUSDT over the selected items and enables
 * confirm only when at least one item is selected and that sum is within limit. The header
 * checkbox and the footer button are captured when their rows are bound, so onDataChanged,
 * selectAll and updateConfirmButton need both rows bound first. Confirm passes the selected models
 * to the SelectionListener.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.wallet.ConvertSmallModel;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.Id;
import resources.LayoutRes;
import resources.StringRes;

import app.config.cache.MarketInfoCache;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class ConvertSmallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<ConvertSmallModel> models;
    /**
     * This buffer is refilled on every confirm tap, and the listener receives the same list object
     * each time.
     */
    public ArrayList<ConvertSmallModel> selectedModels = new ArrayList<>();
    public Context context;
    public CheckBox selectAllBox;
    /**
     * Tracks the header checkbox; onDataChanged sets it to true only when every model is selected.
     */
    public boolean allSelected = false;
    public TextView confirmButton;
    public TextView totalText;
    public boolean canConfirm = false;
    /**
     * Upper bound on the summed balanceUSDT of the selection, which the footer shows with a USDT
     * suffix.
     */
    public double limit;
    public SelectionListener listener;

    public ConvertSmallAdapter(Context context, double limit, List<ConvertSmallModel> models, SelectionListener listener) {
        this.context = context;
        this.models = models;
        this.listener = listener;
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the header and the footer. With three models, position 0 is the
        // header, positions 1 to 3 are items and position 4 is the footer.
        return models.size() + 2;
    }

    // Position 0 is the select-all header and the last position is the footer.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == models.size() + 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Recomputes the button and select-all state but does not notify the adapter, so item rows
     * redraw only when a refresh is triggered elsewhere.
     */
    public void setModels(List<ConvertSmallModel> models) {
        this.models = models;
        onDataChanged();
    }

    /**
     * Only stores the value. The footer text and the confirm state use it at the next footer bind,
     * selectAll or onDataChanged.
     */
    public void setLimit(double limit) {
        this.limit = limit;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectAllViewHolder) {
            selectAllBox = ((SelectAllViewHolder) holder).checkBox;
            // The checked-change listener is cleared before setChecked so that an earlier listener
            // cannot react to this programmatic update. Taps are handled by the click listener
            // instead.
            selectAllBox.setOnCheckedChangeListener(null);
            selectAllBox.setChecked(allSelected);
            selectAllBox.setOnClickListener(this::onSelectAllClick);
        } else if (holder instanceof SmallItemViewHolder) {
            // Item positions are shifted by one for the header, so position p shows models.get(p -
            // 1).
            if (position > 0 && position <= models.size()) {
                ConvertSmallModel model = models.get(position - 1);
                SmallItemViewHolder viewHolder = (SmallItemViewHolder) holder;
                viewHolder.itemCheckBox.setOnCheckedChangeListener(null);
                viewHolder.itemCheckBox.setChecked(model.isSelected());
                int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(model.getAsset().currency);
                viewHolder.amountText.setText(NumberFormatUtils.formatFixedTrimmed(model.getAsset().balance, precision));
                viewHolder.titleText.setText(model.getAsset().currency);
                viewHolder.valueText.setText(NumberFormatUtils.formatFixedHalfUp(model.getAsset().balanceUSDT, 4));
                viewHolder.itemCheckBox.setOnClickListener((v) -> this.onItemToggle(model, v));
            }
            // Striping uses the adapter position, so with the header at 0 the first item (position
            // 1) is transparent and the second item (position 2) gets bg_row_even.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundResource(DrawableRes.bg_row_even);
            } else {
                holder.itemView.setBackgroundResource(android.R.color.transparent);
            }
        } else if (holder instanceof SelectFooterViewHolder) {
            totalText = ((SelectFooterViewHolder) holder).summaryText;
            // The limit becomes text through string concatenation, is trimmed for display and goes
            // into the formatted resource with a USDT suffix.
            totalText.setText(String.format(StringUtils.formatResource(StringRes.convert_small_limit_format), NumberFormatUtils.trimZerosForDisplay(limit + "") + " USDT"));
            confirmButton = ((SelectFooterViewHolder) holder).actionText;
            // Draws the button from the stored canConfirm, because this footer view may be a new
            // holder created after the last updateConfirmButton call.
            confirmButton.setBackgroundResource(canConfirm ? DrawableRes.bg_button_enabled : DrawableRes.bg_button_disabled);
            confirmButton.setTextColor(ColorUtil.getColor(context, canConfirm ? ColorRes.button_text_enabled : ColorRes.button_text_disabled));
            confirmButton.setOnClickListener(this::onConfirmClick);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            view = inflater.inflate(LayoutRes.item_convert_small_header, parent, false);
            return new SelectAllViewHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(LayoutRes.item_convert_small, parent, false);
            return new SmallItemViewHolder(view);
        } else {
            view = inflater.inflate(LayoutRes.item_convert_small_footer, parent, false);
            return new SelectFooterViewHolder(view);
        }
    }

    private void onSelectAllClick(View v) {
        // Flips the adapter's own flag instead of reading the checkbox, then applies the new value
        // to every model.
        allSelected = !allSelected;
        selectAll(allSelected);
    }

    private void onItemToggle(ConvertSmallModel model, View v) {
        // Toggles the model itself and then recomputes the totals. The tapped CheckBox already
        // shows its own new state.
        model.setSelected(!model.isSelected());
        onDataChanged();
    }

    private void onConfirmClick(View v) {
        // The selection is rebuilt from the models on every tap. When canConfirm is false or there
        // is no listener, the list is still refilled but nothing is sent.
        selectedModels.clear();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelected()) {
                selectedModels.add(models.get(i));
            }
        }
        if (canConfirm && listener != null) {
            listener.onConfirm(selectedModels);
        }
    }

    public final void selectAll(boolean selected) {
        boolean canSelect = false;
        double totalValue = 0;
        for (int i = 0; i < models.size(); i++) {
            models.get(i).setSelected(selected);
            // Deselecting leaves the total at 0 and canSelect false, so confirm is disabled.
            // Selecting with limit 10 and balances 3 and 4 gives 7 and enables confirm, while
            // balances 3, 4 and 5 give 12 and disable it. An empty list also leaves confirm
            // disabled.
            if (selected) {
                totalValue += models.get(i).getAsset().balanceUSDT;
                canSelect = true;
            }
        }
        updateConfirmButton(canSelect && (totalValue <= limit));
        notifyDataSetChanged();
    }

    // Confirming is allowed only when something is selected and the selected total stays within the limit.
    public final void onDataChanged() {
        boolean canSelect = false;
        double totalValue = 0;
        for (ConvertSmallModel model : models) {
            if (model.isSelected()) {
                totalValue += model.getAsset().balanceUSDT;
                canSelect = true;
            }
        }
        updateConfirmButton(canSelect && (totalValue <= limit));
        // Any unselected model clears the select-all state and returns early. If every model is
        // selected, or the list is empty, the header is checked.
        for (ConvertSmallModel model : models) {
            if (!model.isSelected()) {
                allSelected = false;
                selectAllBox.setChecked(false);
                return;
            }
        }
        allSelected = true;
        selectAllBox.setChecked(true);
    }

    public final void updateConfirmButton(boolean canConfirm) {
        confirmButton.setBackgroundResource(canConfirm ? DrawableRes.bg_button_enabled : DrawableRes.bg_button_disabled);
        confirmButton.setTextColor(ColorUtil.getColor(context, canConfirm ? ColorRes.button_text_enabled : ColorRes.button_text_disabled));
        this.canConfirm = canConfirm;
    }

    public static class SelectAllViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public SelectAllViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(Id.cb_select_all);
        }
    }

    public static class SmallItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, amountText, valueText;
        public CheckBox itemCheckBox;

        public SmallItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(Id.tv_title);
            amountText = itemView.findViewById(Id.tv_amount);
            valueText = itemView.findViewById(Id.tv_usdt_value);
            itemCheckBox = itemView.findViewById(Id.cb_item);
        }
    }

    public static class SelectFooterViewHolder extends RecyclerView.ViewHolder {
        public TextView summaryText, actionText;

        public SelectFooterViewHolder(View itemView) {
            super(itemView);
            summaryText = itemView.findViewById(Id.tv_summary);
            actionText = itemView.findViewById(Id.tv_confirm);
        }
    }

    public interface SelectionListener {
        void onConfirm(ArrayList<ConvertSmallModel> models);
    }
}
