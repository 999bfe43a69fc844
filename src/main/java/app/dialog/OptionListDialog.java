/*
 * Bottom sheet that lists options in a RecyclerView, with a title, close button and optional
 * confirm button. Callers supply items and a selection listener through bindData, and may also set
 * a selected index. Tapping a row marks it as selected, refreshes the old and new rows, reports
 * the position, and closes the sheet. The item-level checked flag and the selected item are
 * tracked separately: the first shows a check mark, the second colors the row.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import compat.ColorUtil;

import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;

import core.StyleRes;

import java.util.List;

public class OptionListDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
  /**
   * A Gravity value; any value other than LEFT is combined with CENTER_VERTICAL on each row's
   * container when the holder is built.
   */
  public int gravity;
  public TextView titleText;
  public TextView confirmButton;
  public OptionAdapter adapter;
  public List<OptionItem> items;
  public OnItemSelectedListener listener;
  /**
   * Called by the confirm button.
   */
  public OnConfirmListener confirmListener;
  /**
   * Set by setSelectedIndex, even when items is still null.
   */
  public int selectedIndex = 0;
  /**
   * Matched by reference in bind, not by equals, so it must be an object taken from the current
   * items list.
   */
  public OptionItem selectedItem;

  public OptionListDialog(Context context, int gravity) {
    super(context, StyleRes.bottom_sheet_dialog);
    this.gravity = gravity;
    // Views are built in the constructor, so setTitleRes and the other setters can be called right
    // after construction.
    this.initView(context);
  }

  private void onCloseClicked(View view) {
    this.dismiss();
  }

  private void onConfirmClicked(View view) {
    // Does not close the sheet; closing is left to the listener.
    if (this.confirmListener != null) {
      this.confirmListener.onConfirm();
    }

  }

  private void initView(Context context) {
    this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.dialog_background)));
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(LayoutRes.dialog_option_list, null);
    this.setContentView(view);
    this.titleText = this.findViewById(ResourceIds.tv_title);
    this.findViewById(ResourceIds.iv_close).setOnClickListener(this::onCloseClicked);
    this.confirmButton = this.findViewById(ResourceIds.tv_confirm);
    this.confirmButton.setOnClickListener(this::onConfirmClicked);
    RecyclerView recyclerView = this.findViewById(ResourceIds.recycler_view);
    LinearLayoutManager layoutManager = new DravadexLinearLayoutManager(context);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    // No item animator, so notifyItemChanged repaints the selection without a change animation.
    recyclerView.setItemAnimator(null);
    this.adapter = new OptionAdapter();
    recyclerView.setAdapter(this.adapter);
  }

  public void setTitleRes(int textRes) {
    this.titleText.setText(textRes);
  }

  public void setConfirmListener(OnConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public void setConfirmVisible(boolean visible) {
    if (this.confirmButton != null) {
      this.confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Items must be set here or through setItems before the list is laid out, since the adapter
   * reads items.size() without a null check.
   */
  public void bindData( java.util.List<OptionListDialog.OptionItem> items, OptionListDialog.OnItemSelectedListener listener) {
    this.listener = listener;
    this.items = items;
    this.adapter.notifyDataSetChanged();
  }
  public void setItems( java.util.List<OptionListDialog.OptionItem> dataList) {
    this.items = dataList;
    this.adapter.notifyDataSetChanged();
  }

  /**
   * If items is already set, index must be within its bounds, because items.get is called; with
   * null items only the index is stored.
   */
  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
    if (this.items == null) {
      return;
    }
    this.selectedItem = this.items.get(index);
    this.adapter.notifyDataSetChanged();
  }

  public final void selectItem( OptionListDialog.OptionViewHolder holder) {
    int position = holder.getLayoutPosition();
    // Without a listener the tap changes nothing and only closes the sheet.
    if (this.listener != null) {
      if (this.selectedItem != null) {
        // Repaints the previous row before selectedItem changes so it loses its highlight; indexOf
        // returns -1 if that item is no longer in the list.
        this.adapter.notifyItemChanged(this.items.indexOf(this.selectedItem));
      }
      this.adapter.notifyItemChanged(position);
      // Updated after both notifyItemChanged calls, but the rebinds run later, so both rows are
      // drawn with the new selection.
      this.selectedItem = this.items.get(position);
      this.listener.onItemSelected(position);
    }
    this.dismiss();
  }

  public interface OnConfirmListener {
    void onConfirm();
  }

  public static class OptionItem {
    public int iconRes;
    public String text;
    public int textRes;
    /**
     * Controls only the check mark; row colors follow selectedItem instead.
     */
    public boolean checked = false;

    public OptionItem(int iconRes, String text) {
      this.iconRes = iconRes;
      this.text = text;
    }
  }

  public interface OnItemSelectedListener {
    void onItemSelected(int position);
  }

  public class OptionAdapter extends RecyclerView.Adapter<OptionListDialog.OptionViewHolder> {
    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_option, parent, false);
      OptionViewHolder holder = new OptionViewHolder(view);
      // Passes the holder, not the position, so selectItem reads the holder's current layout
      // position at tap time.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OptionListDialog.this.selectItem(holder);
        }
      });
      return holder;
    }
    @Override
    public void onBindViewHolder(OptionListDialog.OptionViewHolder holder, int position) {
      // Guards against a position outside the list, which can happen if items was replaced without
      // a matching notify.
      if (position >= 0 && position < OptionListDialog.this.items.size()) {
        holder.bind(OptionListDialog.this.items.get(position), position);
      }
    }
    @Override
    public int getItemCount() {
      return OptionListDialog.this.items.size();
    }
  }

  public class OptionViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout container;
    public ImageView iconView;
    public TextView textView;
    public ImageView checkView;

    public OptionViewHolder(View itemView) {
      super(itemView);
      this.container = itemView.findViewById(ResourceIds.layout_option);
      this.iconView = itemView.findViewById(ResourceIds.iv_option_icon);
      this.textView = itemView.findViewById(ResourceIds.tv_option);
      this.checkView = itemView.findViewById(ResourceIds.iv_check);
      // Left gravity keeps the layout's own alignment
      if (OptionListDialog.this.gravity != Gravity.LEFT) {
        this.container.setGravity(Gravity.CENTER_VERTICAL | OptionListDialog.this.gravity);
      }
    }

    public void bind(OptionListDialog.OptionItem data, int position) {
      if (data != null) {
        // Resource ids above 0 are treated as set; 0 hides the icon.
        if (data.iconRes > 0) {
          this.iconView.setImageResource(data.iconRes);
          this.iconView.setVisibility(View.VISIBLE);
        } else {
          this.iconView.setVisibility(View.GONE);
        }

        // textRes wins over text; if neither is set, the previous text of a recycled holder stays
        // visible.
        if (data.textRes > 0) {
          this.textView.setText(data.textRes);
        } else if (data.text != null) {
          this.textView.setText(data.text);
        }

        if (data.checked) {
          this.checkView.setVisibility(View.VISIBLE);
        } else {
          this.checkView.setVisibility(View.GONE);
        }
        // Row colors are applied only once something is selected; until then rows keep the
        // layout's colors.
        if (OptionListDialog.this.selectedItem != null) {
          boolean isSelected = OptionListDialog.this.selectedItem == data;
          this.textView.setTextColor(ColorUtil.getColor(OptionListDialog.this.getContext(),
            isSelected ? ColorRes.text_accent : ColorRes.text_secondary));
          this.itemView.setBackgroundColor(ColorUtil.getColor(OptionListDialog.this.getContext(),
            isSelected ? ColorRes.bg_selected : ColorRes.bg_primary));
        }
      }
    }
  }
}
