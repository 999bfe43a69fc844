/*
 * Offers two trigger-type rows in a bottom sheet and reports an integer choice through the
 * optional listener when confirm is tapped. The second row stands for value 2; the first row holds
 * two sub-choices, value 1 labelled with the symbol's underlying asset and value 3 labelled with
 * the subtitle. currentValue is the value confirm reports, while selectedValue remembers the last
 * first-row sub-choice so tapping the first row again restores it. updateChecks and updateLabels
 * redraw the UI from these two fields after every change.
 */
package app.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

public class TriggerTypeDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * 2 means the second row; every other value, including -1, counts as the first row.
     */
    public int currentValue;
    /**
     * -1 until a first-row value is known, which highlights neither sub-choice label.
     */
    public int selectedValue = -1;
    public TriggerTypeSelectListener listener;

    public View firstRow;
    public View secondRow;
    public ImageView firstCheck;
    public ImageView secondCheck;
    public TextView firstLabel;
    public TextView secondLabel;
    public String title;
    public String subtitle;
    public boolean isInverse;

    public TriggerTypeDialog(Context context, int currentValue, String symbol, int titleRes) {
        super(context, StyleRes.bottom_sheet_dialog);
        this.currentValue = currentValue;
        // For inverse perpetual symbols the subtitle is the coin alias; otherwise it is the contract display
        // name. The subtitle labels the second sub-choice and tags row two.
        this.isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        String coin = MarketInfoCache.getInstance().getCoinAlias(symbol);
        String contractName = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        this.title = MarketInfoCache.getInstance().getUnderlyingAsset(symbol);
        this.subtitle = !isInverse ? contractName : coin;
        View content = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_trigger_type, null);
        setContentView(content);
        bindViews(content);
        // With skipCollapsed, the sheet opens fully and hiding skips the collapsed peek.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setSkipCollapsed(true);
    }

    private void bindViews(View content) {
        this.firstRow = content.findViewById(ResourceIds.first_option_layout);
        this.secondRow = content.findViewById(ResourceIds.second_option_layout);
        this.firstCheck = this.firstRow.findViewById(ResourceIds.option_check_icon);
        this.secondCheck = this.secondRow.findViewById(ResourceIds.option_check_icon);
        this.firstLabel = content.findViewById(ResourceIds.first_choice_text);
        this.secondLabel = content.findViewById(ResourceIds.second_choice_text);
        this.firstLabel.setText(this.title);
        this.secondLabel.setText(this.subtitle);
        this.firstRow.setOnClickListener(this);
        this.secondRow.setOnClickListener(this);
        // Labels take their own clicks so a sub-choice can be picked without going through the
        // row.
        this.firstLabel.setOnClickListener(this);
        this.secondLabel.setOnClickListener(this);
        ((TextView) this.firstRow.findViewById(ResourceIds.title_text)).setText(ResourceIds2.first_option_title);
        this.firstRow.findViewById(ResourceIds.option_tag_text).setVisibility(View.GONE);
        ((TextView) this.firstRow.findViewById(ResourceIds.option_desc_text)).setText(ResourceIds2.first_option_desc);
        ((TextView) this.secondRow.findViewById(ResourceIds.title_text)).setText(ResourceIds2.second_option_title);
        ((TextView) this.secondRow.findViewById(ResourceIds.option_tag_text)).setText(this.subtitle);
        ((TextView) this.secondRow.findViewById(ResourceIds.option_desc_text)).setText(ResourceIds2.second_option_desc);
        content.findViewById(ResourceIds.confirm_button).setOnClickListener(this);
        // updateChecks runs first; updateLabels then copies a first-row currentValue into
        // selectedValue.
        updateChecks();
        updateLabels();
    }

    private void updateChecks() {
        // Example: currentValue 1, 3 or -1 checks the first row; only 2 checks the second.
        this.firstCheck.setImageResource(this.currentValue != 2 ? ResourceIdsA.ic_option_checked : ResourceIdsA.ic_option_unchecked);
        this.secondCheck.setImageResource(this.currentValue != 2 ? ResourceIdsA.ic_option_unchecked : ResourceIdsA.ic_option_checked);
    }

    public void setSecondRowVisible(boolean visible) {
        // Only visibility changes; currentValue is left as it is.
        this.secondRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateLabels() {
        // Value 2 is the second row; any other value is remembered as the first row's choice
        if (this.currentValue != 2) {
            this.selectedValue = this.currentValue;
        }
        // Example: currentValue 3 copies into selectedValue and highlights the second label;
        // currentValue 2 keeps the earlier selectedValue, so the labels still show the last
        // sub-choice.
        this.firstLabel.setBackgroundResource(this.selectedValue == 1 ? ResourceIdsA.bg_choice_selected : ResourceIdsA.bg_choice_normal);
        this.secondLabel.setBackgroundResource(this.selectedValue == 3 ? ResourceIdsA.bg_choice_selected : ResourceIdsA.bg_choice_normal);
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        updateChecks();
        updateLabels();
        // Besides redrawing, calling this also opens the dialog expanded.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        show();
    }

    public void setListener(TriggerTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.first_option_layout) {
            // Restores the remembered sub-choice. Example: opened with value 2 and no label
            // tapped, selectedValue is still -1, so this sets currentValue to -1 and the first row
            // is checked.
            this.currentValue = this.selectedValue;
            updateChecks();
            updateLabels();
            return;
        }
        if (v.getId() == ResourceIds.second_option_layout) {
            // updateLabels is skipped and selectedValue is untouched, so the sub-choice highlight
            // stays on the remembered value.
            this.currentValue = 2;
            updateChecks();
            return;
        }
        if (v.getId() == ResourceIds.first_choice_text) {
            // Picking a sub-choice also selects the first row.
            this.selectedValue = 1;
            this.currentValue = 1;
            updateChecks();
            updateLabels();
            return;
        }
        if (v.getId() == ResourceIds.second_choice_text) {
            this.selectedValue = 3;
            this.currentValue = 3;
            updateChecks();
            updateLabels();
            return;
        }
        if (v.getId() == ResourceIds.confirm_button) {
            if (this.listener != null) {
                // The sheet closes whether or not a listener is set.
                this.listener.onValueSelected(this.currentValue);
            }
            dismiss();
        }
    }

    public interface TriggerTypeSelectListener {
        void onValueSelected(int value);
    }
}
