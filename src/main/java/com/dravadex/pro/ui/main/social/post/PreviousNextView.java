/*
 * Draws a previous/next page navigator with a coloured page indicator and forwards button taps to
 * one PageClickListener. The buttons only report which side was tapped; the owner moves its own
 * page index and then calls updatePage with the new numbers, which recolours both arrows and
 * rebuilds the indicator text. Nothing here keeps page state, so the displayed numbers change only
 * through updatePage.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

/**
 * 分页
 */
public class PreviousNextView extends LinearLayout {

    public ImageView prevIcon, nextIcon;
    public TextView prevLabel, nextLabel, pageInfo;

    /**
     * Without a listener, taps on both buttons are ignored.
     */
    public PageClickListener clickListener;

    public interface PageClickListener {
        /**
         * Each tap sets exactly one of the two flags: previous reports (true, false) and next
         * reports (false, true).
         */
        void onPageClick(boolean prevClicked, boolean nextClicked);
    }

    public PreviousNextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_previous_next, this);

        // 初始化控件
        prevIcon = findViewById(ResourceIds.iv_previous);
        nextIcon = findViewById(ResourceIds.iv_next);
        prevLabel = findViewById(ResourceIds.tv_previous);
        nextLabel = findViewById(ResourceIds.tv_next);
        pageInfo = findViewById(ResourceIds.tv_page);

        findViewById(ResourceIds.btn_previous).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPageClick(true, false);
                }
            }
        });

        findViewById(ResourceIds.btn_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPageClick(false, true);
                }
            }
        });
    }


    /**
     * Colours are derived only from the two numbers, e.g. page 1 of 3 shows previous inactive and
     * next active, page 3 of 3 the reverse, and page 1 of 0 both inactive.
     */
    public void updatePage(int currentPage, int totalPage) {

        // 控制 Previous / Next 的颜色
        int prevColor = ContextCompat.getColor(getContext(), currentPage > 1 ? ColorRes.page_active : ColorRes.page_inactive);
        int nextColor = ContextCompat.getColor(getContext(), totalPage > currentPage ? ColorRes.page_active : ColorRes.page_inactive);

        prevIcon.setColorFilter(prevColor);
        nextIcon.setColorFilter(nextColor);

        prevLabel.setTextColor(prevColor);
        nextLabel.setTextColor(nextColor);

        // 在这里设置每部分的文本和颜色
        SpannableStringBuilder spanText;
        String currentPageStr = String.valueOf(currentPage);
        String totalPageStr = String.valueOf(totalPage);

        ForegroundColorSpan greyText = new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.page_active));
        ForegroundColorSpan whiteText = new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.page_highlight));
        ForegroundColorSpan totalText = new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorRes.page_active));

        // The resource string is formatted with the current and total page numbers as strings.
        String fullText = String.format(getResources().getString(ResourceIds2.page_indicator), currentPageStr, totalPageStr);
        spanText = new SpannableStringBuilder(fullText);

        // 设置颜色
        spanText.setSpan(greyText, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(whiteText, 8, fullText.indexOf("of"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(totalText, fullText.indexOf("of"), fullText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        pageInfo.setText(spanText);
    }

    public void setClickListener(PageClickListener listener) {
        this.clickListener = listener;
    }
}
