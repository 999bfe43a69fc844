/*
 * A bottom-sheet dialog for choosing what a trigger is measured by: price, ROI or PNL. Each option
 * row shows a title, a value, a description and a check icon. A click sets triggerType, redraws
 * the icons through applySelection, passes the choice to the listener and dismisses the dialog.
 * The constructor inflates and binds the layout at once, so the views exist before setListener can
 * be called.
 */
package ui.trigger;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.cache.MarketInfoCache;
import app.order.TriggerListener;
import app.resources.ColorRes;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.resources.Strings;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.common.constant.trade.TriggerByType;

import compat.ColorUtil;

import theme.StyleRes;

public class TriggerTypeDialog extends BottomSheetDialog implements View.OnClickListener {

    public View collapsedView;
    public ImageView priceCheck;
    public ImageView roiCheck;
    public ImageView pnlCheck;
    public TriggerByType triggerType;
    public TriggerListener listener;
    public String symbol;

    public TriggerTypeDialog(@NonNull Context context, TriggerByType type, String symbol) {
        super(context, StyleRes.bottomSheetDialog);

        triggerType = type;
        this.symbol = symbol;

        View root = LayoutInflater.from(context).inflate(Layouts.dialogTriggerType, null);
        setContentView(root);

        bindViews(root);

        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialogBackground)));
    }

    private void bindViews(View root) {

        View priceView = root.findViewById(ResourceIds.priceOption);
        View roiView = root.findViewById(ResourceIds.roiOption);
        View pnlView = root.findViewById(ResourceIds.pnlOption);

        // The dialog handles clicks for all these rows, and onClick tells them apart by view id.
        priceView.setOnClickListener(this);
        roiView.setOnClickListener(this);
        pnlView.setOnClickListener(this);

        priceCheck = priceView.findViewById(ResourceIds.checkIcon);
        roiCheck = roiView.findViewById(ResourceIds.checkIcon);
        pnlCheck = pnlView.findViewById(ResourceIds.checkIcon);

        // initialize title, value and description in each row
        ((TextView) priceView.findViewById(ResourceIds.optionTitle)).setText(Strings.priceTitle);
        ((TextView) priceView.findViewById(ResourceIds.optionValue)).setText(MarketInfoCache.getInstance().getCoinDisplayName(symbol));
        ((TextView) priceView.findViewById(ResourceIds.optionDescription)).setText(Strings.priceDescription);

        ((TextView) roiView.findViewById(ResourceIds.optionTitle)).setText(Strings.roiTitle);
        ((TextView) roiView.findViewById(ResourceIds.optionValue)).setText("%");
        ((TextView) roiView.findViewById(ResourceIds.optionDescription)).setText(Strings.roiDescription);

        ((TextView) pnlView.findViewById(ResourceIds.optionTitle)).setText(Strings.pnlTitle);
        ((TextView) pnlView.findViewById(ResourceIds.optionValue)).setText(MarketInfoCache.getInstance().getSettleCoin(symbol));
        ((TextView) pnlView.findViewById(ResourceIds.optionDescription)).setText(Strings.pnlDescription);

        // At this point listener is still null, so during construction this only marks the icon
        // for the type passed in; the dismiss call at its end also runs. Callbacks begin only
        // after setListener.
        applySelection();

        collapsedView = root.findViewById(ResourceIds.collapsedView);
        // collapsedView and extraView are both hidden, leaving only the three options and the
        // close button.
        collapsedView.setVisibility(View.GONE);
        root.findViewById(ResourceIds.extraView).setVisibility(View.GONE);

        root.findViewById(ResourceIds.closeButton).setOnClickListener(this);
    }

    /**
     * Only the icon that matches triggerType is shown checked; a value that matches none leaves
     * all three unchecked. The listener is read once into a local and called only if it is set,
     * and then the dialog closes.
     */
    private void applySelection() {

        int activeIcon = Drawables.checkedIcon;
        int inactiveIcon = Drawables.uncheckedIcon;

        priceCheck.setImageResource(triggerType == TriggerByType.Price ? activeIcon : inactiveIcon);
        roiCheck.setImageResource(triggerType == TriggerByType.ROI ? activeIcon : inactiveIcon);
        pnlCheck.setImageResource(triggerType == TriggerByType.PNL ? activeIcon : inactiveIcon);

        TriggerListener l = listener;
        if (l != null) {
            l.onTrigger(triggerType);
        }

        dismiss();
    }

    public void setListener(TriggerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Only the three option rows and the close button have this listener, so the else branch
        // is the close button, which dismisses without calling the listener.
        if (v.getId() == ResourceIds.priceOption) {
            triggerType = TriggerByType.Price;
            applySelection();
        }
        else if (v.getId() == ResourceIds.roiOption) {
            triggerType = TriggerByType.ROI;
            applySelection();
        }
        else if (v.getId() == ResourceIds.pnlOption) {
            triggerType = TriggerByType.PNL;
            applySelection();
        }
        else {
            dismiss();
        }
    }
}
