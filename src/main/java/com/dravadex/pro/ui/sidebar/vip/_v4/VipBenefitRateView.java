/*
 * Shows one market's taker/maker fee pair twice, as a struck-through default rate and as the VIP
 * rate. setType picks spot or perpetual, and setVipModel reads the matching fields, so setType
 * must run first.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravadex.pro.manager.vip.model.SelfVipModel;

import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;
import app.util.NumberFormatUtils;

import java.text.MessageFormat;

public class VipBenefitRateView extends FrameLayout {


    public TextView defaultRateView;
    public TextView vipRateView;
    public TextView titleView;

    /**
     * 0 selects spot fields and title; any other value selects perpetual ones.
     */
    public int type = 0;



    public VipBenefitRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(Layouts.view_vip_benefit_rate, this);
        titleView = findViewById(ResourceIds.tv_rate_title);

        vipRateView = findViewById(ResourceIds.tv_vip_rate);
        defaultRateView = findViewById(ResourceIds.tv_default_rate);
        // 关键代码：启用中划线（删除线）：添加抗锯齿（让中划线更平滑）
        defaultRateView.setPaintFlags(
                defaultRateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG
        );

    }


    /**
     * Both ratios are multiplied by 100 and formatted to 4 decimals. For example, taker 0.0006 and
     * maker 0.0002 become 0.06 and 0.02 in "{0}% / {1}%". The pattern has no quotes, so
     * MessageFormat inserts both strings unchanged.
     */
    public final void setRateText(TextView textView, double takerRatio, double makerRatio) {

        String pattern = "{0}% / {1}%";
        String taker = NumberFormatUtils.formatFixed(NumberFormatUtils.multiply2(takerRatio, 100), 4);

        String maker = NumberFormatUtils.formatFixed(NumberFormatUtils.multiply2(makerRatio, 100), 4);


        textView.setText(MessageFormat.format(pattern, taker, maker));
    }

    public void setType(int type) {
        this.type = type;
        if (type == 0) {

            titleView.setText(Strings.vip_spot_fee_rate_title);

        } else {
            titleView.setText(Strings.vip_perp_fee_rate_title);

        }

    }

    /**
     * Requires both defaultFeeRate and vipDetail to be non-null; the default pair goes to the
     * struck-through view.
     */
    public void setVipModel(SelfVipModel vipModel) {
        if (type == 0) {
            setRateText(defaultRateView, vipModel.defaultFeeRate.spotTakerFeeRate, vipModel.defaultFeeRate.spotMakerFeeRate);

            setRateText(vipRateView, vipModel.vipDetail.spotTakerFeeRate, vipModel.vipDetail.spotMakerFeeRate);
        } else {
            setRateText(defaultRateView, vipModel.defaultFeeRate.perpTakerFeeRate, vipModel.defaultFeeRate.perpMakerFeeRate);

            setRateText(vipRateView, vipModel.vipDetail.perpTakerFeeRate, vipModel.vipDetail.perpMakerFeeRate);
        }
    }
}
