package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.rewards.BlindBoxOpenResponse;

import app.rewards.PageSelectListener;
import app.util.StringUtils;

/**
 * Shows what an opened surprise drop (or a redeemed bonus) gave: its title and amount. Opened from
 * the drops page (toBonuses true) its button leads to the bonuses page, where the new bonus is
 * listed; otherwise the button only closes the dialog.
 */
public class BlindBoxOpenDialog extends BaseDialog {

    public final PageSelectListener pageListener;
    public final boolean toBonuses;

    public TextView titleView;
    public TextView amountView;
    public TextView actionView;

    public BlindBoxOpenDialog(Context context, PageSelectListener pageListener, boolean toBonuses) {
        super(context);
        this.pageListener = pageListener;
        this.toBonuses = toBonuses;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_blind_box_open;
    }

    @Override
    public void bindView(View contentView) {
        titleView = contentView.findViewById(R.id.blind_box_open_title);
        amountView = contentView.findViewById(R.id.blind_box_open_amount);
        actionView = contentView.findViewById(R.id.blind_box_open_action);
        actionView.setText(toBonuses && pageListener != null ? R.string.blind_box_open_view_bonuses : R.string.blind_box_open_ok);
        actionView.setOnClickListener(v -> {
            dismiss();
            if (toBonuses && pageListener != null) {
                // page 1 of the rewards tabs is the bonuses page
                pageListener.selectPage(1);
            }
        });
    }

    /**
     * Call after show(), which builds the views.
     */
    public void showResult(BlindBoxOpenResponse response) {
        titleView.setText(StringUtils.isBlank(response.getBonusTitle()) ? "" : response.getBonusTitle());
        String amount = StringUtils.isBlank(response.getBonusAmount()) ? "0" : StringUtils.addThousandsSeparators(response.getBonusAmount());
        amountView.setText(amount + " " + response.getCurrency());
    }
}
