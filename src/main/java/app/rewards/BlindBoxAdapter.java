/*
 * Binds each blind box reward to a list row. The row shows badges, an icon, template-built title
 * and promo text, an amount with currency, a status button styled by status, the expiry date and a
 * currency icon. The title and promo texts take a template from RewardsManager by type and replace
 * its ${key} placeholders with values from the box's JSON string. Only a "Claimed" button forwards
 * a tap, with the row position, to the listener. The holder is an inner class so it can reach the
 * adapter's context, listener and text builders.
 */
package app.rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.rewards.BlindBoxResponse;
import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.textview.BlackTextView;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.config.DomainConfig;
import app.ui.DialogUtils;
import app.util.DateUtils;
import app.util.StringUtils;

import adapter.BaseRecyclerAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import compat.ColorUtil;

public class BlindBoxAdapter extends BaseRecyclerAdapter<BlindBoxResponse.BlindBox, BlindBoxAdapter.BlindBoxViewHolder> {
    /**
     * May be null; onStatusClicked checks it before every call.
     */
    public BlindBoxClickListener listener;


    public BlindBoxAdapter(Context context, List<BlindBoxResponse.BlindBox> blindBoxes, BlindBoxClickListener listener) {
        // The base adapter receives the row layout id along with the list; createHolder wraps each
        // row view.
        super(context, blindBoxes, LayoutIds.item_blind_box);
        this.listener = listener;
    }

    @Override
    public void setData(List<BlindBoxResponse.BlindBox> list){
        super.setData(list);
    }

    @Override
    public BlindBoxViewHolder createHolder(View v) {
        return new BlindBoxViewHolder(v);
    }

    @Override
    public void bindItem(BlindBoxViewHolder holder, BlindBoxResponse.BlindBox data, int position) {
        // The position given here is captured by the status click lambda and later passed to the
        // listener.
        holder.bind(data, position);
    }


    /**
     * Non-static so bind can use the enclosing adapter's context, listener and build methods.
     */
    public class BlindBoxViewHolder extends RecyclerView.ViewHolder {


        public BlackTextView titleText;
        public ImageView infoIcon;
        public ImageView currencyIcon;
        public BlackTextView amountText;
        public TextView promoText;
        public TextView statusButton;
        public TextView expiresText;
        public ImageView historyIcon;
        public TextView firstBadge;

        public BlindBoxViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(ResourceIds.blind_box_title);
            infoIcon = itemView.findViewById(ResourceIds.blind_box_info);
            currencyIcon = itemView.findViewById(ResourceIds.blind_box_currency_icon);
            amountText = itemView.findViewById(ResourceIds.blind_box_amount);
            promoText = itemView.findViewById(ResourceIds.blind_box_promo);
            expiresText = itemView.findViewById(ResourceIds.blind_box_expires);
            statusButton = itemView.findViewById(ResourceIds.blind_box_status);
            historyIcon = itemView.findViewById(ResourceIds.blind_box_history_icon);
            firstBadge = itemView.findViewById(ResourceIds.blind_box_history_first);
        }


        @SuppressLint("SetTextI18n")
        public void bind(BlindBoxResponse.BlindBox blindBox, int pos) {

            // The first badge is shown only when isHistoryFirst is true and is removed from layout
            // otherwise.
            firstBadge.setVisibility(blindBox.isHistoryFirst() ? View.VISIBLE : View.GONE);
            historyIcon.setImageResource(
                    blindBox.isHistory() ? DrawableIds.ic_blind_box_history : DrawableIds.ic_blind_box
            );


            titleText.setText(buildTitleText(blindBox));
            // The separated amount, one space, then the currency code; the char is appended as
            // text because the left side is already a String.
            amountText.setText(StringUtils.addThousandsSeparators(blindBox.getMaxAmount()) + ' ' + blindBox.getCurrency());

            // getStatus must not be null, since equals is called on it in each branch.
            if (blindBox.getStatus().equals("Claimed")) {
                statusButton.setTextColor(ColorUtil.getColor(context, ColorIds.highlight));
                statusButton.setBackgroundResource(DrawableIds.bg_status_open);
                statusButton.setText("Open");
            } else if(blindBox.getStatus().equals("Opened")) {
                statusButton.setTextColor(ColorUtil.getColor(context, ColorIds.text_inactive));
                statusButton.setBackgroundResource(DrawableIds.bg_status_inactive);
                statusButton.setText("Opened");
            }else if(blindBox.getStatus().equals("Expired")) {
                statusButton.setTextColor(ColorUtil.getColor(context, ColorIds.text_inactive));
                statusButton.setBackgroundResource(DrawableIds.bg_status_inactive);
                statusButton.setText("Expired");
            }else{
                statusButton.setTextColor(ColorUtil.getColor(context, ColorIds.text_inactive));
                statusButton.setBackgroundResource(DrawableIds.bg_status_inactive);
                statusButton.setText("Expired");
            }
            // Rows are recycled, so the listener is set again on every bind, replacing the
            // previous box's lambda.
            statusButton.setOnClickListener(v -> {
                onStatusClicked(blindBox, pos, v);
            });
            promoText.setText(buildPromotionalText(blindBox));
            infoIcon.setOnClickListener(v -> showInfoDialog(v));
            // The pattern gives day, short month name, year and 24-hour time.
            expiresText.setText("Expires on " + DateUtils.formatDate(blindBox.getOpenBlindDeadline(), "d MMM, yyyy, HH:mm"));

            // Loads the icon for this currency into the row's currency view.
            DomainConfig.loadCoinIcon(itemView.getContext(), blindBox.getCurrency(), currencyIcon);

        }

        /**
         * Taps on Opened, Expired or any other status are ignored, as are taps when no listener is
         * set.
         */
        public final void onStatusClicked(BlindBoxResponse.BlindBox blindBox, int pos, View view) {
            if(listener != null && blindBox.getStatus().equals("Claimed")){
                listener.onItemClick(pos);
            }

        }

        /**
         * The tapped view is not used; the dialog is built on the adapter's context with fixed
         * string resources.
         */
        private void showInfoDialog(View v) {
            String title = context.getString(StringIds.blind_box_info_title);
            DialogUtils.showTitledDialog(context, title, context.getString(StringIds.blind_box_info_message)).show();
        }
    }

    /**
     * Returns "" when the template or the JSON is blank, checked before any keys are read. With no
     * placeholder names the template comes back unchanged. Otherwise each name is looked up with
     * optString, and only non-blank values replace their ${name} placeholder. Example: "Win
     * ${amount} ${coin}" with {"amount":"50"} gives "Win 50 ${coin}", because optString yields ""
     * for the missing key. JSON that does not parse is rethrown unchecked and so fails the bind.
     */
    public final String buildPromotionalText(BlindBoxResponse.BlindBox blindBox) {
        String json = blindBox.getJsonStr();
        String template = RewardsManager.getInstance().getTemplate(blindBox.getPromotionalType());

        if(StringUtils.isBlank(template) || StringUtils.isBlank(json)){
            return "";
        }

        List<String> keys = DravadexException.extractBracesContent(template);
        if(keys.isEmpty()){
            return template;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            for (int i = 0; i < keys.size(); i++) {
                String key = jsonObject.optString(keys.get(i));
                if (!StringUtils.isBlank(key)) {
                    // String.replace swaps every occurrence of the placeholder, so a key used
                    // twice is filled in both places.
                    template = template.replace("${" + keys.get(i) + "}", key);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return template;

    }

    /**
     * Same substitution as buildPromotionalText, using the title type's template. A blank template
     * gives ""; a template without keys is returned as is; a template with keys and blank JSON
     * gives ""; JSON that does not parse throws a RuntimeException.
     */
    public final String buildTitleText(BlindBoxResponse.BlindBox blindBox) {
        String template = RewardsManager.getInstance().getTemplate(blindBox.getTitleType());

        if(StringUtils.isBlank(template)){
            return "";
        }

        List<String> keys = DravadexException.extractBracesContent(template);
        if(keys.isEmpty()){
            return template;
        }
        if(StringUtils.isBlank(blindBox.getJsonStr())){
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(blindBox.getJsonStr());
            for (int i = 0; i < keys.size(); i++) {
                String key = jsonObject.optString(keys.get(i));
                if (!StringUtils.isBlank(key)) {
                    // As in the promo text, every occurrence is replaced, and blank values leave
                    // the placeholder visible.
                    template = template.replace("${" + keys.get(i) + "}", key);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return template;

    }


}
