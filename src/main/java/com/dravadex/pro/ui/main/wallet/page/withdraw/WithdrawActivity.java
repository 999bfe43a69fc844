/*
 * Runs a two-step withdrawal: an input page where the user picks a currency and network, types or
 * scans an address, tag and amount, and a confirm page reached after local checks and a server
 * address check. Loading a currency's chain settings fills chainOptions and chainSettingItems in
 * one shared order, so one index selects both; choosing a chain loads limits and recomputes fee
 * and net amount, which every later request sends. Confirming runs a server pre-check, then
 * withdraws at once on the tag-verify path or after passkey or email code verification. Static
 * accessors let anonymous callbacks reach fields and methods.
 */
package com.dravadex.pro.ui.main.wallet.page.withdraw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import com.google.android.material.textfield.TextInputEditText;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.chain.TChainSettingItem;
import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.bean.fund.WithdrawWalletModel;
import com.dravadex.pro.bean.setting.WithdrawalSetEntity;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.passkey.model.PasskeyAuthModel;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.setting.passkey.PasskeyAuth;
import com.dravadex.pro.view.VerificationDialog;
import com.dravadex.pro.view.base.CommonTopBar;

import app.analytics.BrazeEventLogger;
import resources.AnimRes;
import app.callback.RequestCallback;
import watcher.AmountTextWatcher;
import app.callback.DialogAction;
import app.config.DomainConfig;
import app.dialog.AddressSelectDialog;
import app.dialog.TextShareDialog;
import app.dialogs.OptionPickerSheet;
import app.firebase.FirebaseManager;
import app.market.MarketListManager;
import app.permission.PermissionRequest;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.ui.AmountFormatter;
import app.ui.DialogUtils;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import logging.Logger;

import passkey.PasskeyService;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw page: choose currency and network, enter address and amount, then confirm and verify.
 */
public class WithdrawActivity extends BaseActivity implements AddressSelectDialog.OnAddressSelectedListener, PasskeyDialog.PasskeyListener {

    public RelativeLayout chainLayout;
    public RelativeLayout currencyLayout;
    public ImageView coinIcon;
    public TextView currencyText;
    public ImageView chainIcon;
    public ImageView tokenIcon;
    public EditText amountInput;
    public TextView maxText;
    // receipt address selector
    public ImageView addressPickIcon;
    /**
     * submitButton validates the input page and leads to the confirm page; confirmButton, wired in
     * showConfirmPage, starts the server pre-check.
     */
    public Button submitButton;
    public TextView feeText;
    public TextView dailyLimitText;
    public TextView monthlyLimitText;
    public ImageView baseIcon;
    public TextView receiveText;
    public TextView linkText;
    public TextInputEditText addressInput;
    public LinearLayout tagLayout;
    public RelativeLayout tagContainer;
    public EditText tagInput;
    public TextView availableText;
    public ImageView scanIcon;
    public ImageView cryptoIcon;
    /**
     * Visible only while the selected chain has chainEnable false.
     */
    public RelativeLayout disabledNotice;
    public ImageView quoteIcon;
    public LinearLayout contractLayout;
    public TextView contractText;
    public ImageView contractIcon;
    public TextView contractLabel;
    public LinearLayout tagAreaLayout;
    public ImageView helpIcon;
    public LinearLayout bottomLayout;
    public ImageView tagHelpIcon;
    /**
     * The two pages are scroll views swapped by visibility, and confirmShown records which one is
     * showing.
     */
    public ScrollView inputPage;
    public ScrollView confirmPage;
    public ImageView fiatIcon;
    public ImageView qrScanIcon;
    public TextView amountText;
    public TextView feeValueText;
    public TextView confirmAddressText;
    /**
     * Currency code from the launch intent or the currency picker; it drives the chain settings
     * request, balance lookups, icons and the address list queries.
     */
    public String currency;
    public TextView chainDisplayText;
    public TextView chainNameText;
    public Button confirmButton;
    public TextView confirmNetworkText;
    public TextView titleText;
    public TextView fiatValueText;
    /**
     * Picker rows built from chainSettingItems in the same order; each row's detail is matched as
     * a regex against the whole address, and its title becomes chainName when selected.
     */
    public ArrayList<OptionPickerSheet.OptionItem> chainOptions = new ArrayList<>();
    // Use the current withdrawal network
    public TChainSettingItem selectedChain;
    /**
     * Chain settings for the current currency from the last successful load; null before it or
     * when the response has no entry keyed by the currency.
     */
    public ArrayList<TChainSettingItem> chainSettingItems;
    public String chainName;
    /**
     * Amount text with commas turned into dots, set by the amount watcher; anything unparseable
     * counts as 0.
     */
    public String amount;
    // the user inputs the amount to deduct the handling fee
    public double netAmount;
    // The input amount field formats the listener
    public AmountTextWatcher amountWatcher;
    /**
     * Balance formatted to the chain's decimals; the Max button copies it into the amount field.
     */
    public String availableBalance = "0";
    /**
     * Unformatted balance set when chain settings load; onSubmitClick rejects amounts above it.
     */
    public double availableAmount = 0;
    public WithdrawWalletModel walletModel;
    /**
     * Fee text formatted to the chain's decimals by refreshFeeAndReceive and sent unchanged with
     * the pre-check, email code and withdraw requests.
     */
    public String fee;
    public OptionPickerSheet chainDialog;
    /**
     * Both lists are refilled by getAddressList requests on every resume and re-marked for
     * disabled networks; onAddressPickClick does nothing until both are non-null.
     */
    public List<AddressData.AddressItem> addressList;
    public List<AddressData.AddressItem> recentAddressList;
    /**
     * Built on the first pick and reused; later loads push fresh lists into it if it exists.
     */
    public AddressSelectDialog addressDialog;
    //switching tag function
    public boolean tagVerifyEnabled = false;
    /**
     * True when any chain of the current currency is disabled; reset before each chain settings
     * load and handed to the chain picker only when the picker is first built.
     */
    public boolean hasDisabledChain = false;
    /**
     * Lets the back key and the top bar's left arrow return to the input page, keeping the entered
     * values, instead of finishing.
     */
    public boolean confirmShown = false;
    /**
     * Reassigned each time showVerifyDialog builds a new code dialog.
     */
    public VerificationDialog verificationDialog;
    /**
     * Saved address matching the entered address, chain and tag at submit time, or null. Its ID,
     * or -1 when null, goes with the pre-check and withdraw requests, and its presence decides
     * whether the code dialog shows the tag toggle.
     */
    public AddressData.AddressItem selectedAddress;
    /**
     * Last address chosen in the address dialog; validateAddress reads it to fill the form when it
     * is not heading to the confirm page.
     */
    public AddressData.AddressItem pickedAddress;

    /**
     * Registered at construction, because the activity result API needs registration before the
     * activity starts. A null result is only logged, whether it comes from cancelling or from a
     * missing camera permission; non-empty text replaces the address field and is then used to
     * guess the chain.
     */
    public ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent == null) {
                getScanLogger(WithdrawActivity.this).debug("scan cancelled");
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                getPermissionLogger(WithdrawActivity.this).debug("scan missing permission");
            }
        } else {
            String contents = result.getContents();
            getResultLogger(WithdrawActivity.this).debug("scan result: %s", contents);
            if (!TextUtils.isEmpty(contents)) {
                getAddressInput(WithdrawActivity.this).setText(contents);
                autoSelectChainOf(WithdrawActivity.this);
            }
        }
    });

    /**
     * onCreate reads the currency extra back and loads that currency's chain settings.
     */
    public static void start(Context context, String currency) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("currency", currency);
        context.startActivity(intent);
    }

    /**
     * The three logger accessors return the same activity logger. These static getters, setters
     * and forwarders only read, assign or delegate, so anonymous callbacks can reach the
     * activity's members through them.
     */
    public static Logger getScanLogger(WithdrawActivity activity) {
        return activity.getLogger();
    }

    public static Logger getPermissionLogger(WithdrawActivity activity) {
        return activity.getLogger();
    }

    public static Logger getResultLogger(WithdrawActivity activity) {
        return activity.getLogger();
    }

    public static ActivityResultLauncher<ScanOptions> getScanLauncher(WithdrawActivity activity) {
        return activity.scanLauncher;
    }

    public static TextView getChainDisplayText(WithdrawActivity activity) {
        return activity.chainDisplayText;
    }

    public static TextView getDailyLimitText(WithdrawActivity activity) {
        return activity.dailyLimitText;
    }

    public static TextView getMonthlyLimitText(WithdrawActivity activity) {
        return activity.monthlyLimitText;
    }

    public static LinearLayout getTagLayout(WithdrawActivity activity) {
        return activity.tagLayout;
    }

    public static EditText getTagInput(WithdrawActivity activity) {
        return activity.tagInput;
    }

    public static RelativeLayout getTagContainer(WithdrawActivity activity) {
        return activity.tagContainer;
    }

    public static TextView getAvailableText(WithdrawActivity activity) {
        return activity.availableText;
    }

    public static AddressData.AddressItem getPickedAddress(WithdrawActivity activity) {
        return activity.pickedAddress;
    }

    public static String getCurrency(WithdrawActivity activity) {
        return activity.currency;
    }

    public static OptionPickerSheet getChainDialog(WithdrawActivity activity) {
        return activity.chainDialog;
    }

    public static ArrayList<OptionPickerSheet.OptionItem> getChainOptions(WithdrawActivity activity) {
        return activity.chainOptions;
    }

    public static ArrayList<TChainSettingItem> getChainSettingItems(WithdrawActivity activity) {
        return activity.chainSettingItems;
    }

    public static String getAvailableBalance(WithdrawActivity activity) {
        return activity.availableBalance;
    }

    public static List<AddressData.AddressItem> getAddressListOf(WithdrawActivity activity) {
        return activity.addressList;
    }

    public static List<AddressData.AddressItem> getRecentAddressList(WithdrawActivity activity) {
        return activity.recentAddressList;
    }

    public static AddressData.AddressItem getSelectedAddress(WithdrawActivity activity) {
        return activity.selectedAddress;
    }

    public static TextView getChainNameText(WithdrawActivity activity) {
        return activity.chainNameText;
    }

    public static TextInputEditText getAddressInput(WithdrawActivity activity) {
        return activity.addressInput;
    }

    public static void setHasDisabledChain(WithdrawActivity activity, boolean hasDisabledChain) {
        activity.hasDisabledChain = hasDisabledChain;
    }

    public static void setChainSettingItems(WithdrawActivity activity, ArrayList<TChainSettingItem> chainSettingItems) {
        activity.chainSettingItems = chainSettingItems;
    }

    public static void setAvailableBalance(WithdrawActivity activity, String availableBalance) {
        activity.availableBalance = availableBalance;
    }

    public static void setAmount(WithdrawActivity activity, String amount) {
        activity.amount = amount;
    }

    public static void setWalletModel(WithdrawActivity activity, WithdrawWalletModel walletModel) {
        activity.walletModel = walletModel;
    }

    public static void setTagVerifyEnabled(WithdrawActivity activity, boolean tagVerifyEnabled) {
        activity.tagVerifyEnabled = tagVerifyEnabled;
    }

    public static void setAddressList(WithdrawActivity activity, List<AddressData.AddressItem> addressList) {
        activity.addressList = addressList;
    }

    public static void setRecentAddressList(WithdrawActivity activity, List<AddressData.AddressItem> recentAddressList) {
        activity.recentAddressList = recentAddressList;
    }

    public static AddressSelectDialog getAddressDialog(WithdrawActivity activity) {
        return activity.addressDialog;
    }

    public static void selectChainFor(WithdrawActivity activity, int index, boolean select) {
        activity.selectChain(index, select);
    }

    public static void loadWalletLimitsOf(WithdrawActivity activity) {
        activity.loadWalletLimits();
    }

    public static void refreshFeeAndReceiveOf(WithdrawActivity activity) {
        activity.refreshFeeAndReceive();
    }

    public static void verifyPasskeyOf(WithdrawActivity activity, String email) {
        activity.verifyPasskey(email);
    }

    public static void requestVerificationCodeOf(WithdrawActivity activity, DialogAction dialogAction) {
        activity.requestVerificationCode(dialogAction);
    }

    public static void autoSelectChainOf(WithdrawActivity activity) {
        activity.autoSelectChain();
    }

    public static void markUnavailableAddressesOf(WithdrawActivity activity, List<AddressData.AddressItem> addresses) {
        activity.markUnavailableAddresses(addresses);
    }

    public static void showConfirmPageOf(WithdrawActivity activity, boolean tagVerify) {
        activity.showConfirmPage(tagVerify);
    }

    public static void showVerifyDialogOf(WithdrawActivity activity) {
        activity.showVerifyDialog();
    }

    /**
     * Used to show a chain's full contract address, since the page itself shows only the part
     * after the last slash.
     */
    private void showMessageDialog(String message) {
        new TextShareDialog(this, message).show();
    }

    /**
     * Must run after setContentView and before resetForCurrency, which writes into these views and
     * needs amountWatcher for the amount field.
     */
    private void bindViews() {
        CommonTopBar topBar = findViewById(ResourceIds.top_bar);
        topBar.getLeftImageView().setOnClickListener(v -> onBackArrowClick(v));
        topBar.getRightImageView().setOnClickListener(v -> onTopRightClick(v));
        chainLayout = findViewById(ResourceIds.rl_chain_choose);
        chainNameText = findViewById(ResourceIds.tv_chian_name);
        chainDisplayText = findViewById(ResourceIds.tv_chian_display);
        currencyLayout = findViewById(ResourceIds.rl_wallet_choose);
        coinIcon = findViewById(ResourceIds.iv_logo);
        currencyText = findViewById(ResourceIds.tv_wallet_name);
        chainIcon = findViewById(ResourceIds.iv_network_flag);
        tokenIcon = findViewById(ResourceIds.iv_token_icon);
        amountInput = findViewById(ResourceIds.et_input);
        maxText = findViewById(ResourceIds.tv_max);
        // receipt address selector
        addressPickIcon = findViewById(ResourceIds.iv_address_picker);
        submitButton = findViewById(ResourceIds.btn_confirm_withdraw);
        baseIcon = findViewById(ResourceIds.iv_withdraw_icon);
        feeText = findViewById(ResourceIds.tv_withdraw_fee);
        receiveText = findViewById(ResourceIds.tv_withdraw_receive);
        dailyLimitText = findViewById(ResourceIds.tv_daily_limit);
        monthlyLimitText = findViewById(ResourceIds.tv_monthly_limit);
        linkText = findViewById(ResourceIds.tv_transfer_guide_title);
        addressInput = findViewById(ResourceIds.et_withdraw_address);
        tagLayout = findViewById(ResourceIds.ll_tag_input_layout);
        tagContainer = findViewById(ResourceIds.rl_tag_container);
        tagInput = findViewById(ResourceIds.et_tag_input);
        availableText = findViewById(ResourceIds.tv_available);
        scanIcon = findViewById(ResourceIds.iv_transfer_scan);
        disabledNotice = findViewById(ResourceIds.ll_address_error_hint);
        quoteIcon = findViewById(ResourceIds.iv_fari_logo);
        contractLayout = findViewById(ResourceIds.ll_contract_layout);
        contractText = findViewById(ResourceIds.tv_contract);
        contractIcon = findViewById(ResourceIds.iv_contract_copy);
        contractLabel = findViewById(ResourceIds.tv_contract_label);
        tagAreaLayout = findViewById(ResourceIds.ll_tag_area_layout);
        helpIcon = findViewById(ResourceIds.iv_help_icon);
        bottomLayout = findViewById(ResourceIds.ll_bottom_layout);
        tagHelpIcon = findViewById(ResourceIds.iv_tag_help_icon);
        inputPage = findViewById(ResourceIds.scrollView1);
        confirmPage = findViewById(ResourceIds.scrollView2);
        fiatIcon = findViewById(ResourceIds.iv_fiat_icon);
        qrScanIcon = findViewById(ResourceIds.iv_qr_scan);
        cryptoIcon = findViewById(ResourceIds.iv_crypto_icon);
        amountText = findViewById(ResourceIds.tv_confirm_amount);
        feeValueText = findViewById(ResourceIds.tv_confirm_fee_value);
        confirmAddressText = findViewById(ResourceIds.tv_confirm_address);
        confirmButton = findViewById(ResourceIds.btn_confirm);
        confirmNetworkText = findViewById(ResourceIds.tv_confirm_network);
        titleText = findViewById(ResourceIds.tv_withdraw_title);
        fiatValueText = findViewById(ResourceIds.tv_confirm_fiat_value);
        helpIcon.setOnClickListener(v -> onHelpClick(v));
        tagHelpIcon.setOnClickListener(v -> onTagHelpClick(v));
        tagAreaLayout.setOnClickListener(v -> onTagAreaClick(v));
        // Losing focus on the address field is what triggers chain guessing, which is why most
        // click handlers clear its focus before acting.
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // auto-select the chain based on address format
                if (!hasFocus) {
                    autoSelectChainOf(WithdrawActivity.this);
                }
            }
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getAddressInput(WithdrawActivity.this).getLineCount();
            }
        });
        addressInput.setText("");
        // guide page setting underline
        linkText.setPaintFlags(linkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        chainLayout.setOnClickListener(v -> onChainChooseClick(v));
        currencyLayout.setOnClickListener(v -> onCurrencyChooseClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        // add filter
        amountWatcher = new AmountTextWatcher(amountInput) {
            @Override
            public void afterTextChanged(Editable editable) {
                // Commas become dots so a decimal comma still parses; each edit recomputes fee and
                // net amount.
                String strValue = StringUtils.replaceCommaWithDot(editable.toString());
                WithdrawActivity.setAmount(WithdrawActivity.this, strValue);
                refreshFeeAndReceiveOf(WithdrawActivity.this);
            }
        };
        amountInput.addTextChangedListener(amountWatcher);
        // click for pop-ups to choose receiving addresses
        addressPickIcon.setOnClickListener(v -> onAddressPickClick(v));
        maxText.setOnClickListener(v -> onMaxClick(v));
        scanIcon.setOnClickListener(v -> onScanPermissionClick(v));
    }

    /**
     * Same logic as onBackPressed: from the confirm page it goes back to the input page, otherwise
     * it finishes.
     */
    private void onBackArrowClick(View v) {
        if (confirmShown) {
            inputPage.setVisibility(View.VISIBLE);
            confirmPage.setVisibility(View.GONE);
            confirmShown = false;
        } else {
            finish();
        }
    }

    private void onTopRightClick(View v) {
        addressInput.clearFocus();
        FundsTabActivity.start(this, 1);
        PointReporter.getInstance().trackButtonClick("withdraw_history", "withdraw");
    }

    private void onHelpClick(View v) {
        addressInput.clearFocus();
        DialogUtils.showTitledDialog(this, getString(ResourceIds2.withdraw_network_guide_title),
                getString(ResourceIds2.withdraw_network_guide))
                .show();
    }

    private void onTagHelpClick(View v) {
        addressInput.clearFocus();
        DialogUtils.showTitledDialog(this, getString(ResourceIds2.withdraw_tag_hint), getString(ResourceIds2.withdraw_memo_guide))
                .show();
        PointReporter.getInstance().trackButtonClick("withdraw_tag_tips", "withdraw");
    }

    private void onTagAreaClick(View v) {
        addressInput.clearFocus();
        amountInput.clearFocus();
    }

    private void onChainChooseClick(View v) {
        addressInput.clearFocus();
        showChainDialog(chainOptions);
        PointReporter.getInstance().trackButtonClick("withdraw_chain_choose", "withdraw");
    }

    private void onCurrencyChooseClick(View v) {
        addressInput.clearFocus();
        // Select the currency page
        SearchCoinActivity.startForResult(this, 3);
        PointReporter.getInstance().trackButtonClick("withdraw_currency_choose", "withdraw");
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty address, no chain, address
     * format, tag format, empty chain or currency name, amount against the balance, the chain's
     * min and max, then a net amount above 0. Example: with ratio 0 and fixedFee 10.5, an amount
     * of 10 within the chain limits gives net -0.5 and is rejected by the last check.
     */
    private void onSubmitClick(View v) {
        PointReporter.getInstance().trackButtonClick("withdraw_action", "withdraw");
        addressInput.clearFocus();
        // An unparseable amount becomes 0 and fails the amount check below.
        double amt = NumberFormatUtils.parseDoubleOrDefault(StringUtils.replaceCommaWithDot(
                amountInput.getText().toString()),
                0.0d);
        if (TextUtils.isEmpty(addressInput.getText())) {
            DravadexSnackbar.showErrorResId(ResourceIds2.please_enter_address);
            return;
        }
        if (selectedChain == null) {
            DravadexSnackbar.showErrorResId(ResourceIds2.please_select_network);
            return;
        }
        if (!checkAddressFormat()) {
            return;
        }
        // Runs only for chains with a tag policy and a non-blank tag, so an empty tag is not
        // rejected here.
        if ((selectedChain.tagPolicy != 0) && !StringUtils.isBlank(tagInput.getText().toString()) && !Pattern.matches(selectedChain.tagRegex, tagInput.getText().toString())) {
            DravadexSnackbar.showErrorResId(ResourceIds2.tag_memo_lower);
            return;
        }
        if ((chainName.isEmpty()) || (currency.isEmpty())) {
            DravadexSnackbar.showErrorResId(ResourceIds2.wallet_withdraw_select);
        } else if ((amt <= 0.0f) || (amt > availableAmount)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.wallet_amount_error);
        } else if ((amt < selectedChain.withdrawMinAmount) || (amt > selectedChain.withdrawMaxAmount)) {
            String msg = String.format(getString(ResourceIds2.wallet_withdraw_min), NumberFormatUtils.formatPlainTrimmed(selectedChain.withdrawMinAmount),
                    NumberFormatUtils.formatPlainTrimmed(selectedChain.withdrawMaxAmount));
            DravadexSnackbar.showError(msg);
        } else if (netAmount <= 0.0f) {
            DravadexSnackbar.showErrorResId(ResourceIds2.withdraw_fee_error);
        } else {
            // The address book is searched for the first entry that isMatchingAddress accepts. A
            // hit with verifyTag set while tagVerifyEnabled is on goes straight to the confirm
            // page in tag-verify mode; every other case checks the address on the server, which
            // opens the confirm page on success.
            selectedAddress = null;
            if ((addressList != null) && (!addressList.isEmpty())) {
                for (AddressData.AddressItem item : addressList) {
                    if (isMatchingAddress(item)) {
                        selectedAddress = item;
                        break;
                    }
                }
                if ((selectedAddress != null) && selectedAddress.verifyTag && tagVerifyEnabled) {
                    showConfirmPage(true);
                    return;
                }
            }
            validateAddress(selectedChain.chainName, addressInput.getText().toString(), tagInput.getText().toString(), true);
        }
    }

    /**
     * Copies the entered address to the clipboard and confirms with a snackbar; showConfirmPage
     * wires it to the confirm page's icon.
     */
    public final void onQrScanClick(View v) {
        AmountFormatter.copyText(this, addressInput.getText().toString());
        DravadexSnackbar.showInfo(getString(ResourceIds2.copied_to_clipboard));
    }

    /**
     * Shows the full contract address, which selectChain captures for this listener.
     */
    public final void onContractClick(String contractAddress, View v) {
        showMessageDialog(contractAddress);
    }

    /**
     * Builds the dialog once and refreshes its lists afterwards; the user's choice comes back
     * through onAddressSelected.
     */
    public final void onAddressPickClick(View v) {
        addressInput.clearFocus();
        if (addressList == null || recentAddressList == null) {
            return;
        }
        if (addressDialog == null) {
            addressDialog = new AddressSelectDialog(this, addressList, recentAddressList, this);
        } else {
            addressDialog.updateWithdrawAddresses(addressList);
            addressDialog.updateDepositAddresses(recentAddressList);
        }
        addressDialog.show();
    }

    /**
     * The camera permission is requested on each tap; CameraPermissionListener launches the
     * scanner only when it is granted.
     */
    public final void onScanPermissionClick(View v) {
        addressInput.clearFocus();
        PermissionRequest.create(this)
                .add(Manifest.permission.CAMERA)
                .request(new CameraPermissionListener(this));
    }

    /**
     * Setting the text fires the amount watcher, so fee and net amount follow the full balance.
     */
    public final void onMaxClick(View v) {
        addressInput.clearFocus();
        amountInput.setText(availableBalance);
    }

    public final void onConfirmClick(boolean tagVerify, View v) {
        submitWithdraw(tagVerify);
    }

    /**
     * Views must be bound and currency read before resetForCurrency, which writes into the views
     * and requests that currency's chain settings; the withdrawal settings load in parallel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_withdraw);
        currency = getIntent().getStringExtra("currency");
        bindViews();
        resetForCurrency(currency);
        loadWithdrawalSettings();
    }

    /**
     * Address lists reload on every resume, including the first, filtered by the selected chain's
     * name at that moment or an empty string when none is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAddressBook();
        loadRecentAddresses();
    }

    /**
     * Rebuilds the passkey assertion into the request shape: the challenge, the credential id and
     * type, and the inner response object as responseData. A credential that is not a public key
     * credential only shows an error and nothing is sent.
     */
    @Override
    public void onVerified(GetCredentialResponse credentialData, String challenge) {
        if (credentialData.getCredential() instanceof PublicKeyCredential) {
            String authJson = ((PublicKeyCredential) credentialData.getCredential()).getAuthenticationResponseJson();
            JSONObject apiJson = new JSONObject();
            try {
                JSONObject raw = new JSONObject(authJson);
                JSONObject response = raw.optJSONObject("response");
                apiJson.put("challenge", challenge);
                // optString gives an empty string when id or type is missing.
                apiJson.put("id", raw.optString("id"));
                apiJson.put("type", raw.optString("type"));
                apiJson.put("responseData", response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passkey path: no dialog to dismiss, empty codes and tag-verify off.
            doWithdraw(true, apiJson, null, "", "", false);
        } else {
            ToastHelper.showErrorResId(ResourceIds2.wallet_withdraw_select);
        }
    }

    /**
     * A null exception is ignored; otherwise its description is toasted and no fallback dialog
     * opens.
     */
    @Override
    public void onError(GetCredentialException e) {
        if (e != null) {
            ToastHelper.showError(PasskeyAuth.describeError(e));
        }
    }

    /**
     * Cancelling the passkey sheet falls back to the email code dialog.
     */
    @Override
    public void onCancel() {
        showVerifyDialog();
    }

    /**
     * Selects the first chain whose network equals the address's network, then checks the address
     * on the server without opening the confirm page. With no matching network the previous chain
     * stays and the check runs against it; with no chain at all nothing is checked.
     */
    @Override
    public void onAddressSelected(AddressData.AddressItem addressItem) {
        if (addressItem != null) {
            pickedAddress = addressItem;
            // select the network
            for (int j = 0; chainSettingItems != null && j < chainSettingItems.size(); j++) {
                if (chainSettingItems.get(j).network.equals(addressItem.network)) {
                    selectChain(j, true);
                    break;
                }
            }
            if (selectedChain != null) {
                validateAddress(selectedChain.chainName, addressItem.address, addressItem.tag, false);
            }
        }
    }

    /**
     * The page resets only for an OK result carrying this request code and a non-empty currency
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            //return from the currency selection page
            if (requestCode == 268435729) {
                if (intent != null) {
                    currency = intent.getStringExtra("currency");
                    if (!TextUtils.isEmpty(currency)) {
                        resetForCurrency(currency);
                    }
                }
            }
        }
    }

    /**
     * Clears the form and starts the chain settings request, whose callback dismisses the loading
     * dialog. currencyText shows the field currency rather than the parameter, so callers pass the
     * field.
     */
    private void resetForCurrency(String currencyName) {
        showLoadingDialog();
        currencyText.setText(currency);
        DomainConfig.loadCoinIcon(this, currencyName, coinIcon);
        DomainConfig.loadCoinIcon(this, currencyName, chainIcon);
        DomainConfig.loadCoinIcon(this, currencyName, tokenIcon);
        amountInput.setText("");
        addressInput.setText("");
        tagInput.setText("");
        DomainConfig.loadCoinIcon(this, currencyName, baseIcon);
        DomainConfig.loadCoinIcon(this, currencyName, quoteIcon);
        loadChainSettings(currency);
        refreshFeeAndReceive();
    }

    private void loadChainSettings(String currencyName) {
        // chainOptions is emptied now and again in the callback, so the picker shows no rows of
        // the old currency while the request is pending.
        chainOptions.clear();
        hasDisabledChain = false;
        UserProfileManager.getInstance().getChainSettings(currencyName, "Withdraw", new RequestCallback<TChainSettingResp>() {
            // On success the network labels reset, chainSettingItems takes the entry keyed by the
            // current currency, the balance is formatted with the first chain's decimals, one
            // option is added per chain, saved addresses are re-marked, and the selection is
            // cleared. The first enabled index goes only to an existing picker's highlight.
            // Example: chains disabled A, enabled B, enabled C give index 1; with none enabled the
            // highlight is -1.
            @Override
            public void onSuccess(TChainSettingResp data) {
                getChainNameText(WithdrawActivity.this).setText(getText(ResourceIds2.please_select));
                getChainDisplayText(WithdrawActivity.this).setText("");
                getChainOptions(WithdrawActivity.this).clear();
                dismissLoadingDialog();
                if (data != null && data.chainSettings != null) {
                    WithdrawActivity withdrawActivity = WithdrawActivity.this;
                    HashMap<String, ArrayList<TChainSettingItem>> chainSettings = data.chainSettings;
                    setChainSettingItems(withdrawActivity, chainSettings.get(getCurrency(withdrawActivity)));
                    if (getChainSettingItems(WithdrawActivity.this) != null
                            && !getChainSettingItems(WithdrawActivity.this).isEmpty()) {
                        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currencyName);
                        availableAmount = asset.available;
                        setAvailableBalance(WithdrawActivity.this, NumberFormatUtils.formatFixedTrimmed(availableAmount,
                                getChainSettingItems(WithdrawActivity.this).get(0).decimal));
                        getAvailableText(WithdrawActivity.this).setText(String.format("%s %s", getAvailableBalance(WithdrawActivity.this), currencyName));
                        for (TChainSettingItem item : getChainSettingItems(WithdrawActivity.this)) {
                            getChainOptions(WithdrawActivity.this).add(new OptionPickerSheet.OptionItem(
                                    item.network,
                                    !item.chainEnable,
                                    item.addressRegex,
                                    item.displayName,
                                    item.confirmations,
                                    DateUtils.formatMinutesLabel(item.confirmations, item.estimatedTime),
                                    NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatPlain(item.fixedFee)) + " " + currencyName,
                                    NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatPlain(item.withdrawMinAmount)) + " " + currencyName
                            ));
                            // The flag only turns on inside this loop; loadChainSettings reset it
                            // before the request.
                            if (!item.chainEnable) {
                                setHasDisabledChain(WithdrawActivity.this, true);
                            }
                        }
                        markUnavailableAddressesOf(WithdrawActivity.this, getAddressListOf(WithdrawActivity.this));
                        markUnavailableAddressesOf(WithdrawActivity.this, getRecentAddressList(WithdrawActivity.this));
                        int selIdx = -1;
                        for (int j = 0; j < getChainSettingItems(WithdrawActivity.this).size(); j++) {
                            if (getChainSettingItems(WithdrawActivity.this).get(j).chainEnable) {
                                selIdx = j;
                                break;
                            }
                        }
                        selectChainFor(WithdrawActivity.this, selIdx, false);
                        if (getChainDialog(WithdrawActivity.this) != null) {
                            getChainDialog(WithdrawActivity.this).setSelectedIndex(selIdx);
                        }
                    }
                    loadWalletLimitsOf(WithdrawActivity.this);
                }
            }

            // On failure chainOptions is already empty while chainSettingItems keeps the previous
            // currency's entries.
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Acts only while no chain is selected, and selects one only when exactly one option's regex
     * matches the whole address; blank regexes and a blank address never count. Example: an
     * address matching two networks' patterns leaves the choice to the user.
     */
    public final void autoSelectChain() {
        if (selectedChain == null) {
            int selIdx = -1;
            int matchCount = 0;
            String addrStr = addressInput.getText().toString();
            for (int i = 0; i < chainOptions.size(); i++) {
                OptionPickerSheet.OptionItem opt = chainOptions.get(i);
                if (!StringUtils.isBlank(addrStr)
                        && !StringUtils.isBlank(opt.detail)
                        && Pattern.matches(opt.detail, addrStr)) {
                    matchCount += 1;
                    selIdx = i;
                }
            }
            if (matchCount == 1) {
                selectChain(selIdx, true);
            }
        }
    }

    /**
     * Sets networkUnavailable on each saved address whose network appears in chainSettingItems,
     * from that chain's enable flag; addresses on other networks keep their flag. Does nothing
     * until both the list and the chain settings exist, which is why the loaders and the chain
     * callback each call it.
     */
    public final void markUnavailableAddresses(List<AddressData.AddressItem> list) {
        if ((list != null) && (chainSettingItems != null)) {
            for (int i = 0; i < list.size(); i++) {
                AddressData.AddressItem item = list.get(i);
                for (int j = 0; j < chainSettingItems.size(); j++) {
                    if (item.network.equals(chainSettingItems.get(j).network)) {
                        item.networkUnavailable = !chainSettingItems.get(j).chainEnable;
                        break;
                    }
                }
            }
        }
    }

    /**
     * tagVerify picks the title and is carried through the confirm button into submitWithdraw. The
     * listeners are replaced on each call so they hold the latest tagVerify.
     */
    public final void showConfirmPage(boolean tagVerify) {
        // selectedChain must be non-null here, both for this fiat refresh and for the icons and
        // network below.
        refreshFiatValue();
        hideKeyboard();
        if (tagVerify) {
            titleText.setText(getText(ResourceIds2.label_confirm_withdraw_with_verification));
        } else {
            titleText.setText(getText(ResourceIds2.label_confirm_withdraw));
        }
        confirmShown = true;
        inputPage.setVisibility(View.GONE);
        confirmPage.setVisibility(View.VISIBLE);
        DomainConfig.loadCoinIcon(this, selectedChain.currencyName, fiatIcon);
        DomainConfig.loadCoinIcon(this, selectedChain.currencyName, cryptoIcon);
        confirmNetworkText.setText(selectedChain.network);
        qrScanIcon.setOnClickListener(v -> onQrScanClick(v));
        // The amount shown is the typed amount formatted to the chain's decimals, while the fee is
        // the text from refreshFeeAndReceive.
        double amt = NumberFormatUtils.parseDoubleOrDefault(amount, 0.0d);
        amountText.setText(NumberFormatUtils.trimTrailingZeros(
                NumberFormatUtils.formatWithPattern(amt, selectedChain.decimal)));
        feeValueText.setText(NumberFormatUtils.trimTrailingZeros(fee));
        confirmAddressText.setText(addressInput.getText().toString());
        confirmButton.setOnClickListener(v -> onConfirmClick(tagVerify, v));
    }

    /**
     * Asks the server to email a code for this withdrawal, sending the net amount rather than the
     * typed amount, plus the current fee. dialogAction, when given, is told only on success; a
     * failure only shows a toast.
     */
    public final void requestVerificationCode(DialogAction dialogAction) {
        WithdrawManager.getInstance().sendWithdrawEmail(selectedChain.currencyCode, addressInput.getText().toString(),
                NumberFormatUtils.formatWithPattern(netAmount, selectedChain.decimal), fee, new RequestCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (dialogAction != null) {
                            dialogAction.onSuccess();
                        }
                    }

                    @Override
                    public void onError(DravadexException error) {
                        ToastHelper.showError(error.errorMsg);
                    }
                });
    }

    /**
     * Before showing, each row is made selectable only when it has no regex, the address is blank,
     * or the address fully matches; the highlight goes to the row whose title equals the shown
     * chain name, else row 0. The sheet is built once around chainOptions, and later calls only
     * update selectability and the highlight.
     */
    public final void showChainDialog(ArrayList<OptionPickerSheet.OptionItem> list) {
        String chainName = this.chainNameText.getText().toString();
        String addressInputStr = addressInput.getText().toString();
        int selIdx = 0;
        for (int i = 0; i < list.size(); i++) {
            OptionPickerSheet.OptionItem o = list.get(i);
            o.selectable = StringUtils.isBlank(o.detail) || StringUtils.isBlank(addressInputStr) || Pattern.matches(o.detail, addressInputStr);
            if (o.title.equals(chainName)) {
                selIdx = i;
            }
        }
        if (chainDialog == null) {
            chainDialog = new OptionPickerSheet(this, 17, hasDisabledChain, false);
            chainDialog.setTitleRes(ResourceIds2.withdraw_select_network);
            chainDialog.setOptions(chainOptions, new OptionPickerSheet.OptionSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectChain(index, true);
                }
            });
        }
        chainDialog.setSelectedIndex(selIdx);
        chainDialog.show();
    }

    /**
     * Sends the final request with passkey data in apiJson or the two codes, the saved address ID
     * or -1, the net amount formatted to the chain's decimals, the fee, the address and the tag.
     * Either reply dismisses the loading dialog and any verification dialog passed in.
     */
    public void doWithdraw(boolean passkey, JSONObject apiJson, final VerificationDialog dialog, String gaCode, String smsCode, boolean tagVerify) {
        showLoadingDialog();
        WithdrawManager manager = WithdrawManager.getInstance();
        int addrId = (selectedAddress == null) ? -1 : selectedAddress.ID;
        String formattedReceiveStr = NumberFormatUtils.formatWithPattern(netAmount, selectedChain.decimal);
        manager.createWithdrawV2(passkey, apiJson, addrId, false, selectedChain.currencyCode, selectedChain.chainID, "", gaCode, smsCode, fee, addressInput.getText().toString(),
                        formattedReceiveStr, tagVerify, tagInput.getText().toString(), new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        dismissLoadingDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The result page is told whether a saved address was used.
                        WithDrawSuccessActivity.start(WithdrawActivity.this, data, getSelectedAddress(WithdrawActivity.this) != null);
                        finish();
                    }

                    @Override
                    public void onError(DravadexException error) {
                        dismissLoadingDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // These three codes only toast and keep this page open; any other error
                        // opens the result page with the message and finishes.
                        if ((error.errorCode != 100004)
                                && (error.errorCode != 100006)
                                && (error.errorCode != 200110)) {
                            WithDrawSuccessActivity.startWithError(WithdrawActivity.this, null, getSelectedAddress(WithdrawActivity.this) != null, error.errorMsg);
                            finish();
                        } else {
                            ToastHelper.showError(error.errorMsg);
                        }
                    }
                });
    }

    /**
     * The passkey sheet is shown only when the user has at least one allowed credential; otherwise
     * the email and code dialog opens. Passkey results return through onVerified, onError and
     * onCancel.
     */
    private void verifyPasskey(String emailStr) {
        PasskeyService.getInstance().applyAuth(emailStr, new RequestCallback<PasskeyAuthModel>() {
            @Override
            public void onSuccess(PasskeyAuthModel passkeyAuthModel) {
                if (passkeyAuthModel.getAllowCredentials().size() > 0) {
                    // The server's options and challenge go to the sheet; the challenge passed to
                    // onVerified is sent along with the assertion.
                    PasskeyDialog passkeyDialog = new PasskeyDialog(WithdrawActivity.this, passkeyAuthModel.getOptions(), passkeyAuthModel.getChallenge(), WithdrawActivity.this);
                    passkeyDialog.setHeightRatio(1.0f);
                    passkeyDialog.setPeekRatio(1.0f);
                    passkeyDialog.show();
                } else {
                    showVerifyDialogOf(WithdrawActivity.this);
                }
            }

            @Override
            public void onError(DravadexException error) {
                // A failed lookup only toasts and does not fall back to the code dialog.
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    /**
     * The first email code is sent as the dialog opens; resends go through requestVerificationCode
     * with the dialog's own action. The tag toggle is visible only when a saved address matched,
     * starts from its verifyTag, and comes back as tagVerify in verifyPair.
     */
    public final void showVerifyDialog() {
        requestVerificationCode(null);
        verificationDialog = VerificationDialog.createCallDialog(this,
                UserManagerProvider.getInstance().getUserStateInfo().email,
                (selectedAddress != null) && selectedAddress.verifyTag,
                new VerificationDialog.VerifyListener() {
                    @Override
                    public void requestCode(DialogAction dialogAction) {
                        requestVerificationCodeOf(WithdrawActivity.this, dialogAction);
                    }

                    @Override
                    public void verifySingle(VerificationDialog dialog, String smsCode) {
                    }

                    @Override
                    public void verifyPair(VerificationDialog dialog, String gaCode, String smsCode, boolean tagVerify) {
                        WithdrawActivity.this.doWithdraw(false, null, dialog, gaCode, smsCode, tagVerify);
                    }
                });
        verificationDialog.setMessage(getString(ResourceIds2.send_verification_code_tip));
        verificationDialog.setToggleVisible(selectedAddress != null);
        verificationDialog.show();
    }

    /**
     * Until this returns, or if it fails, tagVerifyEnabled stays false and each submit takes the
     * server address check path.
     */
    public final void loadWithdrawalSettings() {
        UserSettingManager.getInstance().getWithdrawalConfig(new RequestCallback<WithdrawalSetEntity>() {
            @Override
            public void onSuccess(WithdrawalSetEntity data) {
                setTagVerifyEnabled(WithdrawActivity.this, data.getSwitchFlagMap().isWhitelist());
            }

            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }
        });
    }

    /**
     * index must be valid for both chainOptions and chainSettingItems, which share one order. With
     * select false the selection is cleared and index is never read.
     */
    public final void selectChain(int index, boolean select) {
        if (select) {
            chainName = chainOptions.get(index).title;
            selectedChain = chainSettingItems.get(index);
            disabledNotice.setVisibility(!selectedChain.chainEnable ? View.VISIBLE : View.GONE);
            // The balance is re-read and formatted with this chain's decimals, so the same balance
            // can read differently per chain.
            CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency);
            setAvailableBalance(this, NumberFormatUtils.formatFixedTrimmed(asset.available, selectedChain.decimal));
            availableText.setText(String.format("%s %s", getAvailableBalance(this), currency));
            // hide or show the memo
            if (selectedChain.tagPolicy == 0) {
                tagLayout.setVisibility(View.GONE);
                tagContainer.setVisibility(View.GONE);
            } else {
                // Support and require the show label input field
                tagLayout.setVisibility(View.VISIBLE);
                tagContainer.setVisibility(View.VISIBLE);
                // Switching to a tagged chain clears any tag typed before.
                tagInput.setText("");
            }
            chainNameText.setText(chainName);
            chainDisplayText.setText(chainOptions.get(index).label);
            amountInput.setHint(getText(ResourceIds2.enter_amount) + " " + NumberFormatUtils.formatPlainTrimmed(selectedChain.withdrawMinAmount));
            // The amount watcher then limits input to this chain's decimals.
            amountWatcher.setDecimalDigits(selectedChain.decimal);
            String contractAddress = selectedChain.contractAddress;
            if (StringUtils.isBlank(contractAddress)) {
                contractLayout.setVisibility(View.GONE);
            } else {
                contractLayout.setVisibility(View.VISIBLE);
                // Example: for a value with no slash, lastIndexOf gives -1, so substring starts at
                // 0 and the whole value shows.
                String substring = contractAddress.substring(contractAddress.lastIndexOf("/") + 1);
                contractText.setText(substring);
                contractIcon.setOnClickListener(v -> onContractClick(contractAddress, v));
            }
            // Limits and fee are refreshed for the new chain, the fee using the amount already
            // typed.
            loadWalletLimits();
            refreshFeeAndReceive();
        } else {
            // With no chain, fee and receive show "--" until one is chosen again.
            chainNameText.setText(getText(ResourceIds2.please_select));
            chainDisplayText.setText("");
            receiveText.setText("--");
            feeText.setText("--");
            selectedChain = null;
            contractLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two stages: the address must first fit at least one chain's regex, where a chain with a
     * blank regex accepts anything, and then the selected chain's own regex. A blank address
     * returns true. Example: an address fitting only another network's pattern passes the first
     * stage and fails the second with its own message.
     */
    public final boolean checkAddressFormat() {
        int addrTypeCount = 0;
        String addressStr = addressInput.getText().toString();
        for (int i = 0; i < chainSettingItems.size(); i++) {
            if (StringUtils.isBlank(chainSettingItems.get(i).addressRegex)
                    || Pattern.matches(chainSettingItems.get(i).addressRegex, addressStr)) {
                addrTypeCount += 1;
                break;
            }
        }
        if (StringUtils.isBlank(addressStr)) {
            return true;
        }
        if (addrTypeCount == 0) {
            ToastHelper.showErrorResId(ResourceIds2.address_error_tips);
            return false;
        }
        if (!StringUtils.isBlank(selectedChain.addressRegex) && !Pattern.matches(selectedChain.addressRegex, addressStr)) {
            ToastHelper.showErrorResId(ResourceIds2.address_error_temporarily);
            return false;
        }
        return true;
    }

    /**
     * The fields are copied first so the request uses the currency and chain at call time; rows go
     * into an open dialog and are then marked for disabled networks.
     */
    public final void loadAddressBook() {
        WithdrawManager manager = WithdrawManager.getInstance();
        String currency = this.currency;
        TChainSettingItem selectedChain = this.selectedChain;
        manager.getAddressList(1, 20, currency, selectedChain == null ? "" : selectedChain.chainName, true, new RequestCallback<AddressData>() {
            @Override
            public void onSuccess(AddressData data) {
                setAddressList(WithdrawActivity.this, data.rows);
                if (getAddressDialog(WithdrawActivity.this) != null) {
                    getAddressDialog(WithdrawActivity.this).updateWithdrawAddresses(getAddressListOf(WithdrawActivity.this));
                }
                markUnavailableAddressesOf(WithdrawActivity.this, getAddressListOf(WithdrawActivity.this));
            }

            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }
        });
    }

    /**
     * Same request as loadAddressBook with the last flag false and a smaller count; here rows are
     * marked before the dialog update.
     */
    public final void loadRecentAddresses() {
        WithdrawManager manager = WithdrawManager.getInstance();
        String currency = this.currency;
        TChainSettingItem selectedChain = this.selectedChain;
        manager.getAddressList(1, 5, currency, selectedChain == null ? "" : selectedChain.chainName, false, new RequestCallback<AddressData>() {
            @Override
            public void onSuccess(AddressData data) {
                setRecentAddressList(WithdrawActivity.this, data.rows);
                markUnavailableAddressesOf(WithdrawActivity.this, getRecentAddressList(WithdrawActivity.this));
                if (getAddressDialog(WithdrawActivity.this) != null) {
                    getAddressDialog(WithdrawActivity.this).updateDepositAddresses(getRecentAddressList(WithdrawActivity.this));
                }
            }

            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }
        });
    }

    /**
     * For chains with a tag policy the tag must match exactly, so an address saved with a tag does
     * not match an empty tag field. Address and chain name must also match exactly, with no
     * trimming or case folding; selectedChain must be non-null.
     */
    public final boolean isMatchingAddress(AddressData.AddressItem item) {
        if (item == null) {
            return false;
        }
        if (selectedChain.tagPolicy != 0 && !item.tag.equals(tagInput.getText().toString())) {
            return false;
        }
        return item.address.equals(addressInput.getText().toString()) && item.chain.equals(selectedChain.chainName);
    }

    /**
     * Limits show as remaining / total in USDT with 2 decimals, and any value of 0 or below shows
     * as ∞. Example: dailyAvailableBalance 0 shows ∞ on the left even when dailyLimit is positive.
     */
    public final void loadWalletLimits() {
        if (selectedChain == null) {
            return;
        }
        WithdrawManager.getInstance().getBalanceFee(currency, selectedChain.chainName, new RequestCallback<WithdrawWalletModel>() {
            @Override
            public void onSuccess(WithdrawWalletModel data) {
                setWalletModel(WithdrawActivity.this, data);
                // Each side is checked on its own, so one side can be ∞ while the other shows a
                // number.
                String dailyBalance = data.dailyAvailableBalance > 0 ? NumberFormatUtils.formatFixedTrimmed(data.dailyAvailableBalance, 2) : "∞";
                String dailyLimit = data.dailyLimit > 0 ? NumberFormatUtils.formatFixedTrimmed(data.dailyLimit, 2) : "∞";
                getDailyLimitText(WithdrawActivity.this).setText(String.format("%s / %s USDT", dailyBalance, dailyLimit));
                String monthlyBalance = data.monthlyAvailableBalance > 0 ? NumberFormatUtils.formatFixedTrimmed(data.monthlyAvailableBalance, 2) : "∞";
                String monthlyLimit = data.monthlyLimit > 0 ? NumberFormatUtils.formatFixedTrimmed(data.monthlyLimit, 2) : "∞";
                getMonthlyLimitText(WithdrawActivity.this).setText(String.format("%s / %s USDT", monthlyBalance, monthlyLimit));
            }

            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }
        });
    }

    /**
     * fee = amount × ratio + fixedFee and net = amount − fee, both from the unrounded fee.
     * Example: amount 100, ratio 0.001 and fixedFee 1 give fee 1.1 and net 98.9.
     */
    public final void refreshFeeAndReceive() {
        if (selectedChain == null) {
            return;
        }
        double inputAmount = NumberFormatUtils.parseDoubleOrDefault(amount, 0.0);
        double feeValue = inputAmount * selectedChain.ratio + selectedChain.fixedFee;
        fee = NumberFormatUtils.formatFixedTrimmed(feeValue, selectedChain.decimal);
        feeText.setText(fee);
        double net = NumberFormatUtils.parseDoubleOrDefault(amount, 0.0) - feeValue;
        netAmount = net;
        // A net of 0 or below shows "0.00", but netAmount keeps the negative value for
        // onSubmitClick to reject.
        receiveText.setText(net > 0 ? NumberFormatUtils.formatFixedTrimmed(net, selectedChain.decimal) : "0.00");
    }

    /**
     * USDT is priced at 1 and other currencies at the spot price, multiplied by the typed amount
     * rather than the net.
     */
    public final void refreshFiatValue() {
        double price = selectedChain.currencyName.equals("USDT") ? 1.0f : MarketListManager.getInstance().getSpotPrice(selectedChain.currencyName);
        double fiat = NumberFormatUtils.multiply2(NumberFormatUtils.parseDoubleOrDefault(amount, 0.0), price);
        fiatValueText.setText(ExchangeService.getInstance().formatApprox(fiat));
    }

    /**
     * With confirmOnSuccess true, success opens the confirm page. With false, success fills the chain, address
     * and tag fields from pickedAddress, showing the tag input only when the address has a tag.
     */
    public final void validateAddress(String chain, String address, String tag, boolean confirmOnSuccess) {
        //check address
        WithdrawManager.getInstance().checkWithdrawAddress(chain, address, tag, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (confirmOnSuccess) {
                    showConfirmPageOf(WithdrawActivity.this, false);
                    return;
                }
                // fill the form with the address picked from the address book
                getChainNameText(WithdrawActivity.this).setText(getPickedAddress(WithdrawActivity.this).network);
                getChainDisplayText(WithdrawActivity.this).setText(getPickedAddress(WithdrawActivity.this).chainDisplayName);
                getAddressInput(WithdrawActivity.this).setText(getPickedAddress(WithdrawActivity.this).address);
                getAddressInput(WithdrawActivity.this).clearFocus();
                // A tagged saved address shows the tag fields even on a chain without a tag
                // policy; an untagged one hides and clears them.
                if (!TextUtils.isEmpty(getPickedAddress(WithdrawActivity.this).tag)) {
                    getTagContainer(WithdrawActivity.this).setVisibility(View.VISIBLE);
                    getTagLayout(WithdrawActivity.this).setVisibility(View.VISIBLE);
                    getTagInput(WithdrawActivity.this).setText(getPickedAddress(WithdrawActivity.this).tag);
                    return;
                }
                getTagContainer(WithdrawActivity.this).setVisibility(View.GONE);
                getTagLayout(WithdrawActivity.this).setVisibility(View.GONE);
                getTagInput(WithdrawActivity.this).setText("");
            }

            @Override
            public void onError(DravadexException error) {
                ToastHelper.showError(error.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Logs the net amount to analytics, then pre-confirms the withdrawal with both codes sent as
     * "0". On success, the tagVerify path withdraws at once without codes; otherwise passkey or code
     * verification follows.
     */
    public final void submitWithdraw(final boolean tagVerify) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", selectedChain.currencyName);
        bundle.putString("amount", NumberFormatUtils.formatWithPattern(netAmount, selectedChain.decimal));
        bundle.putString("network", selectedChain.network);
        FirebaseManager.getInstance().logEventWithUser("withdrawal_initiated", bundle);
        Map<String, Object> params = new HashMap<>();
        params.put("currency", selectedChain.currencyName);
        params.put("amount", NumberFormatUtils.formatWithPattern(netAmount, selectedChain.decimal));
        params.put("network", selectedChain.network);
        BrazeEventLogger.getInstance().logEvent("withdrawal_initiated", params);
        // The pre-check sends the same fields as doWithdraw, with passkey off and no passkey JSON.
        WithdrawManager.getInstance().confirmWithdraw(false, null,
                        selectedAddress == null ? -1 : selectedAddress.ID,
                        false,
                        selectedChain.currencyCode,
                        selectedChain.chainID,
                        "",
                        "0",
                        "0",
                        fee,
                        addressInput.getText().toString(),
                        NumberFormatUtils.formatWithPattern(netAmount, selectedChain.decimal),
                        tagVerify,
                        tagInput.getText().toString(),
                        new RequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                FirebaseManager.getInstance().logEvent("withdrawal_requested");
                                // tagVerify comes from the confirm page and is true only when a
                                // verifyTag address matched while tagVerifyEnabled was on.
                                if (tagVerify) {
                                    doWithdraw(false, null,
                                    null, "", "", true);
                                } else {
                                    verifyPasskeyOf(WithdrawActivity.this, UserManagerProvider.getInstance().getUserStateInfo().email);
                                }
                            }

                            @Override
                            public void onError(DravadexException error) {
                                ToastHelper.showError(error.errorMsg);
                            }
                        });
    }

    /**
     * Each activity started for a result from here gets the custom enter and exit animation.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
    }

    /**
     * The superclass is not called, so system back follows the same page logic as the top bar's
     * left arrow.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        if (confirmShown) {
            confirmShown = false;
            inputPage.setVisibility(View.VISIBLE);
            confirmPage.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

}
