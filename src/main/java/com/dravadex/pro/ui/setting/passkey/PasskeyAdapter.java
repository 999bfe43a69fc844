/*
 * Lists a user's passkeys in a RecyclerView, with one row per PasskeyItem built from the
 * item_passkey layout. The base adapter hands each row view to createHolder and each item to
 * bindItem, which passes it to the view holder's bind. bind fills in the name, the cross-platform
 * badge and two time lines, and wires the row's options and rename buttons back to the
 * PasskeyActionListener given at construction. Every holder shares that listener and a name-width
 * cap computed once from the screen width.
 */
package com.dravadex.pro.ui.setting.passkey;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.passkey.model.PasskeyListEntity;
import com.dravadex.textview.BoldTextView;

import adapter.BaseRecyclerAdapter;
import app.resources.ColorRes;
import res.LayoutIds;
import app.resources.ResourceIds;
import res.StringIds;
import androidx.core.content.ContextCompat;
import app.util.DateUtils;
import app.util.DisplayUtils;

import java.util.List;

public class PasskeyAdapter extends BaseRecyclerAdapter<PasskeyListEntity.PasskeyItem, PasskeyAdapter.PasskeyViewHolder> {

    public PasskeyActionListener listener;
    public Context context;
    /**
     * Pixel cap on the name view's width, fixed at construction; bind applies it only when it is
     * positive.
     */
    public int maxNameWidth;

    public PasskeyAdapter(Context context, List<PasskeyListEntity.PasskeyItem> items, PasskeyActionListener listener) {
        super(context, items, LayoutIds.item_passkey);
        this.listener = listener;
        this.context = context;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Screen width minus 206dp. For example, on a 1080px-wide screen where dpToPx turns 206dp
        // into 618px, names are capped at 462px. On a screen narrower than 206dp the value is
        // negative and no cap is set.
        this.maxNameWidth = screenWidth - DisplayUtils.dpToPx(206.0F);
    }

    public void setItems(List<PasskeyListEntity.PasskeyItem> items) {
        // Replaces the rows through the base adapter's setData; PasskeyList calls this with each
        // freshly loaded list.
        super.setData(items);
    }

    @Override
    public PasskeyViewHolder createHolder(View itemView) {
        return new PasskeyViewHolder(itemView);
    }

    @Override
    public void bindItem(PasskeyViewHolder holder, PasskeyListEntity.PasskeyItem item, int position) {
        holder.bind(item, position);
    }

    /**
     * Holds the row's subviews, looked up once per inflated row. Holders are recycled, so bind
     * must reset every view's state for the new item.
     */
    public class PasskeyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView crossPlatformBadge;
        public LinearLayout createTimeRow;
        public LinearLayout lastUsedRow;
        public TextView createTimeText;
        public TextView lastUsedText;
        public BoldTextView optionsButton;
        public BoldTextView renameButton;
        public View divider;

        public PasskeyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.tv_passkey_name);
            crossPlatformBadge = itemView.findViewById(ResourceIds.tv_cross_platform);
            createTimeRow = itemView.findViewById(ResourceIds.ll_create_time);
            lastUsedRow = itemView.findViewById(ResourceIds.ll_last_used);
            createTimeText = itemView.findViewById(ResourceIds.tv_create_time);
            lastUsedText = itemView.findViewById(ResourceIds.tv_last_used);
            optionsButton = itemView.findViewById(ResourceIds.btn_passkey_options);
            renameButton = itemView.findViewById(ResourceIds.btn_passkey_rename);
            divider = itemView.findViewById(ResourceIds.divider);
        }

        public void bind(PasskeyListEntity.PasskeyItem item, int position) {
            nameView.setText(item.getDisplayName());
            // Skipped when the screen is too narrow for a positive cap, which leaves the layout's
            // own max width in place.
            if (maxNameWidth > 0) {
                nameView.setMaxWidth(maxNameWidth);
            }

            crossPlatformBadge.setVisibility(item.isCrossPlatform() ? View.VISIBLE : View.GONE);

            // Times of zero or below count as absent and show as a dash instead of being passed to
            // formatTimeAgo.
            SpannableString createStr = item.getCreateTime() > 0
                    ? SpannableString.valueOf(DateUtils.formatTimeAgo(item.getCreateTime()))
                    : SpannableString.valueOf("-");

            SpannableString lastUsedStr = item.getLastUsedTime() > 0
                    ? SpannableString.valueOf(DateUtils.formatTimeAgo(item.getLastUsedTime()))
                    : SpannableString.valueOf("-");

            // One span instance colors both value strings. The label text is set separately, so
            // only the value after it gets this color.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.time_text_color));
            createStr.setSpan(colorSpan, 0, createStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastUsedStr.setSpan(colorSpan, 0, lastUsedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // setText followed by append keeps the label in the default color with the spanned
            // value after a space, for example the label, a space, then "-" when no time is known.
            createTimeText.setText(context.getString(StringIds.create_time_label) + " ");
            createTimeText.append(createStr);

            lastUsedText.setText(context.getString(StringIds.last_used_label) + " ");
            lastUsedText.append(lastUsedStr);

            // Hides the separator under the final row only; for three items, positions 0 and 1
            // show it and position 2 does not.
            divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            // Listeners are set on every bind so a recycled holder reports the item it shows now,
            // not the one it was first bound to.
            optionsButton.setOnClickListener(v -> onOptionsClick(item, v));
            renameButton.setOnClickListener(v -> onRenameClick(item, v));
        }

        public final void onOptionsClick(PasskeyListEntity.PasskeyItem item, View v) {
            // Clicks are ignored when the adapter was built without a listener.
            if (listener != null) {
                listener.showOptions(item);
            }
        }

        public final void onRenameClick(PasskeyListEntity.PasskeyItem item, View v) {
            if (listener != null) {
                listener.showRename(item);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list; each method receives the tapped row's item.
     */
    public interface PasskeyActionListener {
        void showOptions(PasskeyListEntity.PasskeyItem item);

        void showRename(PasskeyListEntity.PasskeyItem item);
    }
}
