/*
 * Fills one reward card from a RewardsItem. setRewardsItem picks a title and click handler by
 * bonus type, then calls applyStatus to style the action button. After that it writes a dollar
 * subtitle from the item's extra rules and appends one progress row per related task. The context
 * and view fields must already point at real objects before any method runs, since the constructor
 * assigns none of them. Status and id together decide how the button looks, and an affiliate
 * first-deposit task overrides its text last.
 */
package com.dravadex.pro.ui.sidebar.rewards.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.ui.sidebar.vip.view.VipProgressView;
import com.dravadex.pro.ui.web.WebViewActivity;

import app.config.DomainConfig;
import resources.Colors;
import resources.Drawables;
import resources.Strings;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class RewardsChildView extends LinearLayout {


    /**
     * Resolves drawables and colors, creates the progress rows and is handed to the web page
     * launcher.
     */
    public Context context;
    /**
     * applyStatus rewrites the action button's text, background and sometimes its text color.
     */
    public TextView titleView, subtitleView, actionButton;
    /**
     * Receives one VipProgressView per related task; setRewardsItem only adds to it, so calling it
     * twice on the same view stacks a second set of rows.
     */
    public LinearLayout taskContainer;


    /**
     * Styles the action button from the status string, with id -1 taking its own two-way branch.
     * Item must be non-null because its task list is read at the end.
     */
    public final void applyStatus(String status, int id, RewardsItem item) {

        // A null status leaves the button untouched and also skips the affiliate override below.
        if (status == null) return;

        // For id -1 only "UnUse" gets the active look; every other status, including "Init" and
        // "Pending", shows the unavailable text with inactive colors.
        if (id == -1) {
            if (status.equals("UnUse")) {
                actionButton.setText(Strings.reward_button_use);
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_active));
            } else {
                actionButton.setText(Strings.reward_button_unavailable);
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_inactive));
                actionButton.setTextColor(ContextCompat.getColor(context, Colors.reward_button_inactive_text));
            }


        } else {

            // Branches that never call setTextColor keep whatever text color the button already
            // had, so a reused view can carry a color over from an earlier status.
            if (status.equals("Init")) {
                actionButton.setText(Strings.reward_button_pending);
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_active));
            } else if (status.equals("UnUse")) {
                actionButton.setText(Strings.reward_button_use);
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_active));
            } else if (status.equals("Pending")) {
                actionButton.setTextColor(ContextCompat.getColor(context, Colors.reward_button_pending_text));
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_pending));
                actionButton.setText(Strings.reward_button_pending);
            } else {
                actionButton.setText(Strings.reward_button_use);
                actionButton.setBackground(ContextCompat.getDrawable(context, Drawables.bg_reward_button_inactive));
                actionButton.setTextColor(ContextCompat.getColor(context, Colors.reward_button_inactive_text));
            }

        }

        // Runs after the status styling, so an "AffiliateFirstDeposit" task replaces only the
        // button text and keeps the background and color just chosen; the first match ends the
        // method.
        if (item.getBonusRelateTaskResps() != null) {
            for (int position = 0; position < item.getBonusRelateTaskResps().size(); position++) {
                RewardsItem.BonusRelateTaskResp bonusRelateTaskResp = item.getBonusRelateTaskResps().get(position);
                if ("AffiliateFirstDeposit".equals(bonusRelateTaskResp.getTaskType())) {
                    actionButton.setText(Strings.reward_button_affiliate_deposit);
                    return;
                }
            }
        }

    }

    public final void onDefaultBonusClick(RewardsItem item, View view) {
        if (item.getStatus().equals("UnUse")) {
        }

    }


    /**
     * Acts only when status is "UnUse" and id is -1, opening the bonus page with a token; any
     * other combination does nothing here.
     */
    public final void onPerpPositionClick(RewardsItem item, View view) {
        if (item.getStatus().equals("UnUse")) {
            if (item.getId() == -1) {
                WebViewActivity.startWithToken(context, StringUtils.formatResource(Strings.perp_position_bonus_page_title), DomainConfig.getBonusUrl(), false,true);
            }

        }

    }

    public final void onFreeVolumeClick(RewardsItem item, View view) {
        if (item.getStatus().equals("Init")) {
        }

    }

    public final void onLuckyDrawClick(RewardsItem item, View view) {
        if (item.getStatus().equals("UnUse")) {
        }


    }

    /**
     * Null items are ignored. For non-null items the bonus type must be non-null, since equals is
     * called on it. A blank display name falls back to a per-type resource title.
     */
    public void setRewardsItem(RewardsItem item) {

        if (item != null) {
            String type = item.getBonusType();

            String title = item.getDisplayName();
            if (type.equals("LuckyDrawBonus")) {

                // The lucky-draw fallback title is a format string filled with the item's VIP
                // level.
                titleView.setText(StringUtils.isBlank(title) ? String.format(StringUtils.formatResource(Strings.lucky_draw_bonus_title), item.getVipLevel()) : title);
                actionButton.setOnClickListener(view -> onLuckyDrawClick(item, view));
            } else if (type.equals("FreeVolumeBonus")) {

                titleView.setText(StringUtils.isBlank(title) ? StringUtils.formatResource(Strings.free_volume_bonus_title) : title);
                // Free-volume cards hide the subtitle, so any subtitle text written from extra
                // rules below stays invisible.
                subtitleView.setVisibility(GONE);
                actionButton.setOnClickListener(view -> onFreeVolumeClick(item, view));
            } else if (type.equals("PerpPositionBonus")) {
                titleView.setText(StringUtils.isBlank(title) ? StringUtils.formatResource(Strings.perp_position_bonus_title) : title);
                actionButton.setOnClickListener(view -> onPerpPositionClick(item, view));
            } else {
                titleView.setText(StringUtils.isBlank(title) ? StringUtils.formatResource(Strings.default_bonus_title) : title);
                actionButton.setOnClickListener(view -> onDefaultBonusClick(item, view));
            }
            applyStatus(item.getStatus(), item.getId(), item);

            Map<String, String> extraRules = item.getExtraRules();


            // Only the first matching key is used, in the order volume, positionValue, then the
            // min/max pair. A map with none of these keys leaves the subtitle text and visibility
            // as they were, while a null map hides the subtitle.
            if (extraRules != null) {
                if (extraRules.containsKey("volume")) {
                    String volume = NumberFormatUtils.formatFixedHalfUp(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(item.getExtraRules().get("volume")), 2);

                    subtitleView.setText(String.format("$%s", StringUtils.addThousandsSeparators(volume)));
                } else if (extraRules.containsKey("positionValue")) {

                    String positionValue = NumberFormatUtils.formatFixedHalfUp(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(item.getExtraRules().get("positionValue")), 2);
                    subtitleView.setText(String.format("$%s", StringUtils.addThousandsSeparators(positionValue)));

                } else if (extraRules.containsKey("minimumBonus") && extraRules.containsKey("maximumBonus")) {
                    String min = NumberFormatUtils.formatFixedHalfUp(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(extraRules.get("minimumBonus")), 2);
                    String max = NumberFormatUtils.formatFixedHalfUp(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(extraRules.get("maximumBonus")), 2);
                    subtitleView.setText(String.format("$%s - $%s", min, max));

                }

            } else {
                subtitleView.setVisibility(View.GONE);

            }

            List<RewardsItem.BonusRelateTaskResp> bonusRelateTaskResps = item.getBonusRelateTaskResps();

            if (bonusRelateTaskResps != null) {

                for (int position = 0; position < bonusRelateTaskResps.size(); position++) {
                    // Each task gets a fresh progress view, added to taskContainer at the end of
                    // the loop.
                    VipProgressView vipProgressView = new VipProgressView(context);
                    RewardsItem.BonusRelateTaskResp bonusRelateTaskResp = item.getBonusRelateTaskResps().get(position);
                    double current = NumberFormatUtils.parseDoubleOrZero(bonusRelateTaskResp.getCurrentAmount());
                    double target = NumberFormatUtils.parseDoubleOrZero(bonusRelateTaskResp.getTaskTarget());
                    // Current is clamped to target before both the ratio and the labels, so
                    // current 150 against target 100 is shown as 100 of 100; min(progress, 1) then
                    // caps the bar as well.
                    current = Math.min(current, target);
                    double progress = NumberFormatUtils.divide2(current, target);
                    vipProgressView.setProgress(Math.min(progress, 1));
                    // For id -1 the whole label, task type plus current/target, goes into the
                    // first title and the second is empty; otherwise current and target are split
                    // across the two titles.
                    if (item.getId() == -1) {
                        vipProgressView.setTitles(bonusRelateTaskResp.getTaskType() + " : $" + StringUtils.formatRoundedWithSeparators(current, 2) + "/$" + StringUtils.formatRoundedWithSeparators(target, 2), "");
                    } else {

                        vipProgressView.setTitles("$" + StringUtils.formatRoundedWithSeparators(current, 2), "$" + StringUtils.formatRoundedWithSeparators(target, 2));

                    }
                    // The 12dp top padding separates stacked rows.
                    vipProgressView.setPadding(0, DisplayUtils.dpToPx(12), 0, 0);

                    taskContainer.addView(vipProgressView);
                }

            }
        }
    }

    protected RewardsChildView() {
        super(null);
    }


}
