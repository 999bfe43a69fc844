/*
 * Lets the user pick one avatar from a grid of URLs and hands the choice to a listener. bindView
 * builds the four-column grid and wires the close, cancel, confirm and set-profile controls.
 * Tapping a grid item stores its URL as the selection and rebinds the list, and confirm reads that
 * selection. The listener lives in a static field, so every dialog reports to the listener passed
 * to the most recent constructor.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dravadex.pro.R;

import app.config.DomainConfig;

import dialog.BaseBottomSheetDialog;

import media.MediaPicker;

import ui.recycler.CommonViewHolder;
import ui.recycler.HeaderFooterAdapter;

import app.ui.ImageLoader;

import java.util.List;

/**
 * Bottom sheet showing avatars in a four-column grid. Confirm passes the currently selected avatar
 * URL to the listener, which is "" if no avatar was tapped.
 */
public class CurrencySelectDialog extends BaseBottomSheetDialog {
    public Context context;
    public List<String> avatarUrls;
    /**
     * Static, so constructing another dialog replaces the listener that confirm on any existing
     * dialog will call.
     */
    public static OnCurrencySelectedListener callback;
    /**
     * Starts empty; bindItem shows the selection mask on every item whose URL equals this value.
     */
    public String selectedAvatarUrl = "";
    public RecyclerView recyclerView;
    public CurrencyAdapter adapter;
    public TextView cancelView;
    public TextView confirmView;
    public MediaPicker mediaPicker;

    private String getSelected() {
        return selectedAvatarUrl;
    }

    private static OnCurrencySelectedListener getCallback() {
        return callback;
    }

    private void setSelected(String avatarUrl) {
        selectedAvatarUrl = avatarUrl;
    }

    public CurrencySelectDialog(Context context, List<String> avatarUrls, OnCurrencySelectedListener callback, MediaPicker mediaPicker) {
        super(context);
        this.context = context;
        this.avatarUrls = avatarUrls;
        CurrencySelectDialog.callback = callback;
        this.mediaPicker = mediaPicker;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_currency_select;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Opens the profile editing screen and closes the sheet; bindView wires it to the
     * empty_set_profile view.
     */
    private void onOpenProfileClick(View view) {
        UpdateProfileActivity.start(context);
        dismiss();
    }

    @Override
    public void bindView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        recyclerView = view.findViewById(R.id.rv_coin_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
        adapter = new CurrencyAdapter(context);
        // Item ids equal positions, so they stay stable only while the avatar list keeps its order.
        adapter.setHasStableIds(true);
        adapter.setItems(avatarUrls);
        recyclerView.setAdapter(adapter);
        // With change animations off, the full rebind after each tap redraws items in place
        // instead of cross-fading them.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // Confirm and cancel are looked up on the dialog itself, not on the view passed in.
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);

        // Confirm hands the current selection to the static listener before dismissing, even if no
        // item was ever tapped.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().onSelected(getSelected());
                CurrencySelectDialog.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.empty_set_profile)).setOnClickListener(this::onOpenProfileClick);
    }

    public interface OnCurrencySelectedListener {
        void onSelected(String avatarUrl);
    }

    /**
     * Shows item_empty_black when there are no avatars and also adds an item_ccy footer.
     */
    public class CurrencyAdapter extends HeaderFooterAdapter<String> {
        public CurrencyAdapter(Context ctx) {
            super(ctx, R.layout.item_ccy);
            setEmptyLayout(R.layout.item_empty_black);
            setFooterLayout(R.layout.item_ccy);
        }

        /**
         * Each bind sets a fresh click listener that captures this item's URL, so a tap always
         * selects the URL that is shown in that cell.
         */
        @Override
        public void bindItem(CommonViewHolder holder, final String avatarUrl) {
            ImageView iconView = holder.findView(R.id.iv_coin);
            View selectView = holder.findView(R.id.ll_selt_mask);
            ImageLoader.loadCroppedImage(CurrencySelectDialog.this.getContext(), DomainConfig.resolveImageUrl(avatarUrl), iconView);

            // Set click listener for the item
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(avatarUrl);
                    // Rebinds the whole list so that only the tapped avatar shows its selection
                    // mask.
                    notifyDataSetChanged();
                }
            });

            // Matching is by string equality, so two items with the same URL show the mask
            // together.
            if (getSelected().equals(avatarUrl)) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Lets a caller preset or change the selection. Before bindView has created the adapter it
     * only stores the URL, which the first bind then uses.
     */
    public void updateSelected(String avatarUrl) {
        selectedAvatarUrl = avatarUrl;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
