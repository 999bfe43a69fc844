/*
 * Shows the result of a withdrawal, described by a JSON extra, and below it the recent withdrawal
 * history for the same currency and chain. onCreate parses the extra. If parsing yields no data
 * but an error message is present, it turns the layout into a failure screen with a
 * contact-support link. Otherwise initViews fills in the amount, fee, address and converted value
 * and sets up the list, and loadHistory fetches rows into the adapter. The refresh gesture and
 * every onResume call loadHistory again, and loadHistory returns at once when there is no parsed
 * data.
 */
package com.dravadex.pro.ui.main.wallet.page.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.bean.wallet.WithdrawHistoryData;
import com.dravadex.pro.bean.wallet.WithdrawSuccessData;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import app.wallet.list.WithdrawHistoryAdapter;

import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.ui.AmountFormatter;

import ui2.ToastHelper;

import app.navigation.UrlRouter;

import app.callback.RequestCallback;

import app.config.DomainConfig;

import java.util.ArrayList;

public class WithDrawSuccessActivity extends BaseActivity {

    public ImageView successIcon;
    public ImageView coinIcon;
    public ImageView networkIcon;
    public TextView amountText;
    public TextView feeText;
    public TextView addressText;
    public TextView usdtAmountText;
    public ImageView copyAddressIcon;
    public TextView addToAddressBookText;
    public Button doneButton;
    public RecyclerView historyList;
    public SmartRefreshLayout refreshLayout;
    public View emptyView;

    public WithdrawSuccessData successData;
    /**
     * This is the backing list given to the adapter, and history results are passed to the adapter
     * through setItems.
     */
    public ArrayList<WithdrawHistoryData.RowItem> rows;
    public WithdrawHistoryAdapter adapter;
    public String dataJson;
    /**
     * When true, the address is already in the address book, so the add-to-address-book link is
     * hidden.
     */
    public boolean isBook = false;

    public LinearLayout detailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_withdraw_success);

        Intent intent = getIntent();
        dataJson = intent.getStringExtra("WithdrawSuccessData");
        successData = JsonUtils.fromJson(dataJson, WithdrawSuccessData.class);
        isBook = intent.getBooleanExtra("isBook", false);
        // An error message is used only when the JSON does not parse. If parsing succeeds,
        // startWithError behaves like start and the success screen is shown.
        if (successData == null) {
            String errMessage = intent.getStringExtra("errMessage");
            // If both the data and the message are missing, nothing is changed and the layout is
            // left as inflated.
            if (!StringUtils.isBlank(errMessage)) {
                ImageView ivResult = findViewById(ResourceIds.iv_result);
                ivResult.setImageResource(DrawableIds.ic_withdraw_failed);

                TextView tvTitle = findViewById(ResourceIds.tv_result_title);
                tvTitle.setText(StringIds.withdraw_failed);

                TextView tvError = findViewById(ResourceIds.tv_error);
                tvError.getPaint().setFakeBoldText(true);
                tvError.setText(errMessage);

                findViewById(ResourceIds.layout_info).setVisibility(View.GONE);
                findViewById(ResourceIds.layout_history_title).setVisibility(View.GONE);
                findViewById(ResourceIds.layout_history).setVisibility(View.GONE);

                Button btn = findViewById(ResourceIds.btn_done);
                btn.setOnClickListener(this::onErrorDoneClick);

                TextView contactSupportTip = findViewById(ResourceIds.tv_contact_support);
                contactSupportTip.setVisibility(View.VISIBLE);
                String contactSupportTipStr = getString(StringIds.contact_support_tip);
                String contactSupportStr = getString(StringIds.contact_support);
                // Underline the contact-support phrase inside the tip text
                SpannableString spannableString = new SpannableString(contactSupportTipStr);
                // The tip text must contain the phrase, or indexOf returns -1 and setSpan throws.
                // For example, a tip "Please contact support" with the phrase "contact support"
                // gives start 7 and end 22, so only the phrase is underlined.
                int startIndex = contactSupportTipStr.indexOf(contactSupportStr);
                int endIndex = startIndex + contactSupportStr.length();
                spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contactSupportTip.setText(spannableString);
                contactSupportTip.setOnClickListener(this::onErrorContactClick);
            }
            // Returning here skips initViews and loadHistory, so the fields they set stay null on
            // the failure screen.
            return;
        }

        initViews();
        loadHistory();
    }

    private void initViews() {
        CommonTopBar topBar = findViewById(ResourceIds.top_bar);
        // The top-bar right icon opens FundsTabActivity with 1 and finishes this screen, so going
        // back does not return here.
        topBar.getRightImageView().setOnClickListener(this::onTopBarRightClick);
        refreshLayout = findViewById(ResourceIds.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHistory();
            }
        });

        coinIcon = findViewById(ResourceIds.iv_coin);
        networkIcon = findViewById(ResourceIds.iv_network);
        amountText = findViewById(ResourceIds.tv_amount);
        feeText = findViewById(ResourceIds.tv_fee);
        addressText = findViewById(ResourceIds.tv_address);
        usdtAmountText = findViewById(ResourceIds.tv_usdt_amount);
        detailLayout = findViewById(ResourceIds.ll_detail);
        successIcon = findViewById(ResourceIds.iv_success);
        doneButton = findViewById(ResourceIds.btn_done);
        historyList = findViewById(ResourceIds.rv_history);
        copyAddressIcon = findViewById(ResourceIds.iv_copy_address);
        addToAddressBookText = findViewById(ResourceIds.tv_add_address_book);
        emptyView = findViewById(ResourceIds.empty_view);

        // isBook decides whether the add-to-address-book link is shown, and the link is only
        // visible when the address is not already in the book.
        addToAddressBookText.setVisibility(isBook ? View.GONE : View.VISIBLE);
        addToAddressBookText.setOnClickListener(this::onAddAddressClick);
        copyAddressIcon.setOnClickListener(this::onCopyAddressClick);

        // The currency icon is loaded into both the coin view and the network view.
        DomainConfig.loadCoinIcon(this, successData.getCurrency(), coinIcon);
        DomainConfig.loadCoinIcon(this, successData.getCurrency(), networkIcon);
        // The headline amount is the amount plus the fee, formatted plainly and then with trailing
        // zeros trimmed, while the fee line shows the fee alone. The USDT value is trimmed
        // directly without formatPlain.
        amountText.setText(NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatPlain(successData.getAmount() + successData.getFee())));
        feeText.setText(NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatPlain(successData.getFee())));
        addressText.setText(successData.getAddress());
        usdtAmountText.setText(NumberFormatUtils.trimTrailingZeros(successData.getConvertUsdtAmount()));

        rows = new ArrayList<>();
        // A one-column vertical grid lays rows out the same way a plain vertical list would.
        historyList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        // The adapter keeps the rows list from this point on, and later results reach it through
        // setItems.
        adapter = new WithdrawHistoryAdapter(this, rows, false);
        historyList.setAdapter(adapter);

        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onTopBarRightClick(View v) {
        FundsTabActivity.start(this, 1);
        finish();
    }

    private void onAddAddressClick(View v) {
        // Prefills the add-address form from the withdrawal. getChainName supplies the chain, the
        // remark starts empty and verifyTag starts false.
        AddressData.AddressItem item = new AddressData.AddressItem();
        item.ID = successData.getAddressID();
        item.currency = successData.getCurrency();
        item.chain = successData.getChainName();
        item.address = successData.getAddress();
        item.network = successData.getNetwork();
        item.remark = "";
        item.verifyTag = false;
        item.tag = successData.getTag();
        // The screen finishes after opening the editor, so backing out of the editor skips this
        // result page.
        AddAddressActivity.startEdit(this, item,true, true);
        finish();
    }

    private void onCopyAddressClick(View v) {
        AmountFormatter.copyText(this, successData.getAddress());
        ToastHelper.showInfo(getString(StringIds.copy_success));
    }

    private void onDoneClick(View v) {
        finish();
    }

    private void onErrorDoneClick(View v) {
        finish();
    }

    private void onErrorContactClick(View v) {
        UrlRouter.openHelp(this);
    }

    /**
     * The early return covers the failure screen, where no data was parsed and the list views were
     * never set up.
     */
    public final void loadHistory() {
        if (successData == null) {
            return;
        }
        // The request passes the withdrawal's currency and chain name, along with the fixed values
        // 1 and 5, two zero longs and an empty string.
        WithdrawManager.getInstance().getWithdrawHistory(1, 5, successData.getCurrency(), successData.getChainName(),
                0L, 0L, "", new RequestCallback<WithdrawHistoryData>() {
                    @Override
                    public void onSuccess(WithdrawHistoryData data) {
                        // The refresh indicator is stopped only when a pull-to-refresh is running,
                        // because this same method also runs from onCreate and onResume.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        // This guard stops a late response from touching list views that do not
                        // exist.
                        if (adapter == null) return;
                        adapter.setItems(data.getRows());
                        // The adapter is given the rows even when they are null or empty, and the
                        // empty view then takes the list's place.
                        if (data.getRows() == null || data.getRows().isEmpty()) {
                            historyList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            historyList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        // On failure the refresh indicator is stopped the same way, and the
                        // current list is left as it was.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
    }

    /**
     * The JSON string is passed as-is, and onCreate parses it into WithdrawSuccessData.
     */
    public static void start(Context context, String withdrawSuccessJson, boolean isBook) {
        Intent intent = new Intent(context, WithDrawSuccessActivity.class);
        intent.putExtra("WithdrawSuccessData", withdrawSuccessJson);
        intent.putExtra("isBook", isBook);
        context.startActivity(intent);
    }

    /**
     * This adds errMessage to the same extras. The failure screen appears only if the JSON does
     * not parse and the message is not blank.
     */
    public static void startWithError(Context context, String withdrawSuccessJson, boolean isBook, String errMessage) {
        Intent intent = new Intent(context, WithDrawSuccessActivity.class);
        intent.putExtra("WithdrawSuccessData", withdrawSuccessJson);
        intent.putExtra("isBook", isBook);
        intent.putExtra("errMessage", errMessage);
        context.startActivity(intent);
    }

    /**
     * The history is reloaded every time the activity comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }
}
