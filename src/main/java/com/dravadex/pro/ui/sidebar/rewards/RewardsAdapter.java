/*
 * Renders each rewards entry as a RecyclerView row and routes taps on the row's action button to
 * callbacks. The base adapter calls createHolder and bindItem, and bind fills the title and
 * description from server templates through the three build methods. Bind then splits on the bonus
 * type. Futures credit and voucher bonuses get a requirement list, a status-driven button and a
 * live countdown, and a tap goes to clickListener. Other types are styled by applyStatusStyle and
 * dispatched through onBonusClick to the RewardsItemListener. Countdown timers belong to the
 * holders and are released on recycle or through stopAllCountdowns.
 */
package com.dravadex.pro.ui.sidebar.rewards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.DomainConfig;
import app.rewards.BlindBoxClickListener;
import app.rewards.CountdownTextView;
import app.resources.ResourceIds;
import resources.Drawables;
import resources.Layouts;
import resources.Strings;
import app.resources.ColorRes;
import app.ui.DialogUtils;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import adapter.BaseRecyclerAdapter;
import compat.ColorUtil;

import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.textview.BlackTextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsAdapter extends BaseRecyclerAdapter<RewardsItem, RewardsAdapter.RewardsViewHolder> {

    /**
     * Used by the holders to inflate requirement rows, resolve colors and open dialogs and web
     * pages.
     */
    public Context context;

    /**
     * Callbacks for rows that are not futures credit or voucher bonuses. onBonusClick chooses one
     * per tap from the bonus type and the status.
     */
    public interface RewardsItemListener {
        void onLuckyDrawClick(RewardsItem item);

        void onVolumeInit(RewardsItem item);

        void onVolumeClaim(RewardsItem item);

        void onPerpPositionClick(RewardsItem item);

        void onDefaultAction(RewardsItem item);
    }

    /**
     * May be null; every call through it is guarded, so a null listener just makes those taps do
     * nothing.
     */
    public RewardsItemListener itemListener;

    /**
     * Receives the adapter position when a redeemable futures bonus row's button is tapped; may be
     * null.
     */
    public BlindBoxClickListener clickListener;

    public RewardsAdapter(
            Context context,
            List<RewardsItem> items,
            BlindBoxClickListener clickCallback,
            RewardsItemListener listener) {
        // Every row uses item_reward, so the holder's findViewById lookups assume that layout's
        // ids.
        super(context, items, Layouts.item_reward);
        this.itemListener = listener;
        this.context = context;
        this.clickListener = clickCallback;
    }

    @Override
    public void setData(List<RewardsItem> data) {
        super.setData(data);
    }


    @Override
    public RewardsViewHolder createHolder(View view) {
        return new RewardsViewHolder(view);
    }

    @Override
    public void bindItem(RewardsViewHolder holder, RewardsItem item, int position) {
        holder.bind(item, position);
    }

    /**
     * Cancels the holder's timer before the holder is reused, so a countdown started for one item
     * does not keep running into a row bound to another.
     */
    @Override
    public void onViewRecycled(RewardsViewHolder holder) {
        super.onViewRecycled(holder);
        holder.releaseCountdown();
    }

    /**
     * Walks every adapter position, but findViewHolderForAdapterPosition gives null for rows not
     * currently laid out. The instanceof check skips those, so only attached holders are released
     * here.
     */
    public void stopAllCountdowns(RecyclerView recyclerView) {
        for (int i = 0; i < getItemCount(); i++) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
            if (vh instanceof RewardsViewHolder) {
                ((RewardsViewHolder) vh).releaseCountdown();
            }
        }
    }

    /**
     * Looks up the template for the item's promotional type and fills its placeholders from the
     * item's JSON. Unlike the other two builders, a blank JSON returns "" even when the template
     * has no placeholders. Example: if the extracted names are ["amount"] and the JSON is
     * {"amount":"50"}, then "Get ${amount} USDT" becomes "Get 50 USDT".
     */
    public final String buildDescription(RewardsItem item) {
        String jsonStr = item.getJsonStr();
        String template = RewardsManager.getInstance().getTemplate(item.getPromotionalType());
        if (StringUtils.isBlank(template) || StringUtils.isBlank(jsonStr)) {
            return "";
        }

        List<String> list = DravadexException.extractBracesContent(template);
        if (list.isEmpty()) {
            return template;
        }

        // A JSON parse failure is rethrown unchecked, so malformed jsonStr propagates out of bind.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            for (int i = 0; i < list.size(); i++) {
                // optString yields "" for a missing key. A blank value skips the replacement, so
                // the literal ${name} stays in the text.
                String value = jsonObject.optString(list.get(i));
                if (!StringUtils.isBlank(value)) {
                    // The name is wrapped back into ${name} and matched literally. String.replace
                    // does not treat it as a regex, and it replaces every occurrence.
                    String regex = "${" + list.get(i) + "}";
                    template = template.replace(regex, value);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return template;
    }

    /**
     * Same substitution as buildDescription, using the requirement's own type and JSON. A template
     * with placeholders and blank jsonStr gives ""; otherwise jsonStr must parse as a JSON object,
     * or a RuntimeException is thrown.
     */
    public final String buildRequireText(RewardsItem.Requires require) {
        String template = RewardsManager.getInstance().getTemplate(require.requireType);
        if (StringUtils.isBlank(template)) {
            return "";
        }

        List<String> list = DravadexException.extractBracesContent(template);
        if (list.isEmpty()) {
            return template;
        }
        // The placeholder check comes before the JSON check, so a fixed-text requirement still
        // shows when it has no JSON.
        if (StringUtils.isBlank(require.jsonStr)) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(require.jsonStr);
            for (int i = 0; i < list.size(); i++) {
                String value = jsonObject.optString(list.get(i));
                if (!StringUtils.isBlank(value)) {
                    String regex = "${" + list.get(i) + "}";
                    template = template.replace(regex, value);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return template;
    }

    /**
     * Same substitution for the title, using the item's titleType template and the item's JSON. A
     * template with placeholders and blank JSON gives "".
     */
    public final String buildTitleText(RewardsItem item) {
        // Uses the title type's template rather than the promotional type's, with the same fill
        // rules as buildRequireText.
        String template = RewardsManager.getInstance().getTemplate(item.getTitleType());
        if (StringUtils.isBlank(template)) {
            return "";
        }

        List<String> list = DravadexException.extractBracesContent(template);
        if (list.isEmpty()) {
            return template;
        }
        if (StringUtils.isBlank(item.getJsonStr())) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(item.getJsonStr());
            for (int i = 0; i < list.size(); i++) {
                String value = jsonObject.optString(list.get(i));
                if (!StringUtils.isBlank(value)) {
                    String regex = "${" + list.get(i) + "}";
                    template = template.replace(regex, value);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return template;
    }

    /**
     * Caches the row's views once per inflated row. countdownTimer is the holder's only state that
     * changes between binds.
     */
    public class RewardsViewHolder extends RecyclerView.ViewHolder {
        public BlackTextView titleView;
        public TextView subtitleView;
        public ImageView infoIcon;
        public TextView requiresTitle;
        public LinearLayout requiresContainer;
        public TextView countdownView;
        public TextView actionButton;
        public BlackTextView historyLabel;

        public ImageView typeIcon;
        public TextView expiresView;
        public BlackTextView bonusAmountView;
        public LinearLayout bonusAmountContainer;
        public ImageView currencyIcon;

        /**
         * Non-null only while a futures bonus in status "Using" is bound. releaseCountdown cancels
         * it and sets it back to null.
         */
        public CountdownTextView countdownTimer;

        public RewardsViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ResourceIds.reward_title);
            infoIcon = itemView.findViewById(ResourceIds.reward_info);
            requiresTitle = itemView.findViewById(ResourceIds.requires_title);
            subtitleView = itemView.findViewById(ResourceIds.reward_description);
            countdownView = itemView.findViewById(ResourceIds.countdown_text);
            actionButton = itemView.findViewById(ResourceIds.action_button);
            requiresContainer = itemView.findViewById(ResourceIds.requires_container);
            historyLabel = itemView.findViewById(ResourceIds.history_label);

            typeIcon = itemView.findViewById(ResourceIds.type_icon);
            expiresView = itemView.findViewById(ResourceIds.expires_text);
            bonusAmountView = itemView.findViewById(ResourceIds.bonus_amount);
            currencyIcon = itemView.findViewById(ResourceIds.currency_icon);
            bonusAmountContainer = itemView.findViewById(ResourceIds.bonus_amount_layout);
        }

        /**
         * Sets the shared parts first: title, description, icon, history header and expiry. It
         * then branches: non-futures types return early, and futures types build their
         * requirements, style the button by status and wire the button and the info icon.
         */
        public void bind(RewardsItem rowModel, int position) {
            String bonusType = rowModel.getBonusType();

            titleView.setText(buildTitleText(rowModel));
            subtitleView.setText(buildDescription(rowModel));

            typeIcon.setImageResource(rowModel.isHistory() ? Drawables.ic_reward_history : Drawables.ic_reward);
            // The history header shows only on the row flagged as the first history entry, which
            // separates it from the available rewards above.
            historyLabel.setVisibility(rowModel.isHistoryFirst() ? View.VISIBLE : View.GONE);

            // Set for every row; the "Using" branch below overwrites it with "Claimed".
            expiresView.setText("Expires on " + DateUtils.formatDate(rowModel.getEndTime(), "d MMM, yyyy, HH:mm"));

            // Only lucky draws show an amount. It is extraRules' maximumBonus, or "0" when the
            // rules or that key are missing, followed by the bind currency and its coin icon.
            if (bonusType.equals("LuckyDrawBonus")) {
                String maxBonus = rowModel.getExtraRules() != null && rowModel.getExtraRules().get("maximumBonus") != null
                        ? rowModel.getExtraRules().get("maximumBonus") : "0";
                bonusAmountView.setText(NumberFormatUtils.trimZerosForDisplay(maxBonus) + " " + rowModel.getBindCurrency());
                DomainConfig.loadCoinIcon(
                        itemView.getContext(),
                        rowModel.getBindCurrency(),
                        currencyIcon);
                bonusAmountContainer.setVisibility(View.VISIBLE);
            } else {
                bonusAmountContainer.setVisibility(View.GONE);
            }

            boolean allCanRedeem = true;
            // Only the two futures types reach the requirements and countdown logic below. Every
            // other type is styled by applyStatusStyle and handled by onBonusClick, then returns.
            boolean isBonus = (bonusType.equals("FuturesCreditBonus") || bonusType.equals("FuturesVoucherBonus"));
            if (!isBonus) {
                requiresTitle.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                requiresContainer.setVisibility(View.GONE);

                applyStatusStyle(actionButton, rowModel.getStatus(), rowModel.getId(), rowModel);
                actionButton.setOnClickListener(v -> onBonusClick(bonusType, rowModel, v));
                return;
            }

            // With no requirements, allCanRedeem stays true, so an "UnUse" row is shown as
            // redeemable.
            if (rowModel.getRequires().isEmpty()) {
                requiresTitle.setVisibility(View.GONE);
                requiresContainer.setVisibility(View.GONE);
            } else {
                // The holder is reused across items, so the previous item's requirement rows must
                // be removed or they would pile up.
                requiresContainer.removeAllViews();

                requiresTitle.setVisibility(View.VISIBLE);
                requiresContainer.setVisibility(View.VISIBLE);

                for (int i = 0; i < rowModel.getRequires().size(); i++) {
                    // Inflated without a parent and attached below with addView.
                    View requireItem = View.inflate(context, Layouts.item_reward_require, null);
                    ImageView requireIcon = requireItem.findViewById(ResourceIds.require_icon);
                    TextView requireText = requireItem.findViewById(ResourceIds.require_text);

                    requireIcon.setImageResource(rowModel.getRequires().get(i).enableRedeem ? Drawables.ic_require_met : Drawables.ic_require_unmet);
                    requireText.setText(buildRequireText(rowModel.getRequires().get(i)));

                    // allCanRedeem turns false at the first unmet requirement and stays false. For
                    // enableRedeem values [true, false, true] it goes true, false, false.
                    if (allCanRedeem && rowModel.getRequires().get(i).enableRedeem) {
                        allCanRedeem = true;
                    } else {
                        allCanRedeem = false;
                    }

                    requiresContainer.addView(requireItem);
                }
            }

            // "Init", "Pending" and "Used" all show a disabled "Redeemed" button and stop any
            // countdown left from an earlier bind.
            if (rowModel.getStatus().equals("Init") || rowModel.getStatus().equals("Pending") || rowModel.getStatus().equals("Used")) {
                countdownView.setVisibility(View.GONE);
                releaseCountdown();
                actionButton.setText("Redeemed");
                actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                actionButton.setBackgroundResource(Drawables.bg_status_disabled);
            } else if (rowModel.getStatus().equals("Expired")) {
                countdownView.setVisibility(View.GONE);
                releaseCountdown();
                actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                actionButton.setBackgroundResource(Drawables.bg_status_disabled);
                actionButton.setText("Expired");
            } else if (rowModel.getStatus().equals("Voided")) {
                countdownView.setVisibility(View.GONE);
                releaseCountdown();
                actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                actionButton.setBackgroundResource(Drawables.bg_status_disabled);
                actionButton.setText("Voided");
            } else if (rowModel.getStatus().equals("Using")) {
                expiresView.setText("Claimed");
                actionButton.setText("Active");
                countdownView.setVisibility(View.VISIBLE);
                if (countdownTimer != null) {
                    countdownTimer.cancelTimer();
                }
                actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_using));
                actionButton.setBackgroundResource(Drawables.bg_status_using);

                countdownTimer = new CountdownTextView(
                        countdownView,
                        rowModel.getEndTime()
                );
            } else if (rowModel.getStatus().equals("UnUse")) {
                countdownView.setVisibility(View.GONE);
                actionButton.setText("Redeem");
                if (allCanRedeem) {
                    actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_primary));
                    actionButton.setBackgroundResource(Drawables.bg_redeem_enabled);
                } else {
                    actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                    actionButton.setBackgroundResource(Drawables.bg_status_disabled);
                }
            }

            // Copied into an effectively final local so the lambda can capture it. The position is
            // also captured at bind time.
            boolean finalAllCanRedeem = allCanRedeem;
            actionButton.setOnClickListener(v -> onActionClick(rowModel, finalAllCanRedeem, position, v));
            infoIcon.setOnClickListener(v -> {
                showRulesDialog(v);
            });
        }

        /**
         * Shows a fixed, English-only rules text under the localized rules title.
         */
        private void showRulesDialog(View v)
        {
            String rules = "1.After redemption, you can get the futures bonus equivalent to the coupon value\n\n" +
                    "2.The futures bonus can be used for futures trading together with the user\u2019s own funds. To offest the proportion of the transaction fees and position losses based on the deduction ratio shown on the coupon\n\n" +
                    "3.The futures bonus can be used for the number of days shown on the coupon and will be automatically recalled upon expiration\n\n" +
                    "4.During the use of the futures bonus, if there is a transfer of funds from futures account, it will be automatically recalled\n\n" +
                    "5.When redeeming a new futures bonus, if there is already a bonus in use, the existing bonus will be recalled";

            DialogUtils.showTitledDialog(context, context.getString(Strings.rules_title), rules).show();
        }

        /**
         * Forwards the bound position only for an "UnUse" row whose requirements are all met. Taps
         * in any other state are ignored.
         */
        public final void onActionClick(RewardsItem rowModel, boolean allCanRedeem, int position, View v) {
            boolean isRedeem = rowModel.getStatus().equals("UnUse") && allCanRedeem;
            if (isRedeem) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        }

        /**
         * Dispatches by bonus type and status. Lucky draws and unknown types act only when
         * "UnUse". Free volume calls onVolumeInit for "Init" and onVolumeClaim for "UnUse". A
         * perpetual position bonus with id -1 opens the bonus web page instead of calling the
         * listener, and that needs no listener.
         */
        public final void onBonusClick(String bonusType, RewardsItem rowModel, View v) {
            // LuckyDrawBonus
            if (bonusType.equals("LuckyDrawBonus")) {
                if (rowModel.getStatus().equals("UnUse") && itemListener != null) {
                    itemListener.onLuckyDrawClick(rowModel);
                }
            } else if (bonusType.equals("FreeVolumeBonus")) {
                if (rowModel.getStatus().equals("Init") && itemListener != null) {
                    itemListener.onVolumeInit(rowModel);
                }
                if (rowModel.getStatus().equals("UnUse") && itemListener != null) {
                    itemListener.onVolumeClaim(rowModel);
                }
            } else if (bonusType.equals("PerpPositionBonus")) {
                if (rowModel.getStatus().equals("UnUse")) {
                    if (rowModel.getId() == -1) {
                        WebViewActivity.startWithToken(
                                context,
                                StringUtils.formatResource(Strings.bonus_page_title),
                                DomainConfig.getBonusUrl(),
                                false,
                                true);
                        return;
                    }

                    if (itemListener != null) {
                        itemListener.onPerpPositionClick(rowModel);
                    }
                }
            } else {
                if (rowModel.getStatus().equals("UnUse") && itemListener != null) {
                    itemListener.onDefaultAction(rowModel);
                }
            }
        }

        /**
         * Safe to call repeatedly; after the first call the timer is null and nothing happens.
         */
        public void releaseCountdown() {
            if (countdownTimer != null) {
                countdownTimer.cancelTimer();
                countdownTimer = null;
            }
        }
    }

    /**
     * Styles the button of rows that are not futures bonuses. A null status leaves the button as
     * it was.
     */
    public final void applyStatusStyle(TextView btn, String status, int id, RewardsItem item) {
        if (status == null) {
            return;
        }

        // Item without an id
        if (id == -1) {
            // Rows with id -1 use only three cases: "UnUse" is usable, "Expired" or "Voided" is
            // shown by name, and anything else is shown as unavailable.
            if (status.equals("UnUse")) {
                btn.setText(Strings.status_use);
                btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_primary));
                btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_primary));
            } else if (item.getStatus().equals("Expired")) {
                btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                btn.setBackgroundResource(Drawables.bg_status_disabled);
                btn.setText("Expired");
            } else if (item.getStatus().equals("Voided")) {
                btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
                btn.setBackgroundResource(Drawables.bg_status_disabled);
                btn.setText("Voided");
            } else {
                btn.setText(Strings.status_unavailable);
                btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
                btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            }

            return;
        }

        // Rows with a real id map each known status to a localized label. "Init" and "UnUse" look
        // enabled, and the rest look disabled. An unmatched status shows the "use" label in the
        // disabled style.
        if (status.equals("Init")) {
            btn.setText(Strings.status_init);
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_primary));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_primary));
        } else if (status.equals("UnUse")) {
            btn.setText(Strings.status_use);
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_primary));
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_primary));
        } else if (status.equals("Pending")) {
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            btn.setText(Strings.status_pending);
        } else if (status.equals("Using")) {
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            btn.setText(Strings.status_use);
        } else if (status.equals("Used")) {
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            btn.setText(Strings.status_used);
        } else if (status.equals("Expired")) {
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            btn.setText(Strings.status_expired);
        } else if (item.getStatus().equals("Voided")) {
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
            btn.setBackgroundResource(Drawables.bg_status_disabled);
            btn.setText("Voided");
        } else {
            btn.setText(Strings.status_use);
            btn.setBackground(ColorUtil.getDrawable(context, Drawables.bg_status_disabled));
            btn.setTextColor(ColorUtil.getColor(context, ColorRes.status_text_disabled));
        }
    }
}
