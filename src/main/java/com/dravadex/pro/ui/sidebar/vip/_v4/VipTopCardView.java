/*
 * Top VIP card showing the level name, the level icon and, in layouts that have it, this month's
 * fee-back amount in USDT. The constructor inflates nothing: setType picks the layout and looks up
 * the views, so it must be called before setVipModel. The help icon opens the fee-conditions web
 * page.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.ui.web.WebViewActivity;

import app.resources.ResourceIds;
import com.dravadex.pro.R;

import app.util.StringUtils;

import app.config.DomainConfig;

import app.vip.VipIcons;

public class VipTopCardView extends FrameLayout {
    public int type = 0;

    public VipTopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the given layout to this view and reassigns every view field; helpIcon must exist
     * in the layout, since it is used without a check.
     */
    public final void inflateLayout(int i) {
        inflate(getContext(), i, this);
        titleView = findViewById(ResourceIds.vipTitleLabel);
        valueView = findViewById(ResourceIds.subTitleLabel);
        iconView = findViewById(ResourceIds.iconView);
        helpIcon = findViewById(ResourceIds.helpIcon);
        helpIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page with an empty title; the path is resolved against the configured
                // web domain.
                WebViewActivity.start(getContext(),"", DomainConfig.resolveWebUrl("/en/fees-conditions"));
            }
        });
    }

    public void setType(int type) {
        this.type = type;
        // Any positive type uses the v2 layout; zero or a negative type uses the original layout.
        inflateLayout(type > 0 ? R.layout.a_vip_top_card_v2 : R.layout.a_vip_top_card);
    }

    public void setVipModel(SelfVipModel selfVipModel) {
        // A null model leaves the card unchanged; vipDetail must be non-null.
        if (selfVipModel != null) {
            int level = selfVipModel.vipLevel;
            titleView.setText(selfVipModel.vipDetail.subName);
            iconView.setImageResource(VipIcons.getIconRes(level));
            // the value label only exists in some of the card layouts
            if (valueView != null) {
                // The fee-back amount is rounded to two decimals with separators and followed by
                // the USDT unit.
                String leftNumberDesc = StringUtils.formatRoundedWithSeparators(selfVipModel.curMonthVipFeeBack, 2);
                valueView.setText(java.text.MessageFormat.format("{0} {1}", leftNumberDesc, "USDT"));
            }
        }
    }


    public TextView titleView;
    public TextView valueView;
    public ImageView iconView;
    public ImageView helpIcon;
}
