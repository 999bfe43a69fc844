/*
 * A bottom sheet that lists OptionItems in a RecyclerView and reports the index of the tapped row
 * to an OptionSelectedListener. setOptions supplies the list and the listener, and
 * setSelectedIndex marks a row. OptionAdapter binds each row with either OptionViewHolder or the
 * smaller CompactViewHolder, chosen by the compact flag given at construction. Both holders read
 * the shared options and selectedOption fields, so a change of selection shows up by re-binding
 * rows. getItemCount reads options.size(), so setOptions has to run before the list is laid out.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sheets.SheetIds;
import app.styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

import java.util.List;

public class OptionPickerSheet extends BottomSheetDialog {
  public TextView titleView;
  public RelativeLayout container;
  public int layoutKind;
  public OptionSelectedListener listener;
  /**
   * Chooses the row layout and holder type for every row; it is fixed for the life of the sheet.
   */
  public boolean compact;
  public OptionAdapter adapter;
  public List<OptionItem> options;
  /**
   * Compared with == in bind and in the click handlers, so it must be the very object stored in
   * options, not an equal copy.
   */
  public OptionItem selectedOption;
  
  public void onToggled(boolean toggle) {
  }
  
  public void setOptions(List<OptionItem> options, OptionSelectedListener listener) {
    this.listener = listener;
    this.options = options;
    // Refreshes every row, because the list object itself may have been replaced.
    this.adapter.notifyDataSetChanged();
  }
  
  public void setSelectedIndex(int index) {
    // Does nothing when options is null or the index is past the end; for example, with 3 options,
    // index 2 selects the last one and index 3 is ignored.
    if (this.options != null && this.options.size()-1 >= index) {
      this.selectedOption = this.options.get(index);
      this.adapter.notifyDataSetChanged();
    }
  }
  
  public void setTitleRes(int resId) {
    this.titleView.setText(resId);
  }
  
  /**
   * Builds the whole view right away, so setTitleRes and setOptions can be called before show.
   */
  public OptionPickerSheet(Context context, int kind, boolean withSpinner, boolean compact) {
    super(context, StyleRes.bottomSheetDialog);
    this.layoutKind = kind;
    this.compact = compact;
    setUpLayout(context, withSpinner);
  }
  
  public final void setUpLayout(Context context, boolean withSpinner) {
    getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.sheetBackground)));
    View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.sheetOptionPicker, null);
    setContentView(contentView);
    // Each time the sheet is shown it opens fully expanded, and with skipCollapsed a downward drag
    // dismisses it instead of stopping at the collapsed height.
    setOnShowListener(new DialogInterface.OnShowListener() {
      public void onShow(DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(SheetIds.bottomSheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
      }
    });
    this.titleView = findViewById(ResourceIds.sheetTitle);
    // container is shown or hidden in OptionViewHolder.bind, depending on whether the selected
    // option is unavailable.
    this.container = findViewById(ResourceIds.unavailableLayout);
    findViewById(ResourceIds.closeButton).setOnClickListener(v -> onCloseClicked(v));
    RecyclerView recyclerView = findViewById(ResourceIds.optionList);
    DravadexLinearLayoutManager llm = new DravadexLinearLayoutManager(context);
    llm.setOrientation(DravadexLinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(llm);
    // With no item animator, notifyItemChanged redraws rows in place without the default change
    // animation.
    recyclerView.setItemAnimator(null);
    this.adapter = new OptionAdapter();
    recyclerView.setAdapter(this.adapter);
  }
  
  private void onCloseClicked(View v) {
    dismiss();
  }
  
  /**
   * Keeps no data of its own; on each call it reads the sheet's options, compact and
   * selectedOption fields.
   */
  public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The click listener is set once per holder; the handlers read the holder's layout position
      // when the click happens, so a recycled holder reports the row it currently shows.
      if (OptionPickerSheet.this.compact) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemOptionCompact, parent, false);
        CompactViewHolder holder = new OptionPickerSheet.CompactViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            handleCompactClick(holder);
          }
        });
        return holder;
      } else {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemOption, parent, false);
        OptionViewHolder holder = new OptionPickerSheet.OptionViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            handleOptionClick(holder);
          }
        });
        return holder;
      }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (OptionPickerSheet.this.compact) {
        // Positions outside the current list are skipped and the row keeps its old contents.
        if (position >= 0 && position < options.size()) {
          ((OptionPickerSheet.CompactViewHolder) holder).bind(options.get(position), position);
        }
      } else if (position >= 0 && position < options.size()) {
        ((OptionPickerSheet.OptionViewHolder) holder).bind(options.get(position), position);
      } 
    }
    
    @Override
    public int getItemCount() {
      return OptionPickerSheet.this.options.size();
    }
  }
  
  public class OptionViewHolder extends RecyclerView.ViewHolder {
    public ImageView unavailableIcon;
    public ImageView checkmark;
    public ImageView icon;
    public TextView label;
    public TextView subtitle;
    
    public TextView statusText;
    
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView amountText;
    public TextView percentText;
    public TextView extraText;
    
    public OptionViewHolder(View itemView) {
      super(itemView);
      this.icon = itemView.findViewById(ResourceIds.optionIcon);
      this.label = itemView.findViewById(ResourceIds.optionTitle);
      this.subtitle = itemView.findViewById(ResourceIds.optionSubtitle);
      this.checkmark = itemView.findViewById(ResourceIds.optionCheck);
      this.unavailableIcon = itemView.findViewById(ResourceIds.unavailableIcon);
      this.statusText = itemView.findViewById(ResourceIds.statusText);
      this.secondaryText = itemView.findViewById(ResourceIds.secondaryText);
      this.tertiaryText = itemView.findViewById(ResourceIds.tertiaryText);
      this.amountText = itemView.findViewById(ResourceIds.amountText);
      this.percentText = itemView.findViewById(ResourceIds.percentText);
      this.extraText = itemView.findViewById(ResourceIds.extraText);
    }
    
    public void bind(OptionItem item, int position) {
      // A null item leaves the row showing whatever it was last bound to.
      if (item == null) return;
      
      // A resource id of 0 or less means no icon, so the view is hidden; the OptionItem
      // constructor leaves iconRes at 0.
      if (item.iconRes > 0) {
        this.icon.setImageResource(item.iconRes);
        this.icon.setVisibility(View.VISIBLE);
      } else {
        this.icon.setVisibility(View.GONE);
      }
      // A title resource takes priority over the title string, and with neither the label keeps
      // its previous text; the branches below can still overwrite it with item.title.
      if (item.titleRes > 0) {
        this.label.setText(item.titleRes);
      } else {
        if (item.title != null) {
          this.label.setText(item.title);
        }
      }
      this.subtitle.setText(item.label);
      // The check mark follows the highlighted flag, not the current selection.
      if (item.highlighted) {
        this.checkmark.setVisibility(View.VISIBLE);
      } else {
        this.checkmark.setVisibility(View.GONE);
      }
      boolean unmatched=false;
      // Colours and row background are set only once some option is selected; before that, rows
      // keep the colours from the layout or from their last binding.
      if (OptionPickerSheet.this.selectedOption != null) {
        boolean selected = OptionPickerSheet.this.selectedOption == item;
        boolean disabled=false;
  
        // A row counts as disabled when it is not selectable or is unavailable; every text then
        // takes the tertiary colour and the status reads (Unmatched).
        if(!item.selectable || item.unavailable) {
          disabled=true;
        }
        
        // For an enabled row that is selected, every colour here is selectedText; for an enabled
        // row that is not selected, the title is primaryText, the value texts are secondaryText
        // and the subtitle is tertiaryText.
        int titleColor = !disabled ? ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.primaryText) : ColorUtil.getColor(OptionPickerSheet.this.getContext(), ColorRes.tertiaryText);
        int subColor = !disabled ? ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.secondaryText) : ColorUtil.getColor(OptionPickerSheet.this.getContext(), ColorRes.tertiaryText);
        int subTitleColor = !disabled ? ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.tertiaryText) : ColorUtil.getColor(OptionPickerSheet.this.getContext(), ColorRes.tertiaryText);
  
        if (disabled) {
          unmatched=true;
          this.statusText.setText("(Unmatched)");
          this.statusText.setTextColor(titleColor);
        }
  
        label.setTextColor(titleColor);
        label.setText(item.title);
        subtitle.setText(item.label);
        subtitle.setTextColor(subTitleColor);
        
        this.secondaryText.setTextColor(subColor);
        this.tertiaryText.setTextColor(subColor);
  
        this.amountText.setTextColor(titleColor);
        this.percentText.setTextColor(subColor);
        this.extraText.setTextColor(subColor);
        
        // A selected row gets selectedBackground. Other rows alternate by position: rows 0, 2 and
        // 4 get evenRowBackground, and rows 1, 3 and 5 get oddRowBackground.
        itemView.setBackgroundColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedBackground : position % 2 == 0 ? ColorRes.evenRowBackground : ColorRes.oddRowBackground));
        if (OptionPickerSheet.this.container != null) {
          // The sheet-wide container follows the selected option, not this row, so every bind sets
          // it to the same visibility.
          OptionPickerSheet.this.container.setVisibility(OptionPickerSheet.this.selectedOption.unavailable ? View.VISIBLE : View.GONE);
        }
      }
  
      boolean isUnavailable=false;
      // Runs after the disabled branch, so an unavailable item shows (Unavailable) in place of
      // (Unmatched).
      if (item.unavailable) {
        isUnavailable=true;
        label.setText(item.title);
        subtitle.setText(item.label);
        this.unavailableIcon.setVisibility(View.VISIBLE);
        this.statusText.setText("(Unavailable)");
        this.statusText.setVisibility(View.VISIBLE);
      } else {
        this.unavailableIcon.setVisibility(View.GONE);
      }
      // String concatenation turns a null amount into the text ≈ null.
      this.amountText.setText("≈ "+item.amount);
      this.percentText.setText(item.percent);
      this.extraText.setText(item.extraInfo);
      // The status is visible only when one of the two cases above applied; otherwise it is
      // hidden, even if an earlier binding had set its text.
      this.statusText.setVisibility(isUnavailable || unmatched ? View.VISIBLE : View.GONE);
    }
  }
  
  /**
   * A compact row with title, label, amount and confirmation count; it shows no availability state
   * and has no null-item check.
   */
  public class CompactViewHolder extends RecyclerView.ViewHolder {
    public TextView amountView;
    public TextView confirmationsView;
    public TextView subtitleView;
    public TextView titleView;
    
    public CompactViewHolder(View itemView) {
      super(itemView);
      this.titleView = itemView.findViewById(ResourceIds.optionTitle);
      this.subtitleView = itemView.findViewById(ResourceIds.optionSubtitle);
      this.amountView = itemView.findViewById(ResourceIds.amountText);
      this.confirmationsView = itemView.findViewById(ResourceIds.confirmationsText);
    }
  
    public void bind(OptionItem item, int position) {
      this.titleView.setText(item.title);
      this.subtitleView.setText(item.label);
      this.amountView.setText("≈ "+item.amount);
      // Only counts above 1 take the plural: 1 gives 1 Confirmation, 3 gives 3 Confirmations, and
      // 0 gives 0 Confirmation.
      this.confirmationsView.setText(item.confirmations +(item.confirmations>1?" Confirmations":" Confirmation"));
      // As in the full row, colours and background change only once a selection exists.
      if (OptionPickerSheet.this.selectedOption != null) {
        boolean selected = OptionPickerSheet.this.selectedOption == item;
        this.titleView.setTextColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.primaryText));
        this.subtitleView.setTextColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.secondaryText));
        this.amountView.setTextColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.primaryText));
        this.confirmationsView.setTextColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedText : ColorRes.secondaryText));
        
        itemView.setBackgroundColor(ColorUtil.getColor(OptionPickerSheet.this.getContext(), selected ? ColorRes.selectedBackground : position % 2 == 0 ? ColorRes.evenRowBackground : ColorRes.oddRowBackground));
      }
    }
  }
  
  /**
   * Receives the adapter position of the chosen row, which is also its index in the list passed to
   * setOptions.
   */
  public interface OptionSelectedListener {
    void onItemSelected(int index);
  }
  
  public final void handleOptionClick(OptionViewHolder holder) {
    // The layout position at click time is used directly as an index into options.
    int position = holder.getLayoutPosition();
    // A row that is not selectable or is unavailable ignores the tap and leaves the sheet open.
    if (!options.get(position).selectable) {
      return;
    }
    if(options.get(position).unavailable)
      return;
    
    // With no listener set, the selection is not recorded, but the sheet still closes below.
    if (this.listener != null) {
      if (this.selectedOption != null) {
        // Redraws the previously selected row so it loses its highlight; indexOf compares with
        // equals, which OptionItem does not override, so this matches by reference.
        this.adapter.notifyItemChanged(this.options.indexOf(this.selectedOption));
      }
      this.adapter.notifyItemChanged(position);
      // The rebinds requested above run on a later layout pass, so they already see this new
      // selection.
      this.selectedOption = this.options.get(position);
      this.listener.onItemSelected(position);
    } 
    
    dismiss();
  }
  
  /**
   * Applies the same rules as handleOptionClick to compact rows.
   */
  public final void handleCompactClick(CompactViewHolder holder) {
    int position = holder.getLayoutPosition();
    if (!options.get(position).selectable) {
      return;
    }
  
    if(options.get(position).unavailable)
      return;
    
    if (this.listener != null) {
      if (this.selectedOption != null) {
        this.adapter.notifyItemChanged(this.options.indexOf(this.selectedOption));
      }
      this.adapter.notifyItemChanged(position);
      this.selectedOption = this.options.get(position);
      this.listener.onItemSelected(position);
    } 
    
    dismiss();
  }
  
  /**
   * Data for one row. The constructor marks the item selectable, while highlighted, iconRes and
   * titleRes keep their defaults unless set afterwards, so by default no icon shows and the title
   * string is used.
   */
  public static class OptionItem {
  
  
    public int iconRes;
    public String title;
    public String detail;
    public int titleRes;
    public String label;
    /**
     * Read only by the compact row, which turns it into the confirmation count text.
     */
    public int confirmations;
    public String amount;
    public String percent;
    public String extraInfo;
  
    public boolean selectable;
    public boolean highlighted = false;
    public boolean unavailable = false;
    
    public OptionItem(String title, boolean unavailable, String detail, String label,int confirmations,String amount, String percent, String extraInfo) {
      selectable=true;
      this.title=title;
      this.unavailable=unavailable;
      this.detail=detail;
      this.label=label;
      this.confirmations=confirmations;
      this.amount=amount;
      this.percent=percent;
      this.extraInfo=extraInfo;
    }
    
  }
}
