/*
 * Wraps a bottom sheet with one text field for naming a position. Built from a position model,
 * submit sends a rename request with that position's IDs and side; built from a position ID and a
 * callback, submit hands the typed name to the callback and closes without any request. The field
 * starts with the position's current name in the first case and with the ID string in the second.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.trade.ContractTradeApi;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

import java.util.HashMap;
import java.util.Map;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;
import ui2.ToastHelper;

public class PositionNameDialog {
    public LoadingDialog loadingDialog;
    public final BottomSheetDialog dialog;
    public EditText nameInput;
    /**
     * Set only by the model constructor, while callback is set only by the other one; submit picks
     * its path by whether callback is null.
     */
    public TPositionModel position;
    public String positionId;
    public IndexedCallback<String> callback;

    public PositionNameDialog(Context context, TPositionModel position) {
        this.position = position;
        this.dialog = new BottomSheetDialog(context, StyleRes.bottom_sheet_dialog);
        this.dialog.setContentView(LayoutInflater.from(context).inflate(ResourceIdsB.dialog_position_name, null));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
        setupViews(context, this.position.positionName);
    }

    public PositionNameDialog(Context context, String positionId, IndexedCallback<String> callback) {
        this.positionId = positionId;
        this.callback = callback;
        this.dialog = new BottomSheetDialog(context, StyleRes.bottom_sheet_dialog);
        this.dialog.setContentView(LayoutInflater.from(context).inflate(ResourceIdsB.dialog_position_name, null));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
        setupViews(context, positionId);
    }

    public final void setupViews(Context context, String title) {
        loadingDialog = new LoadingDialog(context);
        nameInput = dialog.findViewById(ResourceIds.name_edit);
        nameInput.setText(title);
        ((Button) dialog.findViewById(ResourceIds.submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        dialog.findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public final void submit() {
        // Only an empty string is rejected; a name made of spaces passes through unchanged.
        String name = String.valueOf(nameInput.getEditableText());
        if (name.isEmpty()) {
            DravadexSnackbar.forDialog(dialog).error("please input position name");
            return;
        }
        if (callback != null) {
            // Index 0 is always passed; the caller receives the raw name and no network call is
            // made.
            callback.onResult(name, 0);
            dialog.dismiss();
            return;
        }
        // Guards against a null loadingDialog by recreating it from the sheet's context.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(dialog.getContext());
        }
        loadingDialog.show();
        // The IDs come from the model, not from the positionId field.
        renamePosition(name, position.positionID, position.posSide);
    }

    public final void renamePosition(String name, String positionId, String posSide) {
        Map<String, Object> params = new HashMap<>();
        params.put("positionID", positionId);
        params.put("posSide", posSide);
        params.put("displayName", name);
        params.put("symbol", position.symbol);
        ContractTradeApi.getInstance().setPositionDisplayName(params, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                loadingDialog.dismiss();
                // Both dialogs close on success; no callback is told, since this path runs only
                // when callback is null.
                dialog.dismiss();
            }

            @Override
            public void onError(DravadexException error) {
                // On failure the sheet stays open with the typed name so the user can retry.
                loadingDialog.dismiss();
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    public void show() {
        dialog.show();
        // Focus is requested after show so the field is ready for typing.
        nameInput.requestFocus();
    }
}
