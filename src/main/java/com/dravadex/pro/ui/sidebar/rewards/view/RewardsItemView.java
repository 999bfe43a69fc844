/*
 * Builds a rewards header card from XML attributes. init reads the title and icon attributes,
 * inflates the layout, fills the rules text with two tappable link spans and sizes the card from
 * the screen width. LinkSpan is an inner class, so every link span is tied to one RewardsItemView
 * and styles itself from that view's context.
 */
package com.dravadex.pro.ui.sidebar.rewards.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import resources.Colors;
import resources.Drawables;
import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;
import com.dravadex.pro.R;

import app.util.DisplayUtils;
import app.util.StringUtils;

import androidx.core.content.ContextCompat;

public class RewardsItemView extends LinearLayout {

    /**
     * Context given to the constructor, assigned before init runs.
     */
    public Context context;


    public LinearLayout leftContainer, rightContainer;
    public TextView title;

    public ImageView iconView;
    public CardView cardView;


    /**
     * Because this is a non-static inner class, subclasses must be built with an enclosing
     * RewardsItemView, as the two link spans do with view.super().
     */
    public abstract class LinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {

            // getContext() here is the enclosing view's, so the link color resolves through that
            // view's context; the underline marks the text as tappable.
            ds.setColor(ContextCompat.getColor(getContext(), Colors.rewards_link_text));
            ds.setUnderlineText(true);
        }


    }

    /**
     * Assembles prefix, VIP link, middle text, announcements link and suffix with single spaces
     * between them, each link span covering its whole piece of text.
     */
    public final void applyLinks(TextView rulesView) {

        String linkPrefix = StringUtils.formatResource(Strings.rewards_rules_prefix);

        String vipLinkText = StringUtils.formatResource(Strings.rewards_rules_vip_link);
        String middleText = StringUtils.formatResource(Strings.rewards_rules_middle);
        String announcementsText = StringUtils.formatResource(Strings.rewards_rules_announcements_link);
        String suffixText = StringUtils.formatResource(Strings.rewards_rules_suffix);

        // 1. 构建 vipLink SpannableString
        SpannableString vipLink = new SpannableString(vipLinkText);
        vipLink.setSpan(new VipLinkSpan(this), 0, vipLink.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 2. 构建 announcementsLink SpannableString
        SpannableString announcementsLink = new SpannableString(announcementsText);
        announcementsLink.setSpan(new AnnouncementsLinkSpan(this), 0, announcementsLink.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        rulesView.setText(linkPrefix + " "); // 仅设置前缀，确保空格正确

// 🚨 关键：使用 append(CharSequence) 自动追加字符串和 Span 对象
// 这个方法会处理 Spannable 对象的迁移和拼接
        rulesView.append(vipLink);
        rulesView.append(" " + middleText + " ");
        rulesView.append(announcementsLink);
        rulesView.append(" " + suffixText); // 确保在最后追加后缀


        // Without LinkMovementMethod the ClickableSpan onClick handlers never receive taps.
        rulesView.setMovementMethod(LinkMovementMethod.getInstance());
        rulesView.setLongClickable(false);
    }


    public final void init(Context context, AttributeSet attrs) {

        // Attributes must be read before recycle() below; the icon falls back to a default
        // drawable when the attribute is unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RewardsItemView);
        String titleText = a.getString(R.styleable.RewardsItemView_title);

        int iconResourceId = a.getResourceId(R.styleable.RewardsItemView_icon, (Drawables.ic_rewards_default));
        a.recycle();

        // Inflated into this view, so the findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(Layouts.view_rewards_item, this);

        TextView links = findViewById(ResourceIds.tv_rewards_rules);
        title = findViewById(ResourceIds.tv_rewards_title);
        // Needs the rules TextView from the inflated layout; titleText is null when the title
        // attribute was not set.
        applyLinks(links);
        title.setText(titleText);

        leftContainer = findViewById(ResourceIds.ll_rewards_left);
        rightContainer = findViewById(ResourceIds.ll_rewards_right);
        iconView = findViewById(ResourceIds.iv_rewards_icon);
        iconView.setImageResource(iconResourceId);
        cardView = findViewById(ResourceIds.cv_rewards_card);
        // 计算屏幕实际可用宽度 = 总宽度 - 左右边距（共30dp）
        int screenWidth = DisplayUtils.getScreenWidthPixels(context);
        int totalMarginPx = DisplayUtils.dpToPxIn(30, context); // 总边距30dp转像素
        // Card width is the screen width minus 30dp, and the height keeps a 166:295 ratio. For
        // example, with a 1080px screen and 30dp at 90px, the card is 990px wide and 990*166/295 =
        // 557px high after integer division.
        int availableWidth = screenWidth - totalMarginPx; // 实际可用宽度

        // 2. 基于固定比例计算高度（优化精度：先乘后除避免小数误差）
        // 比例：availableWidth * 166 / 295
        int cardHeight = (availableWidth * 166) / 295;

        // 3. 调整CardView尺寸
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        // The cast requires the card's parent in the layout to be a LinearLayout; any other parent
        // type throws ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;

        linearParams.width = availableWidth;
        linearParams.height = cardHeight; // 赋值计算后的高度

        // 4. 应用布局参数
        cardView.setLayoutParams(linearParams);
    }

    public RewardsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);

    }


}
