/*
 * Lists address entries in a RecyclerView, one inflated item per entry. Each item shows a coin
 * icon, currency, network, address, an optional remark and a verified tag. bind fills the views
 * from one item and wires the edit action, so a tap opens AddAddressActivity in edit mode for that
 * item. The item list, replaced through setItems, is the only data the adapter reads.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.ui.setting.account.AddAddressActivity;

import app.config.DomainConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * Must not be null, because getItemCount calls size() on it without a check.
     */
    public List<AddressData.AddressItem> items;
    public Context context;

    public AddressAdapter(Context context, List<AddressData.AddressItem> items) {
        this.context = context;
        this.items = items;
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView currencyText, networkText, verifiedView, actionView;
        public TextView remarkText, addressText;
        public ImageView iconView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ResourceIds.currencyIcon);
            currencyText = itemView.findViewById(ResourceIds.currencyText);
            networkText = itemView.findViewById(ResourceIds.networkText);
            verifiedView = itemView.findViewById(ResourceIds.verifiedTag);
            actionView = itemView.findViewById(ResourceIds.editAction);

            remarkText = itemView.findViewById(ResourceIds.remarkText);
            addressText = itemView.findViewById(ResourceIds.addressText);
        }

        public void bind(AddressData.AddressItem originItem) {
            // The icon is loaded through DomainConfig, keyed by the currency string and using the
            // adapter's context.
            DomainConfig.loadCoinIcon(context, originItem.currency, iconView);
            currencyText.setText(originItem.currency);
            networkText.setText(originItem.network);
            // When verifyTag is true the tag is shown; when false it is GONE, so the row reserves
            // no space for it.
            verifiedView.setVisibility(originItem.verifyTag ? View.VISIBLE : View.GONE);

            remarkText.setText(originItem.remark);
            // A null or empty remark hides the remark view entirely. Holders are recycled, so both
            // branches must set visibility, or a previous row's hidden or shown state would carry
            // over.
            remarkText.setVisibility(TextUtils.isEmpty(originItem.remark) ? View.GONE : View.VISIBLE);
            addressText.setText(originItem.address);

            // The listener is set again on every bind, so a recycled view always edits the item it
            // currently shows.
            actionView.setOnClickListener(v -> openEditor(originItem, v));
        }

        public final void openEditor(AddressData.AddressItem item, View view) {

            // Both boolean flags are passed to startEdit as false, and the view argument is not
            // used.
            AddAddressActivity.startEdit(context, item, false, false);
        }
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(ResourceIdsB.addressItem, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setItems(List<AddressData.AddressItem> items) {
        this.items = items;
        // After the list is swapped, all rows are redrawn so none keeps data from the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
