/*
 * Lets the user enter several price and size rows in a list and shows their combined average price
 * in one row, computed when the base form's submit action runs. rowCount drives the adapter's item
 * count and entries holds one OrderEntry per row, so the add and remove handlers change both
 * together; the panel starts with one row. Each row view writes its edits back into the entry at
 * its current layout position and refreshes the submit state, which is enabled when any entry has
 * a positive price and size. The list takes a fixed height once rows outgrow the space above the
 * submit button, and returns to wrapping when they fit.
 */
package app.trade.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexedCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.TradeEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import compat.ColorUtil;

/**
 * Collects several price and amount entries and shows their average price.
 */
public class MultiEntryPanel extends BaseTradeForm {

    public RecyclerView entryList;
    public View addButton;
    public ArrayList<OrderEntry> entries;
    public EntryAdapter entryAdapter;
    public int rowCount = 0;
    public TextView totalView;

    /**
     * expandedHeight and visibleLimit stay 0 until the first add click measures the layout.
     */
    public int expandedHeight;
    public int visibleLimit;

    public MultiEntryPanel(Context context, String symbol) {
        super(context, symbol);
        this.entries = new ArrayList<>();
        // rowCount and entries both start at one, so the list opens with a single empty row.
        rowCount++;
        this.entries.add(new OrderEntry());
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView unitView;
        public TradeEditText priceInput;
        public TradeEditText amountInput;
        public ImageView removeButton;

        public EntryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceIds.coin_name);
            unitView = itemView.findViewById(ResourceIds.settle_unit);
            priceInput = itemView.findViewById(ResourceIds.price_input);
            amountInput = itemView.findViewById(ResourceIds.size_input);
            removeButton = itemView.findViewById(ResourceIds.delete_button);
            priceInput.setFloatAvailable(true);
            amountInput.setFloatAvailable(true);
            // Every row takes its price and size limits from the symbol's product; in quote mode
            // the size input uses the quote limit with precision 0 and step 0.
            BaseProduct item = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
            if (item != null) {
                priceInput.configure(item.maxPrice, item.pricePrecision, item.priceTickSize);
                amountInput.configure(isQuoteMode ? item.maxQuoteOrderSize : item.maxBaseOrderSize,
                        isQuoteMode ? 0 : item.basePrecision,
                        isQuoteMode ? 0 : item.baseTickSize);
            }
        }

        public void bind(int position) {
            nameView.setText(baseUnit);
            unitView.setText(settleUnit);
            // Settle unit names longer than five characters get the smaller text size 11.
            if (settleUnit.length() > 5) {
                unitView.setTextSize(11);
            }
            // The fields show this row's stored entry, written without reporting a change, so a
            // reused row view neither loses nor hides what was typed.
            OrderEntry entry = entries.get(position);
            if (entry.price > 0) {
                priceInput.setValueTrimmed(entry.price, true);
            } else {
                priceInput.clearText(true);
            }
            if (entry.amount > 0) {
                amountInput.setValueTrimmed(entry.amount, true);
            } else {
                amountInput.clearText(true);
            }
            // The first row cannot be removed; its remove button is disabled and tinted with the
            // disabled icon color.
            removeButton.setEnabled(position > 0);
            if (position == 0) {
                removeButton.setColorFilter(ColorUtil.getColor(itemView.getContext(), ColorRes.disabled_icon_tint));
            } else {
                removeButton.clearColorFilter();
            }
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal reads getLayoutPosition at click time rather than the position
                    // passed to bind, since rows shift after inserts and removals.
                    rowCount--;
                    removeButton.setEnabled(rowCount > 1);
                    outerPanel().entryAdapter.notifyItemRemoved(getLayoutPosition());
                    outerPanel().entries.remove(getLayoutPosition());
                    shrinkListIfFits();
                    refreshSubmitState();
                }
            });

            priceInput.setValueChangeCallback(new IndexedCallback<Double>() {
                @Override
                public void onResult(Double value, int index) {
                    // The edit callbacks look up the entry by the holder's current layout position
                    // rather than the position captured at bind time.
                    outerPanel().entries.get(getLayoutPosition()).price = value;
                    refreshSubmitState();
                }
            });

            amountInput.setValueChangeCallback(new IndexedCallback<Double>() {
                @Override
                public void onResult(Double value, int index) {
                    outerPanel().entries.get(getLayoutPosition()).amount = value;
                    refreshSubmitState();
                }
            });
        }

        final MultiEntryPanel outerPanel() {
            return MultiEntryPanel.this;
        }
    }

    public class OrderEntry {
        public double price;
        public double amount;
    }

    public class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EntryViewHolder(LayoutInflater.from(context).inflate(LayoutIds.multi_entry_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    public final void expandListIfNeeded() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) entryList.getLayoutParams();
        // A negative height means the list still wraps its content, since WRAP_CONTENT is
        // negative, and a positive expandedHeight means the space has been measured.
        if (rowCount > this.visibleLimit && params.height < 0 && this.expandedHeight > 0) {
            params.height = this.expandedHeight;
            entryList.setLayoutParams(params);
        }
    }

    public final void shrinkListIfFits() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) entryList.getLayoutParams();
        // A positive height means a fixed height was set earlier; once the rows fit again the list
        // goes back to wrapping.
        if (rowCount <= this.visibleLimit && params.height > 0) {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            entryList.setLayoutParams(params);
        }
    }

    @Override
    public void updateLimits() {
        super.updateLimits();
    }

    @Override
    public void onSubmit() {

        double amount = 0;
        double total = 0;

        // Only entries with positive price and size count. In base mode total sums price times
        // size; in quote mode it sums size divided by price.
        for (OrderEntry entry : entries) {
            if (entry != null && entry.price > 0 && entry.amount > 0) {
                amount += entry.amount;
                if (isQuoteMode) {
                    total += entry.amount / entry.price;
                } else {
                    total += entry.price * entry.amount;
                }
            }
        }

        // With no complete entry the average row keeps its previous text, such as the initial
        // dashes.
        if (amount > 0) {
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            // Base mode gives the size-weighted mean: rows 100 x 2 and 200 x 1 give 400 / 3 =
            // 133.33. Quote mode gives the harmonic form: size 100 at price 50 and 100 at 100 give
            // 200 / (2 + 1) = 66.67.
            double price = isQuoteMode ? amount / total : total / amount;
            // The average is rounded to the symbol's price precision and its trailing zeros
            // removed before thousands separators are added.
            String text = NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatFixed(price, pricePrecision));
            totalView.setText(String.format("%s %s", StringUtils.addThousandsSeparators(text), baseUnit));
        }
    }

    @Override
    public void refreshSubmitState() {
        boolean submittable = false;
        for (OrderEntry entry : entries) {
            if (entry == null) continue;
            // The loop stops at the first complete entry; if every entry is incomplete, the last
            // check leaves submittable false.
            submittable = entry.price > 0 && entry.amount > 0;
            if (submittable) break;
        }

        submitButton.setEnabled(submittable);
        submitButton.setSelected(submittable);
    }

    @Override
    public int getLayoutRes() {
        return LayoutIds.multi_entry_panel;
    }

    @Override
    public CharSequence getTitle() {
        return context.getResources().getString(StringIds.average_price);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        entryList = root.findViewById(ResourceIds.entry_list);
        addButton = root.findViewById(ResourceIds.add_entry_button);
        this.entryAdapter = new EntryAdapter();
        entryList.setLayoutManager(new DravadexLinearLayoutManager(context));
        entryList.setAdapter(this.entryAdapter);

        List<Integer> rowIds = Arrays.asList(ResourceIds.cost_row, ResourceIds.leverage_row, ResourceIds.average_price_row);
        List<Integer> labels = Arrays.asList(StringIds.cost_label, StringIds.leverage_label, StringIds.average_price);
        // totalView is the value view of the average price row, which onSubmit writes.
        View valueRow = root.findViewById(ResourceIds.average_price_row);
        totalView = valueRow.findViewById(ResourceIds.row_value);
        // The cost and leverage rows are filled through the shared row setup but hidden right
        // after, along with the optional section.
        List<String> values = Arrays.asList(getCostLabel(), getAmountLabel(), "--");
        bindRows(rowIds, labels, values);
        root.findViewById(ResourceIds.cost_row).setVisibility(View.GONE);
        root.findViewById(ResourceIds.leverage_row).setVisibility(View.GONE);
        root.findViewById(ResourceIds.optional_section).setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowCount++;
                entryAdapter.notifyItemInserted(rowCount - 1);
                entries.add(new OrderEntry());
                // The first add measures the gap between the list top and the submit button, less
                // 70 dp, and counts how many 50 dp rows fit in it; a 570 dp gap leaves 500 dp, so
                // visibleLimit is about 10.
                if (expandedHeight <= 0) {
                    expandedHeight = submitButton.getTop() - entryList.getTop() - DisplayUtils.dpToPx(70);
                    visibleLimit = expandedHeight / DisplayUtils.dpToPx(50);
                }
                expandListIfNeeded();
            }
        });
    }

}
