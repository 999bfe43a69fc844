/*
 * Shows a deposit address for one coin and lets the user switch coin, chain and address. onCreate
 * reads the coin from the intent and calls loadCurrency, which loads the coin's chain settings and
 * its recent deposit history. A chain-settings success selects the first chain and fetches its
 * address list, and the chosen address is drawn as text, a QR code and an optional tag. The chain
 * and address pickers call onChainSelected and onAddressSelected, which repeat the address fetch
 * or record a new default. chainOptions, chainItems and chainNames are parallel lists indexed by
 * the chain picker's position. Resuming refreshes a bonus banner, and a toggle flips a server-side
 * user flag.
 */
package com.dravadex.pro.ui.main.wallet.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.chain.TChainSettingItem;
import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.bean.fund.DepositHistoryModel;
import com.dravadex.pro.bean.fund.TGetDepositAddressResp;
import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.user.model.UserDepositBonusPrivilege;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import app.dialog.OptionListDialog;
import app.dialog.TextShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;
import app.util.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.DialogUtils;
import app.ui.AmountFormatter;
import app.ui.QrCodeUtils;

import app.callback.RequestCallback;
import app.wallet.list.DepositHistoryAdapter;
import app.dialogs.OptionPickerSheet;
import app.firebase.FirebaseManager;
import app.analytics.BrazeEventLogger;
import app.config.DomainConfig;
import bean.EnabledBean;
import alert.UserManagerProvider;
import ui2.ToastHelper;
import dialog.ConfirmDialog;
import androidx.core.text.HtmlCompat;

/**
 * Holds all of the deposit screen's state in fields that the network callbacks below read and
 * overwrite.
 */
public class DepositActivity extends BaseActivity {
    
    private TextView promptText;
    private TextView addressText;
    private TextView chainDetailText;
    private RelativeLayout chainLayout;
    private RelativeLayout coinLayout;
    private ImageView coinIcon;
    private TextView coinNameText;
    private ImageView qrImage;
    private TextView chainNameText;
    private ImageView copyAddressButton;
    private RecyclerView historyRecycler;
    private ArrayList<DepositHistoryModel> historyList;
    private DepositHistoryAdapter historyAdapter;
    private ImageView toggleImage;
    private TextView tagLabel;
    private TextView tagText;
    private LinearLayout tagLayout;
    private ImageView tagCopyButton;
    private RelativeLayout chainTipLayout;
    private TextView minAmountText;
    private TextView confirmationsText;
    private RelativeLayout contractLayout;
    private TextView contractAddressText;
    private ImageView copyContractButton;
    private View emptyView;
    
    private LinearLayout toggleLayout;
    private TextView unlockedConfirmationsText;
    private ImageView helpIcon;

    private ImageView addressPickerButton;
    /**
     * Symbol of the coin on screen. It comes from the launch intent or a coin-search result, and
     * every request below reads this field.
     */
    private String currency;
    /**
     * Decides whether the deposit-to-contract toggle row is visible.
     */
    private boolean isPerp;
    /**
     * Built on the first tap of the chain row and reused for every later currency.
     */
    private OptionPickerSheet chainDialog;
    /**
     * One entry per chainItems element, in the same order, so a picker index also indexes
     * chainItems and chainNames.
     */
    private final List<OptionPickerSheet.OptionItem> chainOptions = new ArrayList<>();
    /**
     * The chain list for the current currency, taken from the settings response map by symbol.
     */
    private ArrayList<TChainSettingItem> chainItems;
    private final List<String> chainNames = new ArrayList<>();
    
    /**
     * True when at least one chain in the current list has chainEnable false. It is passed to the
     * chain picker.
     */
    private boolean hasDisabledChain = false;
    
    /**
     * The chain whose addresses are shown. onChainSelected compares it by reference to decide
     * whether to blank the address view.
     */
    private TChainSettingItem selectedChain;
    /**
     * The last non-empty address list fetched for the selected chain. fetchDepositAddress appends
     * newly created addresses to it.
     */
    private ArrayList<TGetDepositAddressResp> addresses;
    private OptionListDialog addressDialog;
    /**
     * Refilled in place by rebuildAddressOptions in the same order as addresses, so a picker index
     * is an index into addresses.
     */
    private final List<OptionListDialog.OptionItem> addressOptions = new ArrayList<>();
    /**
     * Index into addresses of the address on screen. It is also the selection the address picker
     * opens with.
     */
    private int selectedAddressIndex = 0;

    private LinearLayout pendingLayout;
    private LinearLayout unlockedLayout;
    private View bonusView;
    /**
     * Title of the selected chain option, sent as the network with the deposit analytics events.
     * It is "" while no chain is selected.
     */
    private String selectedNetwork = "";
    /**
     * Flag name to value map from the user settings service. It is replaced as a whole after each
     * load or update.
     */
    private Map<String, Boolean> switchFlags;
    private ConfirmDialog contractDialog;
    /**
     * Text of the bonus row whose position is depositPage. The bonus banner is shown only while
     * this is non-blank.
     */
    private String bonusContent = "";

    /**
     * The "currency" and "isPerp" extras set here are read back in onCreate.
     */
    public static void launch(Context context, String currency, boolean isPerp) {
        Intent intent = new Intent(context, DepositActivity.class);
        intent.putExtra("currency", currency);
        intent.putExtra("isPerp", isPerp);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView and after isPerp is read, because it sets the toggle's
     * visibility from isPerp. It also starts the switch-flag request.
     */
    private void initViews() {
        chainLayout = findViewById(R.id.rl_chain);
        chainNameText = findViewById(R.id.tv_chain_name);
        chainDetailText = findViewById(R.id.tv_chain_detail);
        coinLayout = findViewById(R.id.rl_coin);
        coinIcon = findViewById(R.id.iv_coin_icon);
        coinNameText = findViewById(R.id.tv_coin_name);
        qrImage = findViewById(R.id.iv_qr_code);
        promptText = findViewById(R.id.tv_prompt);
        addressText = findViewById(R.id.tv_address);
        copyAddressButton = findViewById(R.id.iv_copy_address);
        toggleImage = findViewById(R.id.iv_toggle_image);
        historyRecycler = findViewById(R.id.rv_history);
        tagLabel = findViewById(R.id.tv_tag);
        tagText = findViewById(R.id.tv_tag_text);
        tagLayout = findViewById(R.id.ll_tag);
        tagCopyButton = findViewById(R.id.iv_copy_tag);
        chainTipLayout = findViewById(R.id.rl_chain_tip);
        minAmountText = findViewById(R.id.tv_min_amount);
        confirmationsText = findViewById(R.id.tv_confirmations);
        contractLayout = findViewById(R.id.rl_contract);
        contractAddressText = findViewById(R.id.tv_contract_address);
        copyContractButton = findViewById(R.id.iv_copy_contract);
        emptyView = findViewById(R.id.rl_empty_order);

        addressPickerButton = findViewById(R.id.iv_dropdown);
        addressPickerButton.setOnClickListener(this::onAddressPickerClick);
        
        // Nested scrolling is turned off so the history list moves with the page around it instead
        // of scrolling by itself.
        historyRecycler.setNestedScrollingEnabled(false);
        historyList = new ArrayList<>();
        historyAdapter = new DepositHistoryAdapter(this, historyList, false);
        // A one-span vertical grid lays the history out as a single column.
        historyRecycler.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
        historyRecycler.setAdapter(historyAdapter);
        
        toggleLayout = findViewById(R.id.ll_toggle_deposit_to_contract);
        unlockedConfirmationsText = findViewById(R.id.tv_unlocked);
        helpIcon = findViewById(R.id.ic_help);
        pendingLayout = findViewById(R.id.ll_pending);
        unlockedLayout = findViewById(R.id.ll_unlocked);

        toggleLayout.setVisibility(isPerp ? View.VISIBLE : View.GONE);

        bonusView = findViewById(R.id.rl_bonus);
        helpIcon.setOnClickListener(this::onHelpClick);

        // The toggle listener below is attached straight away, but taps do nothing until this
        // request has filled switchFlags.
        loadSwitchFlags();
        

        toggleLayout.setOnClickListener(this::onContractToggleClick);
        coinLayout.setOnClickListener(this::onCoinSelectClick);
        chainLayout.setOnClickListener(this::onChainListClick);
        CommonTopBar commonTopBar = findViewById(R.id.ctb_deposit);
        // The top bar's right icon opens the deposit history tab.
        commonTopBar.getRightImageView().setOnClickListener(this::onHistoryClick);
        
    }

    private void onAddressPickerClick(View view) {
        showAddressPicker();
    }

    private void onHelpClick(View view) {

        DialogUtils.showTitledDialog(this,
                getString(R.string.deposit_chain), 
                getString(R.string.deposit_info)).show();
    }

    private void onContractToggleClick(View view) {
        // Flips the same flag name that loadSwitchFlags and the update callback read to draw the
        // toggle icon.
        toggleSwitchFlag("depositToContract"); 
    }

    private void onCoinSelectClick(View view) {
        // Opens coin search. A chosen coin comes back through onActivityResult.
        SearchCoinActivity.startForResult(this, 1);
    }

    private void onChainListClick(View view) {
        // Passes the field itself, so the picker reads whatever loadChainSettings later puts into
        // the same list.
        showChainPicker(this.chainLayout, this.chainOptions);
    }

    private void onHistoryClick(View view) {
        FundsTabActivity.start(this, 0);
        PointReporter.getInstance().trackButtonClick("deposit_history", "deposit");
    }

    private void reloadCurrency() {
        // Reloads the screen for the currency already in the field.
        loadCurrency(currency);
    }

    /**
     * Blanks the old address first, so the previous coin's address and QR code are not on screen
     * while the new requests run. The field is set before both loads because loadDepositHistory
     * reads it and the chain-settings callback looks up its chains with it.
     */
    private void loadCurrency(String symbol) {
        resetAddressView();
        // The loading dialog is dismissed by the chain-settings callbacks and by the address-list
        // callbacks.
        showLoadingDialog();
        this.currency = symbol;
        coinNameText.setText(symbol);
        DomainConfig.loadCoinIcon(this, symbol, coinIcon);
        loadChainSettings(currency);
        loadDepositHistory();
    }

    private void loadDepositHistory() {
        WalletRequestManager.getInstance().getDepositHistory(
            currency,
        1,
     5, 0, 0, "", new RequestCallback<ArrayList<DepositHistoryModel>>() {
                    @Override
                    public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
                    }

            @Override
            public void onSuccess(ArrayList<DepositHistoryModel> models) {
                // Guard for a callback that arrives when there is no adapter.
                if (historyAdapter == null) {
                    return;
                }
                // A null or empty result shows the empty view, and the adapter is still given the
                // result.
                if (models != null && !models.isEmpty()) {
                    historyRecycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    historyRecycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                historyAdapter.setItems(models);
            }
        });
    }

    private void loadChainSettings(String currency) {
        // Options, names and the disabled flag are cleared before the request, so a failed request
        // leaves the chain picker with nothing to show.
        chainOptions.clear();
        chainNames.clear();
        hasDisabledChain = false;
        UserProfileManager.getInstance().getChainSettings(currency, "Deposit", new RequestCallback<TChainSettingResp>() {
            @Override
            public void onSuccess(TChainSettingResp response) {
                dismissLoadingDialog();
                if (response != null && response.chainSettings != null) {
                    chainOptions.clear();
                    chainItems = response.chainSettings.get(DepositActivity.this.currency);
                    DepositActivity.this.chainNameText.setText("");
                    DepositActivity.this.selectedNetwork = "";
                    DepositActivity.this.chainDetailText.setText("");
                    // A currency with no chains clears the prompt, QR code and chain row, and
                    // shows the no-coin image in place of the QR code.
                    if (DepositActivity.this.chainItems == null || DepositActivity.this.chainItems.isEmpty()) {
                        promptText.setText("");
                        qrImage.setImageBitmap(null);
                        chainNameText.setText("");
                        selectedNetwork = "";
                        chainDetailText.setText("");
                        qrImage.setBackgroundResource(R.drawable.ic_no_coin);
                    } else {
                        // With chains present, the first one is the default. Its address fetch
                        // starts here and finishes later in fetchAddressListFor's callback.
                        qrImage.setBackgroundResource(R.drawable.tv_coin_smile_color_v3);
                        fetchAddressListFor(chainItems.get(0).chainName);
                        selectedChain = chainItems.get(0);

                        // Fills minimum amount, confirmations, unlock blocks and contract row for
                        // the first chain.
                        showChainInfo(0);
                        chainItems.forEach(chain -> {
                            // Each chain becomes one option, marked disabled when chainEnable is
                            // false, with a label built from its confirmations and estimated time.
                            chainOptions.add(new OptionPickerSheet.OptionItem(chain.network, !chain.chainEnable, "", chain.displayName, chain.confirmations, DateUtils.formatMinutesLabel(chain.confirmations, chain.estimatedTime), "", ""));
                            DepositActivity.this.chainNames.add(chain.chainName);
                            if (!chain.chainEnable) {
                                hasDisabledChain = true;
                            }
                        });
                        DepositActivity.this.chainNameText.setText(chainOptions.get(0).title);
                        selectedNetwork = chainOptions.get(0).title;
                        DepositActivity.this.chainDetailText.setText(chainOptions.get(0).label);
                        // The warning tip is shown only when the default chain is disabled.
                        DepositActivity.this.chainTipLayout.setVisibility(chainItems.get(0).chainEnable ? View.GONE : View.VISIBLE);
                    }
                    // A picker kept from an earlier currency is reset to the first entry and told
                    // whether this list has disabled chains.
                    if (DepositActivity.this.chainDialog != null) {
                        DepositActivity.this.chainDialog.setSelectedIndex(0);
                        DepositActivity.this.chainDialog.onToggled(DepositActivity.this.hasDisabledChain);
                    }
                } else {
                    // A null response or a null chain map clears every chain field, including tip,
                    // confirmations and minimum amount.
                    promptText.setText("");
                    qrImage.setImageBitmap(null);
                    chainNameText.setText("");
                    selectedNetwork = "";
                    chainDetailText.setText("");
                    chainTipLayout.setVisibility(View.GONE);
                    dismissLoadingDialog();
                    confirmationsText.setText("");
                    minAmountText.setText("");
                }
                // The prompt is HTML: the formatted supported-chain text with the chain title,
                // then the "ongoing" string in bold white, rendered by Html.fromHtml.
                if (!chainOptions.isEmpty()) {
                    String prompt = StringUtils.formatResource(R.string.prompt_supported_deposit_chains, chainOptions.get(0).title) + " ";
                    prompt += "<b><font color='#FFFFFF'>" + getString(R.string.ongoing) + "</font></b>";
                    promptText.setText(Html.fromHtml(prompt));
                }
            }

            @Override
            public void onError(DravadexException error) {
                ToastHelper.showError(error.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    private void fetchAddressListFor(String chainName) {
        WalletRequestManager.getInstance().getDepositAddressList(currency, chainName, new RequestCallback<ArrayList<TGetDepositAddressResp>>() {
            @Override
            public void onSuccess(ArrayList<TGetDepositAddressResp> tGetDepositAddressRespList) {
                dismissLoadingDialog();
                // A null or empty result keeps the previous addresses and leaves whatever the
                // address view showed.
                if (tGetDepositAddressRespList == null || tGetDepositAddressRespList.size() <= 0) {
                    return;
                }
                addresses = tGetDepositAddressRespList;
                // The first entry flagged default wins. If none is flagged, selectedAddressIndex
                // keeps its previous value when still in range, else 0. It is 0 on a first load.
                if (selectedAddressIndex >= addresses.size()) {
                    selectedAddressIndex = 0;
                }
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).defaultFlag) {
                        selectedAddressIndex = i;
                        break;
                    }
                }
                // Drawn before the options are rebuilt. Both read the same list, so picker entries
                // match the addresses.
                showDepositAddress(tGetDepositAddressRespList.get(selectedAddressIndex));
                rebuildAddressOptions();
            }

            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                ToastHelper.showError(exception.errorMsg);
            }
        });
    }

    private void rebuildAddressOptions() {
        // Clears and refills the options from addresses in their order.
        if (addresses != null || addresses.size() > 0) {
            addressOptions.clear();
            // List.forEach is used, and that call runs only on API level N and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addresses.forEach(this::addAddressOption);
            }
        }
    }
    private void addAddressOption(TGetDepositAddressResp response) {
        // Each option carries only the address text.
        addressOptions.add(new OptionListDialog.OptionItem(0, response.address));
    }

    /**
     * Forwarder for DepositAddressConsumer, which adds one address to the picker's options.
     */
    public static void handleDepositAddress(DepositActivity activity, TGetDepositAddressResp response) {
        activity.addAddressOption(response);
    }
    
    /**
     * Sets the address text and QR code, and logs a deposit_initiated event with amount "0" to two
     * analytics loggers. This runs each time an address is drawn, so every chain switch or address
     * pick logs again.
     */
    private void showDepositAddress(TGetDepositAddressResp response) {

        addressText.setText(response.address);
        addressText.post(new Runnable() {
            @Override
            public void run() {
                addressText.getLineCount();
            }
        });
        // The QR size is 178 dp converted to pixels, for example about 534 px on a screen of
        // density 3.0.
        Bitmap qrBitmap = QrCodeUtils.createQrCode(response.address,
                DisplayUtils.dpToPxWithContext(this, 178));
        qrImage.setImageBitmap(qrBitmap);
        
        Bundle bundle = new Bundle();
        bundle.putString("deposit_method", "crypto");
        bundle.putString("currency", currency);
        bundle.putString("amount", "0"); 
        bundle.putString("network", selectedNetwork);
        FirebaseManager.getInstance().logEventWithUser("deposit_initiated", bundle);
        
        Map<String, Object> properties = new HashMap<>();
        properties.put("deposit_method", "crypto");
        properties.put("currency", currency);
        properties.put("amount", "0");
        properties.put("network", selectedNetwork);
        BrazeEventLogger.getInstance().logEvent("deposit_initiated", properties);
        
        // The copy listener is rebound on each call so it captures the address now on screen.
        copyAddressButton.setOnClickListener(v -> onCopyAddressClick(response, v));
        // A blank tag hides both the tag label and its row and clears the text. A non-blank tag
        // shows them and binds copy to this tag.
        if (TextUtils.isEmpty(response.tag)) {
            tagLabel.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            tagText.setText("");
        } else {
            tagLabel.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
            tagText.setText(response.tag);
            tagCopyButton.setOnClickListener(v -> onCopyTagClick(response, v));
        }
        // The picker arrow shows when the chain allows more than one address or the list already
        // holds more than one. For example, depositAddressCnt 1 with two fetched addresses still
        // shows it.
        if (selectedChain != null && (selectedChain.depositAddressCnt > 1 || addresses.size() > 1)) {
            addressPickerButton.setVisibility(View.VISIBLE);
        } else {
            addressPickerButton.setVisibility(View.GONE);
        }
    }
    
    private void onCopyAddressClick(TGetDepositAddressResp response, View v) {
        
        // Copies the address, confirms with a toast and records the click.
        AmountFormatter.copyText(this, response.address);
        ToastHelper.showInfo(getString(R.string.copied_to_clipboard));
        PointReporter.getInstance().trackButtonClick("deposit_address_copy", "deposit");
    }

    private void onCopyTagClick(TGetDepositAddressResp response, View v) {
        
        // Copies the tag and confirms with a toast, with no click tracking.
        AmountFormatter.copyText(this, response.tag);
        ToastHelper.showInfo(getString(R.string.copied_to_clipboard));
    }

    private void onCopyContractClick(String link, View v) {
        // Shows the full contract link in a share dialog.
        showDetailDialog(link);
    }
    
    /**
     * Index is a position in chainItems, the same as in the chain picker.
     */
    private void showChainInfo(int index) {
        // Minimum amount and confirmations are padded with a leading space and followed by the
        // currency or the blocks string.
        minAmountText.setText(" " + NumberFormatUtils.formatPlainTrimmed(chainItems.get(index).depositMinAmount) + " "
                + this.currency);
        confirmationsText.setText(" " + chainItems.get(index).confirmations + " " + getString(R.string.blocks));

        // Zero or negative unlock confirmations hide the unlock row.
        if(chainItems.get(index).unlockedConfirmations<=0){
            unlockedLayout.setVisibility(View.GONE);
        }else{
            unlockedLayout.setVisibility(View.VISIBLE);
            unlockedConfirmationsText.setText(chainItems.get(index).unlockedConfirmations + " " + getString(R.string.blocks));
        }

        String link = chainItems.get(index).contractAddress;
        // A blank contract link hides the contract row.
        if (StringUtils.isBlank(link)) {
            contractLayout.setVisibility(View.GONE);
        } else {
            contractLayout.setVisibility(View.VISIBLE);

            // Only the text after the last slash is shown. "scan/token/0xabc" gives "0xabc", and a
            // link with no slash gives the whole string, since lastIndexOf returns -1 and -1 + 1
            // is 0.
            String token = link.substring(link.lastIndexOf("/") + 1);
            contractAddressText.setText(token);
            // Tapping the copy icon opens the full link, not the trimmed token.
            copyContractButton.setOnClickListener(v -> onCopyContractClick(link, v));
        }
    }
    
    /**
     * Shows the picked address, records its index and asks the server to make it the default.
     */
    private void onAddressSelected(int index) {
        showDepositAddress(addresses.get(index));
        selectedAddressIndex = index;
        setDefaultAddress(addresses.get(index).ID);
    }

    private void setDefaultAddress(int addressId) {
        // Both outcomes are ignored, so the local selection stays even when the request fails.
        WalletRequestManager.getInstance().setDefaultDepositAddress(addressId, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException exception) {
            }

            @Override
            public void onSuccess(Boolean result) {
            }
        });
    }
    
    /**
     * Index comes from the chain picker and is used in chainOptions, chainItems and chainNames
     * alike.
     */
    private void  onChainSelected(int index) {

        chainNameText.setText(chainOptions.get(index).title);
        selectedNetwork = chainOptions.get(index).title;
        chainDetailText.setText(chainOptions.get(index).label);

        String prompt = StringUtils.formatResource(R.string.prompt_supported_deposit_chains, chainOptions.get(index).title) + " ";
        prompt += "<b><font color='#FFFFFF'>" + getString(R.string.ongoing) + "</font></b>";
        promptText.setText(Html.fromHtml(prompt));
        
        // The address view is blanked only for a different chain object. Picking the same chain
        // again keeps the current address on screen while it is fetched again.
        if (selectedChain != chainItems.get(index)) {

            resetAddressView();
            // Set before the fetch so that showDepositAddress, run in the fetch callback, tests
            // this chain's depositAddressCnt.
            selectedChain = chainItems.get(index);
        }
        
        fetchAddressListFor(chainNames.get(index));
        showChainInfo(index);

        // The warning tip is shown only when the picked chain is disabled.
        chainTipLayout.setVisibility(chainItems.get(index).chainEnable ? View.GONE : View.VISIBLE);

        // Records the chosen chain's title with the click.
        PointReporter.getInstance().trackButtonClickWithMark("deposit_choose_chain", "deposit", chainOptions.get(index).title);
    }
    
    private void resetAddressView() {
        // Shows a placeholder, clears the QR code and hides the picker arrow. The tag row is not
        // touched here.
        addressText.setText("-- -- --");
        qrImage.setImageBitmap(null);
        addressPickerButton.setVisibility(View.GONE);
    }
    
    private void showDetailDialog(String message) {
        new TextShareDialog(this, message).show();
    }

    private void showContractDialog() {
        // Built once and reused.
        if (contractDialog == null) {
            contractDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirm closes the address picker and asks for a new address on the selected
                    // chain. With no selected chain it returns and leaves the notice open.
                    if (addressDialog != null && addressDialog.isShowing()) {
                        addressDialog.dismiss();
                    }
                    if (selectedChain == null) {
                        return;
                    }
                    fetchDepositAddress(selectedChain.chainName);
                    // Closed right after the request starts. The error path also closes it if it
                    // is still showing.
                    contractDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    // Cancel only closes the notice.
                    contractDialog.dismiss();
                }
            });
            contractDialog.setTitleText(getString(R.string.dialog_title_notice));
            contractDialog.setContentText(getString(R.string.dialog_message_unsupported_deposit_address));
            contractDialog.setConfirmText(getString(R.string.btn_continue_deposit));
            contractDialog.setCancelText(getString(R.string.cancel));
            contractDialog.create();
            contractDialog.applyStyle();
        }
        contractDialog.show();
    }

    private void showAddressPicker() {
        // Built once and bound to addressOptions, with onAddressSelected handling picks.
        if (addressDialog == null) {
            addressDialog = new OptionListDialog(this, 17);
            addressDialog.setTitleRes(R.string.select_address);
            addressDialog.bindData(addressOptions, this::onAddressSelected);
            addressDialog.setConfirmListener(new OptionListDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The picker's confirm action opens the notice before any address is created.
                    showContractDialog();
                }
            });
        }
        // Each opening selects the address on screen. The confirm action is offered only when the
        // chain allows more than one address. The picker is reached from the arrow, which is
        // visible only while selectedChain is non-null.
        addressDialog.setSelectedIndex(selectedAddressIndex);
        addressDialog.setConfirmVisible(selectedChain.depositAddressCnt > 1);
        addressDialog.show();
    }

    /**
     * Does nothing until chains have loaded. hasDisabledChain is passed only on first creation.
     * Later values reach the picker through onToggled in loadChainSettings.
     */
    private void showChainPicker(View anchor, List<OptionPickerSheet.OptionItem> options) {
        if (options != null && !options.isEmpty()) {
            if (chainDialog == null) {
                chainDialog = new OptionPickerSheet(this, 17, hasDisabledChain, true);
                chainDialog.setTitleRes(R.string.select_network);
                // Picks go to onChainSelected with the option's index.
                chainDialog.setOptions(options, this::onChainSelected);
                // Set to the first entry only on creation. loadChainSettings resets it on later
                // loads.
                chainDialog.setSelectedIndex(0);
            }
            chainDialog.show();
            // The open is tracked each time the picker is shown.
            PointReporter.getInstance().trackEvent("deposit_choose_chain");
        }
    }

    /**
     * The banner needs both the privilege and a non-blank bonusContent. bonusContent is filled by
     * loadBonusContent, which is also asynchronous, so the banner appears only once that content
     * has arrived before this answer, on this or an earlier resume.
     */
    private void loadBonusPrivilege() {
        UserManagerProvider.getInstance().getDepositBonusPrivilege(new RequestCallback<UserDepositBonusPrivilege>() {
            @Override
            public void onSuccess(UserDepositBonusPrivilege privilege) {
                if (privilege != null && privilege.hasDepositBonusPrivilege) {
                    if (StringUtils.isBlank(bonusContent)) {
                        return;
                    }

                    if(bonusView == null){
                        return;
                    }
                    bonusView.setVisibility(View.VISIBLE);
                    // The click handler is the callback's own showBonusDialog method.
                    bonusView.setOnClickListener(this::showBonusDialog);
                }
            }

            private void showBonusDialog(View v) {
                // Opens the bonus page in the web view with the user's token.
                WebViewActivity.startWithToken(DepositActivity.this, getString(R.string.deposit_bonus), DomainConfig.getBonusUrl(), false, true);
            }

            @Override
            public void onError(DravadexException exception) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout is set, the extras are read, then initViews (which needs
        // isPerp) runs, and the data loads last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        Intent intent = getIntent();
        currency = intent.getStringExtra("currency");
        isPerp = intent.getBooleanExtra("isPerp", false);
        initViews();
        reloadCurrency();
    }



    /**
     * Asks the server to create a new address for the current currency and chain.
     */
    private void fetchDepositAddress(String chainName) {
        showLoadingDialog();
        WalletRequestManager.getInstance().requestNewDepositAddress(currency, chainName, new RequestCallback<TGetDepositAddressResp>() {
            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                if (contractDialog != null && contractDialog.isShowing()) {
                    contractDialog.dismiss();
                }
                ToastHelper.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(TGetDepositAddressResp response) {
                    dismissLoadingDialog();
                    // A null response changes nothing.
                    if (response == null) {
                        return;
                    }
                // The new address is added to the list without changing the address on screen.
                addresses.add(response);
                // Selects the first address flagged default. With none flagged,
                // selectedAddressIndex keeps its value.
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).defaultFlag) {
                        selectedAddressIndex = i;
                        break;
                    }
                }
                rebuildAddressOptions();
                if (addressDialog != null) {
                    // Gives the open picker the refilled options so the new address appears.
                    addressDialog.setItems(addressOptions);
                }
                ToastHelper.showInfoResId(R.string.new_address_created);
            }
        });
    }

    /**
     * switchFlags stays null until this succeeds, and toggleSwitchFlag does nothing while it is
     * null. Errors are shown and leave the toggle icon unchanged.
     */
    private void loadSwitchFlags() {
            // The icon is on only when the depositToContract flag is true. A missing or false
            // value shows it off.
            UserSettingManager.getInstance().fetchUserSwitch(new RequestCallback<UserSwitchEntity>() {
                @Override
                public void onSuccess(UserSwitchEntity userSwitchEntity) {
                    switchFlags = userSwitchEntity.getSwitchFlagMap();
                    switchFlags.toString();
                    toggleImage.setImageResource(Boolean.TRUE.equals(switchFlags.get("depositToContract")) ? R.drawable.switch_on_material : R.drawable.switch_off_material);
                }

                @Override
                public void onError(DravadexException error) {
                    String errorMsg = error.errorMsg;
                    ToastHelper.showError(errorMsg);
                }
            });
    }

    /**
     * Sends the inverse of the stored value, where a missing flag counts as false, so the first
     * toggle of an unset flag sends true.
     */
    private void toggleSwitchFlag(String flagName) {
        if (switchFlags == null) {
            return;
        }

        // Dismissed in both callbacks.
        showLoadingDialog();
        boolean currentValue = Boolean.TRUE.equals(switchFlags.get(flagName));
        boolean newValue = !currentValue;

        UserSettingManager.getInstance().updatePreference(flagName, newValue, new RequestCallback<Map<String, Boolean>>() {
            @Override
            public void onError(DravadexException error) {
                dismissLoadingDialog();
                ToastHelper.showError(error.errorMsg);
            }

            @Override
            public void onSuccess(Map<String, Boolean> data) {
                // The icon is drawn from the map the server returns, not from newValue.
                switchFlags = data;
                toggleImage.setImageResource(Boolean.TRUE.equals(switchFlags.get("depositToContract")) ? R.drawable.switch_on_material : R.drawable.switch_off_material);

                EnabledBean enabledBean = new EnabledBean(Boolean.TRUE.equals(switchFlags.get("depositToContract")));
                // Other subscribers on the default EventBus receive the flag's new state.
                EventBus.getDefault().post(enabledBean);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 268435729
                && data != null) {
            currency = data.getStringExtra("currency");
            isPerp = data.getBooleanExtra("isPerp", false);
            // The toggle's visibility follows the result even when no currency came back.
            // Reloading needs a non-empty currency.
            toggleLayout.setVisibility(isPerp ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(currency)) {
                loadCurrency(currency);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Each screen this activity starts for a result slides in from the right.
        overridePendingTransition(R.anim.siide_in_right, R.anim.side_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bonus privilege and content are fetched again on each resume.
        loadBonusPrivilege();
        loadBonusContent();

    }

    /**
     * Fetches LIMITED_BONUS content, a JSON object whose "rows" array holds position and content
     * fields, and puts the first depositPage row into the banner text.
     */
    private void loadBonusContent() {
            MessageManager.getInstance().fetchContent("LIMITED_BONUS", new RequestCallback<String>() {
                @Override
                public void onError(DravadexException exception) {
                }

                @Override
                public void onSuccess(String response) {
                    // Without a banner view there is nowhere to put the text.
                    if (bonusView == null) {
                        return;
                    }

                    TextView contentView = bonusView.findViewById(R.id.tv_bouns);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.optJSONArray("rows");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject row = jsonArray.optJSONObject(i);
                                // optString gives "" for a missing position, so equals can be
                                // called on it.
                                String position = row.optString("position");


                                String messageEN = row.optString("content");
                                if (position.equals("depositPage")) {
                                    // bonusContent is not cleared before the loop, so with no
                                    // matching row the previous value stays.
                                    bonusContent = messageEN;
                                    break;
                                }
                            }
                            // Blank content leaves the banner text as it was.
                            if (StringUtils.isBlank(bonusContent)) {
                               return;
                           }

                            // mark tags become green spans before HTML rendering. "Get
                            // <mark>10%</mark>" becomes "Get <span
                            // style='color:#03A66D;'>10%</span>".
                            contentView.setText(HtmlCompat.fromHtml(bonusContent.replace("<mark>", "<span style='color:#03A66D;'>")
                                    .replace("</mark>", "</span>"), Html.FROM_HTML_MODE_LEGACY));

                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves the banner text as it was.
                        return;
                    }
                }



            });

    }


}
