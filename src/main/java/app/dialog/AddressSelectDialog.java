/*
 * Shows saved addresses in two swipeable tabs: deposit addresses at pager position 0 and
 * withdrawal addresses at position 1. Each tab is a RecyclerView created in code and fed by its
 * own AddressAdapter; the pager and the tab layout are wired together once views are bound. Both
 * tabs share one empty view, which is shown or hidden for whichever page is current whenever the
 * page changes or a list is replaced. Tapping an available row passes its item to the caller's
 * listener and closes the dialog. The add and edit actions open other screens and also close the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.ui.setting.account.WithdrawalAddressActivity;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import compat.ColorUtil;
import ui.pager.ViewPagerAdapter;

import dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectDialog extends BaseDialog {
  public TextView titleText;
  public TextView addButton;
  public SlidingScaleTabLayout tabLayout;
  public DravadexViewPager viewPager;
  /**
   * Parallel to pageTitles: index 0 is the deposit page and index 1 is the withdrawal page, and
   * that order fixes which list each pager position shows.
   */
  public List<View> pageViews = new ArrayList();
  public List<String> pageTitles = new ArrayList();
  public ViewPagerAdapter pagerAdapter;
  public RecyclerView withdrawRecycler;
  public RecyclerView depositRecycler;
  /**
   * Mirrors the pager's selected position, starting at 0 (deposit). Only onPageSelected changes
   * it, and the update methods read it to decide whether the shared empty view belongs to the list
   * they just replaced.
   */
  public int currentPage = 0;
  /**
   * A single view shared by both pages, so every visibility change must also set the matching
   * recycler to the opposite state.
   */
  public View emptyView;
  /**
   * Kept separately from the adapters' lists because updateEmptyState reads these fields, not the
   * adapters, when choosing the empty state.
   */
  public List<AddressData.AddressItem> withdrawAddresses;
  public List<AddressData.AddressItem> depositAddresses;
  public OnAddressSelectedListener listener;
  public AddressAdapter withdrawAdapter;
  public AddressAdapter depositAdapter;
  public Context context;

  public AddressSelectDialog(Context context, List<AddressData.AddressItem> withdrawAddresses, List<AddressData.AddressItem> depositAddresses, OnAddressSelectedListener listener) {
    super(context, 2);
    this.withdrawAddresses = withdrawAddresses;
    this.depositAddresses = depositAddresses;
    this.listener = listener;
    this.context = context;
  }

  private void initViews(View view) {
    this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.dialog_background)));
    this.titleText = view.findViewById(ResourceIds.tv_title);
    this.titleText.setText(this.context.getText(StringRes.address_select_title));
    this.addButton = view.findViewById(ResourceIds.tv_right);
    this.addButton.setVisibility(View.VISIBLE);
    this.emptyView = view.findViewById(ResourceIds.empty_view);
    this.addButton.setOnClickListener(this::onAddClicked);
    view.findViewById(ResourceIds.iv_close).setOnClickListener(this::onCloseClicked);
    this.tabLayout = view.findViewById(ResourceIds.tab_layout);
    this.viewPager = view.findViewById(ResourceIds.view_pager);
    // Only page selection matters here; scroll callbacks are left empty.
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      public void onPageSelected(int position) {
        AddressSelectDialog.this.currentPage = position;
        // Uses the stored list fields, so switching tabs shows the correct empty state even if
        // that tab's list was replaced while it was hidden.
        AddressSelectDialog.this.updateEmptyState(position);
      }

      public void onPageScrollStateChanged(int state) {
      }
    });
    // Created in code instead of taken from the layout; each one becomes a whole pager page
    // through pageViews.
    this.withdrawRecycler = new RecyclerView(this.context);
    this.depositRecycler = new RecyclerView(this.context);
    this.withdrawRecycler.setLayoutManager(new com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager(this.context));
    this.depositRecycler.setLayoutManager(new DravadexLinearLayoutManager(this.context));
    // The first argument turns on the per-row edit button, so edit appears only on the deposit
    // page, never on the withdrawal page.
    this.withdrawAdapter = new AddressAdapter(false, this.withdrawAddresses);
    this.depositAdapter = new AddressAdapter(true, this.depositAddresses);
    this.withdrawRecycler.setAdapter(this.withdrawAdapter);
    this.depositRecycler.setAdapter(this.depositAdapter);
    // Nested scrolling is turned off on both lists, so they do not pass scroll events up to an
    // enclosing scrolling parent.
    this.withdrawRecycler.setNestedScrollingEnabled(false);
    this.depositRecycler.setNestedScrollingEnabled(false);
    // Deposit is added before withdraw, making deposit position 0 and withdraw position 1;
    // currentPage checks and updateEmptyState depend on this order.
    this.pageViews.add(this.depositRecycler);
    this.pageViews.add(this.withdrawRecycler);
    this.pageTitles.add(this.context.getString(StringRes.tab_deposit_address));
    this.pageTitles.add(this.context.getString(StringRes.tab_withdraw_address));
    this.pagerAdapter = new ViewPagerAdapter(this.pageViews, this.pageTitles);
    this.viewPager.setAdapter(this.pagerAdapter);
    // Called after the pager has its adapter, so the tabs are built from pageTitles.
    this.tabLayout.setViewPager(this.viewPager);
    // Sets the initial empty state for page 0, because onPageSelected does not fire for the page
    // shown first.
    this.updateEmptyState(this.currentPage);
  }

  /**
   * Opens the address management screen whichever tab is showing, then closes this dialog.
   */
  private void onAddClicked(View view) {
    WithdrawalAddressActivity.start(this.context);
    this.dismiss();
  }

  private void onCloseClicked(View view) {
    this.dismiss();
  }

  /**
   * Needs bindView to have run first, because withdrawAdapter is created there, and a non-null
   * list, because size() is read directly. The empty view is touched only while the withdrawal
   * page (1) is showing; otherwise the next page change applies it from the stored field.
   */
  public void updateWithdrawAddresses(List<AddressData.AddressItem> addresses) {
    this.withdrawAddresses = addresses;
    this.withdrawAdapter.setItems(addresses);
    if (this.currentPage == 1) {
      if (addresses.size() > 0) {
        this.emptyView.setVisibility(View.GONE);
        this.withdrawRecycler.setVisibility(View.VISIBLE);
      } else {
        this.emptyView.setVisibility(View.VISIBLE);
        this.withdrawRecycler.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Counterpart of updateWithdrawAddresses for page 0, with the same preconditions: bindView has
   * run and the list is not null.
   */
  public void updateDepositAddresses(List<AddressData.AddressItem> addresses) {
    this.depositAddresses = addresses;
    this.depositAdapter.setItems(addresses);
    if (this.currentPage == 0) {
      if (addresses.size() > 0) {
        this.emptyView.setVisibility(View.GONE);
        this.depositRecycler.setVisibility(View.VISIBLE);
      } else {
        this.emptyView.setVisibility(View.VISIBLE);
        this.depositRecycler.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A null list counts as empty. Any page other than 0 is treated as the withdrawal page; for
   * example page 1 with a two-item list hides emptyView and shows withdrawRecycler.
   */
  public final void updateEmptyState(int page) {
    if (page == 0) {
      if (this.depositAddresses != null && !this.depositAddresses.isEmpty()) {
        this.emptyView.setVisibility(View.GONE);
        this.depositRecycler.setVisibility(View.VISIBLE);
      } else {
        this.emptyView.setVisibility(View.VISIBLE);
        this.depositRecycler.setVisibility(View.GONE);
      }
    } else if (this.withdrawAddresses != null && !this.withdrawAddresses.isEmpty()) {
      this.emptyView.setVisibility(View.GONE);
      this.withdrawRecycler.setVisibility(View.VISIBLE);
    } else {
      this.emptyView.setVisibility(View.VISIBLE);
      this.withdrawRecycler.setVisibility(View.GONE);
    }
  }

  @Override
  public int getLayoutId() {
    return LayoutRes.dialog_address_select;
  }

  @Override
  public void bindView(View view) {
    this.initViews(view);
  }

  /**
   * Receives the tapped item. It is called only for rows whose network is available, and the
   * dialog closes right after.
   */
  public interface OnAddressSelectedListener {
    void onAddressSelected(AddressData.AddressItem item);
  }

  /**
   * Inner class, so its holders can reach the dialog's context, listener and dismiss. showActions
   * decides whether rows may show the edit button.
   */
  public class AddressAdapter extends RecyclerView.Adapter<AddressSelectDialog.AddressViewHolder> {
    public List<AddressData.AddressItem> items;
    public boolean showActions;

    public AddressAdapter(boolean showActions, List<AddressData.AddressItem> items) {
      this.showActions = showActions;
      this.items = items;
    }

    @Override
    public AddressSelectDialog.AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_address_select, parent, false);
      return new AddressSelectDialog.AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressSelectDialog.AddressViewHolder holder, int position) {
      // The divider is drawn under every row except the last: with 3 items, positions 0 and 1 get
      // one and position 2 does not.
      holder.bindItem(this.items.get(position), position != this.items.size() - 1, this.showActions);
    }

    @Override
    public int getItemCount() {
      // Reads items directly, so the list given to the constructor or setItems must not be null.
      return this.items.size();
    }

    public void setItems(List<AddressData.AddressItem> items) {
      this.items = items;
      // Rebinds every row instead of computing a diff, since the whole list is replaced.
      this.notifyDataSetChanged();
    }
  }

  public class AddressViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView currencyText;
    public TextView networkText;
    public TextView tagText;
    public TextView remarkText;
    public TextView addressText;
    public View divider;
    public RelativeLayout container;
    public ImageView editButton;

    public AddressViewHolder(View itemView) {
      super(itemView);
      this.iconView = itemView.findViewById(ResourceIds.iv_coin_icon);
      this.currencyText = itemView.findViewById(ResourceIds.tv_currency);
      this.networkText = itemView.findViewById(ResourceIds.tv_network);
      this.tagText = itemView.findViewById(ResourceIds.tv_verify_tag);
      this.remarkText = itemView.findViewById(ResourceIds.tv_remark);
      this.addressText = itemView.findViewById(ResourceIds.tv_address);
      this.divider = itemView.findViewById(ResourceIds.divider);
      this.container = itemView.findViewById(ResourceIds.layout_item);
      this.editButton = itemView.findViewById(ResourceIds.iv_edit);
    }
    private void onItemClicked(AddressData.AddressItem item, View v) {
      // Taps on rows whose network is unavailable, or any tap when no listener was given, are
      // ignored and the dialog stays open.
      if (AddressSelectDialog.this.listener != null && !item.networkUnavailable) {
        AddressSelectDialog.this.listener.onAddressSelected(item);
        AddressSelectDialog.this.dismiss();
      }
    }
    public void bindItem(AddressData.AddressItem item, boolean showDivider, boolean showActions) {
      DomainConfig.loadCoinIcon(AddressSelectDialog.this.context, item.currency, this.iconView);
      this.currencyText.setText(item.currency);
      // Unavailable rows get a suffix on the network name and are greyed out by the colors set
      // below.
      this.networkText.setText(item.networkUnavailable ? item.network + " (Unavailable)" : item.network);
      int textColor = ColorUtil.getColor(AddressSelectDialog.this.context, item.networkUnavailable ? ColorRes.text_disabled : ColorRes.text_primary);
      this.networkText.setTextColor(textColor);
      this.remarkText.setTextColor(textColor);
      this.currencyText.setTextColor(textColor);
      // Both branches set every color and background, because recycled holders would otherwise
      // keep the styling of the last item they showed.
      if (item.networkUnavailable) {
        this.divider.setBackgroundColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.divider_disabled));
        this.container.setBackgroundColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.bg_secondary));
        this.networkText.setBackgroundResource(DrawableRes.bg_network_tag_unavailable);
        this.tagText.setTextColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.text_disabled));
        this.tagText.setBackgroundResource(DrawableRes.bg_network_tag_unavailable);
      } else {
        this.divider.setBackgroundColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.bg_secondary));
        this.container.setBackgroundColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.bg_primary));
        this.networkText.setBackgroundResource(DrawableRes.bg_network_tag);
        this.tagText.setTextColor(ColorUtil.getColor(AddressSelectDialog.this.context, ColorRes.text_accent));
        this.tagText.setBackgroundResource(DrawableRes.bg_verify_tag);
      }
      this.tagText.setVisibility(item.verifyTag ? View.VISIBLE : View.GONE);
      this.remarkText.setText(item.remark);
      // Hidden when the remark is null or empty, so no blank line is left in the row.
      this.remarkText.setVisibility(TextUtils.isEmpty(item.remark) ? View.GONE : View.VISIBLE);
      this.addressText.setText(item.address);
      this.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
      // Set again on each bind so a recycled holder acts on its current item, not the one it was
      // created for.
      this.container.setOnClickListener((v) -> this.onItemClicked(item, v));
      // Shown only when the adapter allows actions and the item has no binding; for example, a
      // deposit row with binding false shows the button, and any withdrawal row hides it.
      this.editButton.setVisibility(showActions && !item.binding ? View.VISIBLE : View.GONE);
      this.editButton.setOnClickListener((v) -> this.onEditClicked(item, v));
    }
    /**
     * Opens the address editor for this item, then closes the dialog so it does not remain behind
     * the editor.
     */
    public final void onEditClicked(AddressData.AddressItem item, View v) {
      com.dravadex.pro.ui.setting.account.AddAddressActivity.startEdit(AddressSelectDialog.this.context, item, true,
        true);
      AddressSelectDialog.this.dismiss();
    }
  }
}
