/*
 * Shows the name of one position looked up through FundService and opens a PositionNameDialog for
 * it when the edit icon is tapped. bindPosition has to run first, because the click handler does
 * nothing while no position is bound.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.FundService;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.ui.dialogs.PositionNameDialog;

//分仓编辑View
public class MultiPositionEditView extends FrameLayout {

    public TextView nameText;
    public ImageView editIcon;

    public TPositionModel position;

    public MultiPositionEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_multi_position_edit, this);
        nameText = findViewById(ResourceIds.position_name);
        editIcon = findViewById(ResourceIds.position_edit);

        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != null) {
                    PositionNameDialog dialog = new PositionNameDialog(getContext(), position);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Each call replaces the bound position. When the lookup finds nothing it becomes null, the
     * shown name stays as it was and the edit icon stops responding. An empty name is shown as No
     * Name.
     */
    public void bindPosition(String symbol, String positionId) {
        position = FundService.getInstance().getPositionById(symbol, positionId);
        if (position != null) {
            nameText.setText(TextUtils.isEmpty(position.positionName) ? "No Name" : position.positionName);
        }
    }

}
