/*
 * A bottom sheet for claiming a reward item. The user picks a symbol and a mode and sees the
 * item's maximum leverage; submit hands the item id, the chosen symbol text, the mode text and the
 * leverage to a SubmitListener. The symbol and mode options are built once in initView, and each
 * picker sheet is created on its first tap and reused after that. Submit reads the values back
 * from the text views, so what the user sees is what gets sent.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.config.cache.MarketInfoCache;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardsDialog extends BottomSheetDialog {
  public Context context;
  public ImageView closeButton;
  public TextView symbolView;
  public TextView modeView;
  public TextView maxLeverageView;
  public RewardsItem item;
  public AppCompatButton submitButton;
  
  public ItemPickerSheet symbolPicker;
  public ItemPickerSheet modePicker;
  /**
   * Every item is created with id 0, so the selection callbacks look items up by index, not by id.
   */
  public final List<ItemPickerSheet.Item> modeOptions = new ArrayList<>();
  public final List<ItemPickerSheet.Item> symbolOptions = new ArrayList<>();
  public RewardsDialog.SubmitListener listener;
  
  public interface SubmitListener {
    void onSubmit(int itemId,String symbol,String mode,String leverage);
  }
  
  public RewardsDialog(Context context, RewardsItem item, RewardsDialog.SubmitListener listener) {
    super(context);
    this.context = context;
    this.item = item;
    this.listener = listener;
    // Runs in the constructor, so every view and option list exists before the dialog is shown.
    initView();
  }
  
  private void initView() {
    this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.sheetBackground)));
    View contentView = LayoutInflater.from(this.context).inflate(ResourceIdsB.dialogRewards, null);
    this.setContentView(contentView);
    
    closeButton = findViewById(ResourceIds.closeButton);
    symbolView = findViewById(ResourceIds.symbolText);
    modeView = findViewById(ResourceIds.modeText);
    maxLeverageView = findViewById(ResourceIds.maxLeverageText);
    submitButton = findViewById(ResourceIds.submitButton);
    
    closeButton.setOnClickListener(v -> onCloseClicked(v));
    symbolView.setOnClickListener(v -> onSymbolClicked(v));
    
    // The mode list has exactly two entries with the default first, which matches the text
    // modeView starts with below.
    modeOptions.add(new ItemPickerSheet.Item(0, context.getResources().getString(ResourceIds2.modeDefault)));
    modeOptions.add(new ItemPickerSheet.Item(0, context.getResources().getString(ResourceIds2.modeAlternative)));
    
    String symbol=this.item.getBindSymbol();
    
    // "ALL" means every perpetual product MarketInfoCache shows in the market. Any other value is split on commas
    // without trimming, so "A, B" yields "A" and " B".
    if(symbol.equals("ALL")){
      // Each product adds its symbol, in the order the cache returns them.
      ArrayList<PerpetualProduct> tradingPairs = MarketInfoCache.getInstance().getMarketPerpetualProducts();
      List<String> symbols = new ArrayList<>();
      for (PerpetualProduct item : tradingPairs) {
        symbols.add(item.symbol);
      }
      
      for (String instrument : symbols)
      {
        symbolOptions.add(new ItemPickerSheet.Item(0, instrument));
      }
    }else {
      String[] symbolArray = symbol.split(",");
      
      for (String instrument : symbolArray) {
        symbolOptions.add(new ItemPickerSheet.Item(0, instrument));
      }
    }
    // The first symbol is preselected when any symbols were collected.
    if (!symbolOptions.isEmpty()) {
      // With no symbols collected, the view keeps whatever text the layout gives it, and submit
      // sends that text.
      symbolView.setText(symbolOptions.get(0).text);
    }
    
    modeView.setText(context.getResources().getString(ResourceIds2.modeDefault));
    modeView.setOnClickListener(v -> onModeClicked(v));
    
    // The leverage has no picker; submit passes item.getMaxLeverage() directly rather than reading
    // this view.
    maxLeverageView.setText(item.getMaxLeverage());
    submitButton.setOnClickListener(v -> onSubmitClicked(v));
  }
  
  private void onCloseClicked(View view) {
    dismiss();
  }
  
  private void onSymbolClicked(View view) {
    showSymbolPicker();
  }
  
  private void onModeClicked(View view) {
    showModePicker();
  }
  
  /**
   * Nothing here closes the dialog after submit; only the close button dismisses it in this class.
   */
  private void onSubmitClicked(View view){
    if(listener!=null){
      listener.onSubmit(item.getId(),symbolView.getText().toString(),modeView.getText().toString(),item.getMaxLeverage());
    }
  }
  
  private void showSymbolPicker() {
    // On the first tap the picker is created and given the options and callback through show(list,
    // callback); show() then runs on every tap, the first included.
    if (this.symbolPicker == null) {
      this.symbolPicker = new ItemPickerSheet(this.context, Gravity.CENTER);
      this.symbolPicker.setTitleText(ResourceIds2.selectSymbolTitle);
      this.symbolPicker.show(this.symbolOptions, (index, item) -> onSymbolSelected(index, item));
    }
    
    this.symbolPicker.show();
  }
  
  public final void onSymbolSelected(int index, ItemPickerSheet.Item item) {
    // Reads the text from symbolOptions by index, so the picker's index has to refer to this same
    // list.
    this.symbolView.setText(symbolOptions.get(index).text);
  }
  
  public final void showModePicker() {
    if (this.modePicker == null) {
      this.modePicker = new ItemPickerSheet(this.context, Gravity.CENTER);
      this.modePicker.setTitleText(ResourceIds2.selectModeTitle);
      this.modePicker.show(this.modeOptions, (index, item) -> onModeSelected(index, item));
    }
    this.modePicker.show();
  }
  
  public final void onModeSelected(int index, ItemPickerSheet.Item item) {
    // Like onSymbolSelected, this looks the text up by index in the list the picker was given.
    this.modeView.setText(this.modeOptions.get(index).text);
  }
  
}
