/*
 * Lets the user create a withdrawal address for a coin and network, or edit or delete one passed
 * in through the launching intent. onCreate binds views and listeners and then calls initData,
 * which either loads the network list for the default coin or fills the form from the passed item.
 * chainList and tChainSettingItemList are built in the same order, so one index selects the same
 * network in both, and tChainSetting holds the chosen network. Address edits re-run completedState
 * to enable the submit button, while scanning or touching the background runs rechargeMatch to
 * pick a network from the address. Submitting goes straight to add, or through an email
 * verification dialog when the verify box is ticked, and add then routes to the update or create
 * request.
 */
package com.dravadex.pro.ui.setting.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.chain.TChainSettingItem;
import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.view.VerificationDialog;
import com.dravadex.pro.view.base.CommonTopBar;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.dialogs.DialogListenerUtils;
import app.dialogs.OptionPickerSheet;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.ui.DialogUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import app.callback.DialogAction;

import dialog.ConfirmDialog;

import compat.ColorUtil;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AddAddressActivity extends BaseActivity {

    // ===================== Views =====================
    private CommonTopBar commonTopBar;
    /**
     * Title text view of the top bar; initData replaces its text when the caller passes titleIsAdd
     * as false.
     */
    private TextView titleView;
    /**
     * Delete icon of the top bar; hidden in onCreate and shown only when an existing item that is
     * not a recent address is being edited.
     */
    private ImageView rightIcon;
    private RelativeLayout layoutCoin;
    private ImageView ivCoin;
    private TextView tvCoinName;
    private TextView tvCoinFullName;
    private LinearLayout rootLayout;

    private EditText etAddress;
    private ImageView ivScan;
    private RelativeLayout layoutChain;
    private TextView tvChainName;
    private TextView tvChainFullName;
    private EditText etRemark;
    private LinearLayout checkBoxLayout;
    private ImageView checkBoxIcon;
    private TextView remarkCount;
    private TextView submitBtn;
    /**
     * Memo/tag input row; it is always shown or hidden together with layoutHide, following the
     * item's tag at first and then the selected network's tagPolicy.
     */
    private RelativeLayout layoutMemoTag;
    private EditText etMemoTag;
    private LinearLayout layoutHide;

    private LinearLayout extraLayout;

    private ImageView helpIcon;

    // ===================== Data =====================
    private AppCompatActivity host;
    /**
     * Coin used when no address item is passed in; edit mode overwrites it with the item's
     * currency.
     */
    private String coinSymbol = "BTC";
    /**
     * Picker rows, one per TChainSettingItem and in the same order, so onMatchSuccess can use one
     * index for both lists; each row keeps the network's address regex as its detail.
     */
    private ArrayList<OptionPickerSheet.OptionItem> chainList = new ArrayList<>();
    private AddressData.AddressItem editItem;
    /**
     * Networks for the current coin from the last successful settings response; null until that
     * response arrives.
     */
    private ArrayList<TChainSettingItem> tChainSettingItemList;
    /**
     * Currently selected network, or null when none is chosen; rechargeMatch only auto-selects
     * while it is null, and addAddress refuses to send without it.
     */
    private TChainSettingItem tChainSetting;
    /**
     * Chain key sent by updateAddress; it starts from the edited item's chain and is replaced by
     * the chainName of any network later selected.
     */
    private String keyChain;
    /**
     * Mirrors the verify checkbox; when true, submit goes through the verification dialog, and the
     * flag is also sent with the request.
     */
    private boolean isVerify = false;
    // Stays true only when an existing address item was passed in
    private boolean isAdd = true;
    private boolean isRecent = false;
    private boolean haveDisabledChain = false;

    // ===================== Dialogs / Sheets =====================
    private ConfirmDialog confirmDialog;
    /**
     * Network picker, built on first open and reused on later opens.
     */
    private OptionPickerSheet chainSheet;

    // ===================== Scan =====================
    ActivityResultLauncher<ScanOptions> barLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent == null) {
                getLogger().debug("scan cancelled");
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                getLogger().debug("scan missing permission");
            }
        } else {
            String resultStr = result.getContents();
            getLogger().debug("scan result: %s", resultStr);
            if (!TextUtils.isEmpty(resultStr)) {
                etAddress.setText(resultStr);
                // Setting the text only refreshes the button through the watcher; matching the
                // scanned address to a network happens here.
                rechargeMatch();
            }
        }
    });

    // ===================== Activity =====================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_add_address);
        host = this;

        commonTopBar = findViewById(ResourceIds.top_bar);
        layoutCoin = findViewById(ResourceIds.layout_coin);
        ivCoin = findViewById(ResourceIds.iv_coin);
        tvCoinName = findViewById(ResourceIds.tv_coin_name);
        tvCoinFullName = findViewById(ResourceIds.tv_coin_full_name);
        etAddress = findViewById(ResourceIds.et_address);
        ivScan = findViewById(ResourceIds.iv_scan);
        layoutChain = findViewById(ResourceIds.layout_chain);
        tvChainName = findViewById(ResourceIds.tv_chain_name);
        tvChainFullName = findViewById(ResourceIds.tv_chain_full_name);
        etRemark = findViewById(ResourceIds.et_remark);
        checkBoxLayout = findViewById(ResourceIds.ll_check_box);
        checkBoxIcon = findViewById(ResourceIds.iv_check_box);
        remarkCount = findViewById(ResourceIds.tv_remark_count);
        submitBtn = findViewById(ResourceIds.tv_submit);
        // The title and right icon come from the top bar rather than from the layout.
        titleView = commonTopBar.getTitleTextView();
        rightIcon = commonTopBar.getRightImageView();
        rightIcon.setVisibility(View.GONE);
        layoutMemoTag = findViewById(ResourceIds.layout_memo_tag);
        etMemoTag = findViewById(ResourceIds.et_memo_tag);
        layoutHide = findViewById(ResourceIds.ll_hide);

        extraLayout = findViewById(ResourceIds.ll_extra);

        helpIcon = findViewById(ResourceIds.iv_help);

        layoutCoin.setOnClickListener(this::onCoinSelect);

        rootLayout = findViewById(ResourceIds.ll_root);
        // A touch on the background hides the keyboard, ends address editing and tries to match a
        // network; returning false leaves the touch unconsumed.
        rootLayout.setOnTouchListener((v, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            etAddress.clearFocus();
            rechargeMatch();
            return false;
        });

        helpIcon.setOnClickListener((view) -> {
            DialogUtils.showTitledDialog(this, getString(ResourceIds2.address_tips_title), getString(ResourceIds2.address_tips_content)).show();
        });

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etAddress.getLineCount()>1) {
                    etAddress.setBackground(ColorUtil.getDrawable(AddAddressActivity.this,ResourceIdsA.bg_round_normal));
                } else {
                    etAddress.setBackground(ColorUtil.getDrawable(AddAddressActivity.this, ResourceIdsA.bg_round_normal));
                }
                // Each address edit re-evaluates whether submit may be enabled, but does not match
                // a network.
                completedState();
            }
        });
        // Posted so the check runs after layout, when getLineCount reflects the wrapped text.
        etAddress.post(new Runnable() {
            @Override
            public void run() {

                if (etAddress.getLineCount()>1) {
                    etAddress.setBackground(ColorUtil.getDrawable(AddAddressActivity.this, ResourceIdsA.bg_round_normal));
                } else {
                    etAddress.setBackground(ColorUtil.getDrawable(AddAddressActivity.this, ResourceIdsA.bg_round_normal));

                }
            }
        });

        layoutChain.setOnClickListener(this::onChainSelect);

        // Sets the initial box icon from the default flag; initData sets it again from the edited
        // item.
        checkBoxIcon.setImageResource(isVerify ? ResourceIdsA.ic_check_selected : ResourceIdsA.ic_check_normal);
        checkBoxLayout.setOnClickListener(this::onVerifyToggle);

        etMemoTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                completedState();
            }
        });

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remark length against 20, e.g. seven characters give "7/20"; this
                // watcher displays the count only and does not cut the text.
                remarkCount.setText(String.format("%d/20", s.length()));
            }
        });

        submitBtn.setOnClickListener(this::onSubmitClick);

        // Runs after the watchers are attached, so the setText calls in initData also update the
        // button state and the remark counter.
        initData();

        ivScan.setOnClickListener(this::onScan);
    }

    // ===================== Lifecycle Init =====================
    private void initData() {
        Intent intent = getIntent();
        // A missing extra yields null, which selects new-address mode below.
        editItem = (AddressData.AddressItem) intent.getSerializableExtra("addressItem");
        isRecent = intent.getBooleanExtra("isRecent", false);
        // This flag only changes the title text; the create or update choice depends on editItem.
        boolean isAdd_title = intent.getBooleanExtra("titleIsAdd", true);
        if (!isAdd_title) {
            titleView.setText(getText(ResourceIds2.edit_address));
        }
        // New address: load the default coin's networks with nothing preselected, and clear isAdd
        // so add() creates rather than updates.
        if (editItem == null) {
            switchCoin(coinSymbol);
            isAdd = false;
            return;
        }

        // Recent addresses cannot be deleted from here, so the delete icon stays hidden for them.
        rightIcon.setVisibility(isRecent ? View.GONE : View.VISIBLE);

        rightIcon.setOnClickListener(this::showDeleteDialog);

        coinSymbol = editItem.currency;
        DomainConfig.loadCoinIcon(this, coinSymbol, ivCoin);
        tvCoinName.setText(coinSymbol);
        // Shows the coin's name from the market cache after a "| " prefix beside the symbol.
        tvCoinFullName.setText(String.format("| %s", MarketInfoCache.getInstance().getCoinName(coinSymbol)));

        keyChain = editItem.chain;
        tvChainName.setText(editItem.network);
        tvChainFullName.setText(editItem.chainDisplayName);
        etAddress.setText(editItem.address);
        etRemark.setText(editItem.remark);
        // The checkbox starts from the item's saved verify flag.
        isVerify = editItem.verifyTag;
        checkBoxIcon.setImageResource(isVerify ? ResourceIdsA.ic_check_selected : ResourceIdsA.ic_check_normal);

        // Memo visibility starts from whether the item has a tag; initChainInfo later overrides it
        // from the matching network's tagPolicy.
        if (!TextUtils.isEmpty(editItem.tag)) {
            layoutMemoTag.setVisibility(View.VISIBLE);
            layoutHide.setVisibility(View.VISIBLE);
            etMemoTag.setText(editItem.tag);
        } else {
            layoutMemoTag.setVisibility(View.GONE);
            layoutHide.setVisibility(View.GONE);
        }

        // needChangeSelect is false, so the callback keeps the item's network and only looks up
        // its setting by network name.
        initChainInfo(coinSymbol, false);
    }

    // ===================== Network =====================
    private void initChainInfo(String coinSymbol, boolean needChangeSelect) {
        // Both are reset before the request; the success callback appends the new rows.
        chainList.clear();
        haveDisabledChain = false;
        UserProfileManager.getInstance().getChainSettings(coinSymbol, "Withdraw", new RequestCallback<TChainSettingResp>() {
            @Override
            public void onSuccess(TChainSettingResp resp) {
                // The loading dialog is dismissed on every outcome because switchCoin shows one
                // before calling here.
                dismissLoadingDialog();
                // With no settings at all, the network display and keyChain are cleared, so an
                // update would send an empty chain key.
                if (resp == null || resp.chainSettings == null) {
                    tvChainName.setText("");
                    tvChainFullName.setText("");
                    keyChain = "";
                    return;
                }
                // Looks up by the field coinSymbol rather than the parameter, so the list matches
                // the coin current when the response arrives.
                tChainSettingItemList = resp.chainSettings.get(AddAddressActivity.this.coinSymbol);
                if (tChainSettingItemList == null || tChainSettingItemList.isEmpty()) {
                    // An empty list leaves chainList empty, so the picker offers nothing and
                    // rechargeMatch finds no match.
                    return;
                }

                for (TChainSettingItem item : tChainSettingItemList) {

                    // The network name becomes the row title, the negated enable flag marks it
                    // disabled, the address regex becomes its detail and the display name its
                    // label.
                    chainList.add(new OptionPickerSheet.OptionItem(
                            item.network,
                            !item.chainEnable,
                            item.addressRegex,
                            item.displayName,
                            0,
                            "",
                            "",
                            ""
                    ));
                    if (!item.chainEnable) {
                        haveDisabledChain = true;
                    }

                    // Only while opening an existing item: the item's network is found by name and
                    // becomes the selection without clearing the memo.
                    if (!needChangeSelect) {
                        if (editItem != null && editItem.network.equals(item.network)) {
                            tChainSetting = item;
                            // tagPolicy 0 means the network takes no memo/tag; any other value
                            // shows the field.
                            if (tChainSetting.tagPolicy == 0) {
                                layoutHide.setVisibility(View.GONE);
                                layoutMemoTag.setVisibility(View.GONE);
                            } else {
                                layoutHide.setVisibility(View.VISIBLE);
                                layoutMemoTag.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows a loading dialog, updates the coin header, clears any selected network through
     * onMatchSuccess(0, false), then refetches networks with needChangeSelect true so nothing is
     * preselected.
     */
    private void switchCoin(String coinSymbol) {
        showLoadingDialog();
        this.coinSymbol = coinSymbol;
        DomainConfig.loadCoinIcon(this, coinSymbol, ivCoin);
        tvCoinName.setText(this.coinSymbol);
        tvCoinFullName.setText(String.format("| %s", MarketInfoCache.getInstance().getCoinName(this.coinSymbol)));
        onMatchSuccess(0, false);
        initChainInfo(this.coinSymbol, true);
    }

    // ===================== UI Actions =====================
    private void onCoinSelect(View view) {
        // Opens the coin search with request code 7; the chosen coin is read back in
        // onActivityResult.
        SearchCoinActivity.startForResult(this, 7);
    }

    private void onChainSelect(View view) {
        showTChainPicker(layoutChain, chainList);
    }

    private void onVerifyToggle(View view) {
        // The toggle is local until submit, where it decides whether the verification dialog is
        // shown.
        isVerify = !isVerify;
        checkBoxIcon.setImageResource(isVerify ? ResourceIdsA.ic_check_selected : ResourceIdsA.ic_check_normal);
    }

    private void onSubmitClick(View view) {
        if (!isVerify) {
            // Without verification the request is sent with an empty code and no dialog.
            add("", null);
            return;
        }
        showVerifyDialog();
    }

    private void onScan(View view) {
        etAddress.clearFocus();
        PermissionRequest.create(this)
                .add(Manifest.permission.CAMERA)
                .request(new AndroidxAdapter());
    }

    /**
     * Permission callback for the camera request: any denial shows the camera permission
     * explanation, and full grant launches the scanner with the app's own capture screen.
     */
    private class AndroidxAdapter implements PermissionCallback {
        @Override
        public void onResult(List<String> deniedPermissions, boolean isPermanentlyDenied) {
            DialogUtils.showPermissionDialog(AddAddressActivity.this, ResourceIds2.camera_permission_title, ResourceIds2.camera_permission_content);
        }

        @Override
        public void onAllGranted() {
            ScanOptions options = new ScanOptions();
            options.setCaptureActivity(CaptureActivity.class);
            barLauncher.launch(options);
        }
    }

    // ===================== Network Actions =====================
    private void add(String emailcode, VerificationDialog verificationDialog) {
        // isAdd and editItem together mean an existing address is edited, so it is updated by its
        // ID turned into a string; otherwise a new one is created.
        if (isAdd && editItem != null) {
            updateAddress("" + editItem.ID, emailcode, verificationDialog);
            return;
        }
        addAddress(emailcode, verificationDialog);
    }

    // ===================== State =====================
    private void completedState() {
        // The button needs a non-empty address in every case.
        String address = etAddress.getText().toString();
        boolean checked = !TextUtils.isEmpty(address);

        // When editing and no network has been resolved yet, a non-empty address alone is enough
        // to enable submit.
        if (isAdd && tChainSetting == null) {
            if (checked) {
                submitBtn.setTextColor( ColorUtil.getColor(this,ColorRes.text_enabled));

                submitBtn.setBackground(getDrawable(ResourceIdsA.bg_round_active));
                submitBtn.setEnabled(true);
            } else {
                submitBtn.setTextColor(ColorUtil.getColor(this, ColorRes.text_disabled));
                submitBtn.setBackground(getDrawable(ResourceIdsA.bg_round_normal));
                submitBtn.setEnabled(false);
            }
            return;
        }

        // With no network selected in create mode, the button keeps whatever state it already had.
        if (tChainSetting == null) return;

        // With a network, a memo is also required unless tagPolicy is 0; e.g. tagPolicy 1, address
        // "abc" and an empty memo leave the button disabled.
        if ((tChainSetting.tagPolicy == 0 || !TextUtils.isEmpty(etMemoTag.getText().toString())) && checked) {
            submitBtn.setTextColor(ColorUtil.getColor(this,ColorRes.text_enabled));
            submitBtn.setBackground(getDrawable(ResourceIdsA.bg_round_active));
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setTextColor(ColorUtil.getColor(this,ColorRes.text_disabled));
            submitBtn.setBackground(getDrawable(ResourceIdsA.bg_round_normal));
            submitBtn.setEnabled(false);
        }
    }

    private boolean checkInput() {
        // The address counts as valid for the coin if any network has a blank regex or a regex
        // that matches the whole text.
        boolean addressMatch = false;
        for (TChainSettingItem item : tChainSettingItemList) {
            if (StringUtils.isBlank(item.addressRegex) || Pattern.matches(item.addressRegex, etAddress.getText().toString())) {
                addressMatch = true;
                break;
            }
        }
        // Nothing filled in
        if (StringUtils.isBlank(etAddress.getText().toString())) {
            // A blank address passes; completedState already keeps submit disabled in that case.
            return true;
        }
        // A non-empty memo must fully match the network's tag regex; an empty memo passes this
        // check.
        if (tChainSetting.tagPolicy != 0
                && !Pattern.matches(tChainSetting.tagRegex, etMemoTag.getText().toString())
                && !StringUtils.isBlank(etMemoTag.getText().toString())) {
            DravadexSnackbar.showErrorResId(ResourceIds2.tag_format_error);
            return false;
        }

        if (!addressMatch) {
            ToastHelper.showErrorResId(ResourceIds2.address_format_error);
            return false;
        }

        // The address must also fit the selected network; e.g. an address matching only network A
        // while network B is selected gives the network-mismatch error.
        if (!StringUtils.isBlank(tChainSetting.addressRegex) && !Pattern.matches(tChainSetting.addressRegex, etAddress.getText().toString())) {
            ToastHelper.showErrorResId(ResourceIds2.address_network_mismatch);
            return false;
        }

        return true;
    }

    // ===================== Match Logic =====================
    // Selects the network automatically when exactly one network's regex matches the address
    private void rechargeMatch() {
        // Only tries when no network is chosen, so a manual or earlier selection is never
        // replaced.
        if (tChainSetting == null) {
            String address = etAddress.getText().toString();
            int chainIndex = -1;
            int count = 0;

            for (int i = 0; i < chainList.size(); i++) {
                OptionPickerSheet.OptionItem item = chainList.get(i);
                if (StringUtils.isBlank(address)) continue;
                if (StringUtils.isBlank(item.detail)) continue;
                if (Pattern.matches(item.detail, address)) {
                    count++;
                    chainIndex = i;
                }
            }

            // Selects only on a single match; if two networks share a matching regex, count is 2
            // and the user must pick one.
            if (count == 1) {
                onMatchSuccess(chainIndex, true);
            }
        }
        // Runs whether or not a match happened, so the button follows the address text.
        completedState();
    }

    private void onMatchSuccess(int position, boolean matchedSuccessfully) {
        if (matchedSuccessfully) {
            // position indexes both lists, which holds because initChainInfo fills them in the
            // same order.
            keyChain = tChainSettingItemList.get(position).chainName;
            tChainSetting = tChainSettingItemList.get(position);
            tvChainName.setText(chainList.get(position).title);
            tvChainFullName.setText(chainList.get(position).label);

            if (tChainSetting.tagPolicy == 0) {
                layoutHide.setVisibility(View.GONE);
                layoutMemoTag.setVisibility(View.GONE);
            } else {
                layoutHide.setVisibility(View.VISIBLE);
                layoutMemoTag.setVisibility(View.VISIBLE);
                // A network that uses a memo starts with an empty memo field, so a memo typed for
                // another network is not carried over.
                etMemoTag.setText("");
            }
        } else {
            // Clears the selection and shows the hint; position is ignored in this branch.
            tChainSetting = null;
            tvChainName.setText(getText(ResourceIds2.select_network_hint));
            tvChainFullName.setText("");
        }
    }

    // ===================== Dialogs / Sheets =====================
    private void showDeleteDialog(View view) {
        confirmDialog = new ConfirmDialog(host).setListener(new DialogCallback());
        confirmDialog.setTitleText(getString(ResourceIds2.delete_address_title));
        confirmDialog.setContentText(getString(ResourceIds2.delete_address_content));
        confirmDialog.setConfirmText(getString(ResourceIds2.confirm));
        confirmDialog.show();
    }

    private void showTChainPicker(View view, ArrayList<OptionPickerSheet.OptionItem> list) {
        // The displayed network name is used to find which row to preselect.
        String chainName = tvChainName.getText().toString();
        String address = etAddress.getText().toString();
        int chainIndex = 0;

        for (int i = 0; i < list.size(); i++) {
            OptionPickerSheet.OptionItem item = list.get(i);
            // Rows whose regex rejects the typed address are marked unselectable; a blank regex or
            // blank address leaves every row selectable.
            item.selectable = StringUtils.isBlank(item.detail) || StringUtils.isBlank(address) || Pattern.matches(item.detail, address);
            if (item.title.equals(chainName)) {
                // If no title equals the shown text, for example while the hint is displayed, the
                // first row is preselected.
                chainIndex = i;
            }
        }

        if (chainSheet == null) {
            chainSheet = new OptionPickerSheet(AddAddressActivity.this, 17, haveDisabledChain, false);
            chainSheet.setTitleRes(ResourceIds2.select_network);
            // A picked row goes through the same path as an automatic match, and then the button
            // state is refreshed.
            chainSheet.setOptions(chainList, result -> {
                onMatchSuccess(result, true);
                completedState();
            });
        }
        chainSheet.setSelectedIndex(chainIndex);
        chainSheet.show();
    }

    private void showVerifyDialog() {
        // The dialog targets the signed-in user's email; Listener.verifySingle passes the entered
        // code back to add.
        final VerificationDialog emailNoticeDialog = VerificationDialog.createDefaultDialog(this,
                UserManagerProvider.getInstance().getUserStateInfo().email, new Listener());

        emailNoticeDialog.setToggleVisible(false);
        emailNoticeDialog.setMessage(getString(ResourceIds2.confirm));
        emailNoticeDialog.show();
    }

    private void addAddress(String emailCode, final VerificationDialog verificationDialog) {
        // Creating requires a chosen network before the input checks run, since checkInput reads
        // tChainSetting.
        if (tChainSetting == null) {
            DravadexSnackbar.showErrorResId(ResourceIds2.select_network_error);
            return;
        }
        if (!checkInput()) {
            return;
        }
        showLoadingDialog();
        // Create sends the selected network's chainName, while update sends keyChain.
        WithdrawManager.getInstance().createWithdrawAddress(
                etAddress.getText().toString(),
                coinSymbol,
                etRemark.getText().toString(),
                etMemoTag.getText().toString(),
                tChainSetting.chainName,
                emailCode,
                isVerify,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dismissLoadingDialog();
                        ToastHelper.showInfoResId(ResourceIds2.operation_success);
                        // On success the verification dialog, if open, is closed before the screen
                        // finishes.
                        if (verificationDialog != null && verificationDialog.isShowing()) {
                            verificationDialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        dismissLoadingDialog();
                        // While the verification dialog is open, its inputs are cleared and the
                        // error is shown on the dialog so it appears above it.
                        if (verificationDialog != null && verificationDialog.isShowing()) {
                            verificationDialog.clearInputs();
                            DravadexSnackbar.forDialog(verificationDialog).error(e.errorMsg);
                        } else {
                            DravadexSnackbar.showError(e.errorMsg);
                        }
                    }
                }
        );
    }

    /**
     * Receives as phoneCode the same value add passes as emailcode, and sends keyChain, which may
     * still be the edited item's original chain.
     */
    private void updateAddress(String withdrawAddrID, String phoneCode, final VerificationDialog verificationDialog) {
        showLoadingDialog();
        WithdrawManager.getInstance().updateWithdrawAddress(
                withdrawAddrID,
                etAddress.getText().toString(),
                coinSymbol,
                etRemark.getText().toString(),
                etMemoTag.getText().toString(),
                keyChain,
                phoneCode,
                isVerify,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dismissLoadingDialog();
                        ToastHelper.showInfoResId(ResourceIds2.operation_success);
                        if (verificationDialog != null && verificationDialog.isShowing()) {
                            verificationDialog.dismiss();
                        }
                        finish();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        dismissLoadingDialog();
                        if (verificationDialog != null && verificationDialog.isShowing()) {
                            verificationDialog.clearInputs();
                            DravadexSnackbar.forDialog(verificationDialog).error(e.errorMsg);
                        } else {
                            DravadexSnackbar.showError(e.errorMsg);
                        }
                    }
                }
        );
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // On a successful result with this request code, a non-empty "currency" extra switches
            // to that coin; the button state is refreshed either way.
            if (requestCode == 0x10000111) {
                if (data != null) {
                    String tempCurrency = data.getStringExtra("currency");
                    coinSymbol = tempCurrency;
                    if (!TextUtils.isEmpty(tempCurrency)) {
                        switchCoin(coinSymbol);
                    }
                }
                completedState();
            }
        }
    }

    // ===================== Inner Classes =====================
    private class Listener implements VerificationDialog.VerifyListener {
        @Override
        public void requestCode(DialogAction action) {

        }

        @Override
        public void verifySingle(final VerificationDialog dialog, String input) {
            add(input, dialog);
        }

        @Override
        public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
            DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
        }
    }

    /**
     * Confirm-dialog callback for the delete action: cancel only closes the dialog, and confirm
     * deletes the edited item by its ID.
     */
    private class DialogCallback implements ConfirmDialog.ConfirmListener {

        @Override
        public void onCancel() {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }

        @Override
        public void onConfirm() {
            WithdrawManager.getInstance().deleteWithdrawAddress(String.valueOf(editItem.ID), new ResultCallback());
        }

        /**
         * On success the dialog is closed and the screen finishes; on failure the error is shown
         * and the dialog stays open.
         */
        private class ResultCallback implements RequestCallback<String> {
            @Override
            public void onSuccess(String s) {
                ToastHelper.showInfoResId(ResourceIds2.operation_success);
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                finish();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        }
    }

    // ===================== Navigation =====================
    public static void start(Context context) {
        // No extras are set, so the screen opens in new-address mode.
        Intent intent = new Intent(context, AddAddressActivity.class);
        context.startActivity(intent);
    }

    /**
     * The isAdd argument is stored as "titleIsAdd" and only picks the title; passing an item makes
     * the screen edit it.
     */
    public static void startEdit(Context context, AddressData.AddressItem addressItem, boolean isRecent, boolean isAdd) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("addressItem", addressItem);
        intent.putExtra("isRecent", isRecent);
        intent.putExtra("titleIsAdd", isAdd);
        context.startActivity(intent);
    }

}
