/*
 * Lists buy channels, one row per BuyChannelsConfig.Channel. Each row shows the channel name, the
 * order amount, a strip of payment-method images and an alternating background. The amount text,
 * fiat code and hideSymbol flag are stored once on the adapter and read by every row at bind time.
 * updateAmount only replaces these values, so rows show them when they are next bound.
 */
package app.wallet.buy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravadex.pro.bean.wallet.BuyChannelsConfig;
import com.dravadex.pro.manager.ConfigManager;

import app.resources.ColorRes;
import res.LayoutIds;
import app.resources.ResourceIds;
import app.util.DisplayUtils;

import adapter.BaseRecyclerAdapter;

import java.util.List;

public class BuyChannelAdapter extends BaseRecyclerAdapter<BuyChannelsConfig.Channel, BuyChannelAdapter.ChannelViewHolder> {
    /**
     * Raw list kept alongside the copy handed to the base adapter.
     */
    public List channels;
    public Context context;
    public String fiatCode = "";
    public String amountText;

    public Boolean hideSymbol;

    public BuyChannelAdapter(Context context, List channels, String amountText, boolean hideSymbol, String fiatCode) {
        super(context, channels, LayoutIds.item_buy_channel);
        this.context = context;
        this.channels = channels;
        this.amountText = amountText;
        this.hideSymbol = hideSymbol;
        this.fiatCode = fiatCode;
    }

    @Override
    public void bindItem(ChannelViewHolder holder, BuyChannelsConfig.Channel item, int position) {
        holder.bind(item, position);
        // The click handler is attached through the base adapter on every bind, not once per
        // holder.
        attachItemClick(holder);
    }

    @Override
    public ChannelViewHolder createHolder(View view) {
        return new ChannelViewHolder(view);
    }

    /**
     * Only stores the new values; rows already on screen keep their old amount text until they are
     * bound again.
     */
    public void updateAmount(String amount, String fiatCode, boolean hideSymbol) {
        this.amountText = amount;
        this.fiatCode = fiatCode;
        this.hideSymbol = hideSymbol;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public LinearLayout payWaysLayout;
        public TextView amountView;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.channel_name);
            payWaysLayout = itemView.findViewById(ResourceIds.pay_ways_layout);
            amountView = itemView.findViewById(ResourceIds.channel_amount);
        }

        public void bind(BuyChannelsConfig.Channel item, int position) {
            nameView.setText(item.getChannelName());
            renderPayWays(item);

            // Even positions use row_even and odd positions use row_odd. The color follows the
            // position, not the item.
            int bgColor = (position % 2 == 0) ?
                    context.getColor(ColorRes.row_even) : context.getColor(ColorRes.row_odd);
            itemView.setBackgroundColor(bgColor);
        }

        public final void renderPayWays(BuyChannelsConfig.Channel item) {
            // 删除所有子视图
            payWaysLayout.removeAllViews();
            String fiatUnit;
            // Example: with hideSymbol false and a fiat unit of "$", an amount of "100" shows as "
            // $100"; with hideSymbol true it shows as " 100".
            if(!hideSymbol){
                fiatUnit = " " + ConfigManager.getFiatUnit(fiatCode);
            }else{
                fiatUnit = " ";
            }
            amountView.setText(String.format("%s%s", fiatUnit ,amountText));
            for (String fileUrl : item.getSupportPayWayImage()) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                // 设置间距：right=7，其他为0
                params.setMargins(0, 0, DisplayUtils.dpToPx(7), 0);// 右边间距7dp
                // Each payment image is forced into a 20x12 dp box with a 7 dp right gap, and
                // FIT_XY stretches the loaded image to fill it.
                params.width = DisplayUtils.dpToPx(20);
                params.height = DisplayUtils.dpToPx(12);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Glide loads each URL asynchronously into its own new ImageView.
                Glide.with(context)
                        .load(fileUrl)
                        .into(imageView);
                payWaysLayout.addView(imageView);
            }
        }
    }
}
