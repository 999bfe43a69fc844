/*
 * Presents a bottom sheet that confirms a subscription. It shows the user's profile, the price in
 * its quote currency, the payment interval, and an estimated amount in a chosen settlement coin.
 * The constructor builds every view through initViews and applies coin 0, USDT. Picking another
 * coin from the lazily built popup goes through ConfirmCoinListener back into applyCoin. Each coin
 * change asks SocialManager for a conversion, and only a reply for the coin still shown updates
 * the estimate and the settleCurrency and settleAmount fields. Confirm packs the subscription
 * fields and settleCurrency into a map for the SubscribeListener without closing the sheet.
 */
package app.social2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import theme.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.social.comments.TextOptionAdapter;
import app.ui.ImageLoader;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import compat.ColorUtil;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeConfirmDialog extends BottomSheetDialog {

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public LinearLayout currencyToggle;
    public TextView confirmButton;
    public TextView selectedCoinText;
    public TextView amountText;
    public TextView settleText;
    public TextView intervalText;
    public TextView statusView;
    public ImageView avatarView;
    public TextView nickNameView;
    public TextView nickNameLabel;
    public TextView introText;
    public TextView introFullText;
    public ImageView coverView;
    public TextView profileButton;
    public ImageView closeButton;
    public ImageView coinIcon;

    public TextOptionAdapter coinAdapter;
    /**
     * Built on the first coin tap and reused afterwards; ConfirmCoinListener dismisses it after a
     * pick.
     */
    public ListPopupWindow coinPopup;
    /**
     * Fixed order USDT, BTC, ETH. applyCoin maps position 0, position 1 and any other index onto
     * these three codes.
     */
    public ArrayList<String> coinNames = new ArrayList<>();

    public SubscribeListener listener;
    public Context context;
    public ResumeSubscriptionModel subscription;
    public UserData user;
    /**
     * Starts as the new subscription's currency and changes only when a conversion reply for the
     * still-selected coin arrives.
     */
    public String settleCurrency = "";
    /**
     * Initially the raw subscription amount as text; later the converted amount from the last
     * accepted reply.
     */
    public String settleAmount = "";

    /**
     * All views are built here. The profile views check for a null userData before using it.
     */
    public SubscribeConfirmDialog(Context context, ResumeSubscriptionModel model, UserData userData, SubscribeListener callback) {
        super(context, StyleRes.bottom_sheet_dialog);
        this.subscription = model;
        this.context = context;
        this.user = userData;
        this.listener = callback;
        this.initViews();
    }

    private void initViews() {
        // The window background is painted with the dialog color before the content is set.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.dialog_background)));
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_subscribe_confirm, null);
        this.setContentView(contentView);

        closeButton = contentView.findViewById(ResourceIds.iv_close);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        avatarView = contentView.findViewById(ResourceIds.iv_avatar);
        nickNameView = contentView.findViewById(ResourceIds.tv_nick_name);
        currencyToggle = contentView.findViewById(ResourceIds.ll_coin);
        selectedCoinText = contentView.findViewById(ResourceIds.tv_coin);
        amountText = contentView.findViewById(ResourceIds.tv_amount);
        settleText = contentView.findViewById(ResourceIds.tv_pay_amount);
        intervalText = contentView.findViewById(ResourceIds.tv_interval);
        confirmButton = contentView.findViewById(ResourceIds.tv_confirm);
        introText = contentView.findViewById(ResourceIds.tv_intro);
        coverView = contentView.findViewById(ResourceIds.iv_cover);
        statusView = contentView.findViewById(ResourceIds.tv_status);
        nickNameLabel = contentView.findViewById(ResourceIds.tv_nick_name_label);
        profileButton = contentView.findViewById(ResourceIds.tv_profile);
        contentLayout = contentView.findViewById(ResourceIds.ll_content);
        loadingLayout = contentView.findViewById(ResourceIds.ll_loading);
        introFullText = contentView.findViewById(ResourceIds.tv_intro_full);
        coinIcon = contentView.findViewById(ResourceIds.iv_coin);
        // Seed values used by onConfirmClick until a conversion reply is accepted; for example, an
        // amount of 10.0 becomes the text 10.0.
        settleCurrency = subscription.getNewSubscription().getCurrency();
        settleAmount = subscription.getNewSubscription().getAmount() + "";
        // Requests the BTC icon first; applyCoin(0) at the end requests the USDT icon in its
        // place.
        DomainConfig.loadCoinIcon(this.getContext(), "BTC", coinIcon);
        // Both intro views are hidden together when there is no user or the introduction is blank.
        // Otherwise both are shown with the same text.
        if (user == null || StringUtils.isBlank(user.getSelfIntroduction())) {
            introText.setVisibility(View.GONE);
            introFullText.setVisibility(View.GONE);
        } else {
            introText.setVisibility(View.VISIBLE);
            introText.setText(user.getSelfIntroduction());
            introFullText.setVisibility(View.VISIBLE);
            introFullText.setText(user.getSelfIntroduction());
        }
        // The name goes into two labels, and the photo into both the avatar and the cover, each
        // loaded cropped through ImageLoader.
        if (user != null) {
            nickNameView.setText(user.getNickName());
            nickNameLabel.setText(user.getNickName());
            ImageLoader.loadCroppedImage(context, user.getPhotoUri(), avatarView);
            ImageLoader.loadCroppedImage(context, user.getPhotoUri(), coverView);
        }
        profileButton.setOnClickListener(v -> onProfileClick(v));
        // Price with two decimals rounded half up, followed by the quote currency; for example,
        // 12.5 and USDT show as 12.50 USDT.
        amountText.setText(NumberFormatUtils.formatFixedHalfUp(subscription.getNewSubscription().getAmount(), 2) + " " + subscription.getNewSubscription().getCurrency());
        DateUtils.getDayOfMonth();
        String intervalLabel = "";
        // An unknown interval hides the interval view; its text is still set to the empty label
        // below.
        if (subscription.getNewSubscription().getPaymentInterval().equals("Forever")) {
            intervalLabel = "One-time payment";
        } else if (subscription.getNewSubscription().getPaymentInterval().equals("PerMonth")) {
            intervalLabel = "Monthly payment";
        } else if (subscription.getNewSubscription().getPaymentInterval().equals("PerQuarter")) {
            intervalLabel = "Quarterly payment";
        } else if (subscription.getNewSubscription().getPaymentInterval().equals("PerYear")) {
            intervalLabel = "Yearly payment";
        } else {
            intervalText.setVisibility(View.GONE);
        }
        intervalText.setText(intervalLabel);
        // This order must match the index checks in applyCoin: 0 is USDT, 1 is BTC, anything else
        // is ETH.
        coinNames.add("USDT");
        coinNames.add("BTC");
        coinNames.add("ETH");
        coinAdapter = new TextOptionAdapter(context, coinNames);
        coinAdapter.setSelectedIndex(0);
        currencyToggle.setOnClickListener(v -> onCoinClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        // Triggers the first conversion request, for USDT.
        applyCoin(0);
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    private void onProfileClick(View v) {
        this.dismiss();
    }

    private void onCoinClick(View v) {
        // Built once. Its width is the screen width minus 40dp, it is centred by gravity 17
        // (Gravity.CENTER), and it sits 14px below its anchor, which is the view from the first
        // tap.
        if (coinPopup == null) {
            coinPopup = new ListPopupWindow(context);
            coinPopup.setBackgroundDrawable(ColorUtil.getDrawable(context, ResourceIdsA.bg_popup));
            coinPopup.setAdapter(coinAdapter);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels - DisplayUtils.dpToPx(40.0f);
            coinPopup.setWidth(width);
            coinPopup.setVerticalOffset(14);
            coinPopup.setDropDownGravity(17);
            coinPopup.setAnchorView(v);
        }
        // A fresh listener is attached each time the popup opens; each one routes the pick back
        // into applyCoin.
        coinPopup.setOnItemClickListener(new ConfirmCoinListener(this));
        coinPopup.show();
    }

    private void onConfirmClick(View v) {
        // Nothing is sent without a listener, and the sheet is not dismissed here in either case.
        if (listener != null) {
            HashMap<String, Object> params = new HashMap<>();
            // amount and currency are the subscription's own price. settleCurrency is the last
            // accepted coin, which is still the quote currency if no conversion reply has been
            // accepted.
            params.put("amount", subscription.getNewSubscription().getAmount());
            params.put("channelId", user.getChannelId());
            params.put("currency", subscription.getNewSubscription().getCurrency());
            params.put("nickName", user.getNickName());
            params.put("paymentInterval", subscription.getNewSubscription().getPaymentInterval());
            params.put("settleCurrency", settleCurrency);
            params.put("subscribeType", subscription.getNewSubscription().getSubscribeType());
            listener.onSubscribeRequested(params);
        }
    }

    /**
     * Package-private so ConfirmCoinListener can call it. The coin label is updated before the
     * request because the reply handler compares its coin with that label.
     */
    void applyCoin(int index) {
        coinAdapter.setSelectedIndex(index);
        selectedCoinText.setText(coinNames.get(index));
        DomainConfig.loadCoinIcon(this.getContext(), coinNames.get(index), coinIcon);
        // Example: index 2, or any index above 1, requests an ETH quote for the subscription
        // amount.
        if (index == 0) {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "USDT");
        } else if (index == 1) {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "BTC");
        } else {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "ETH");
        }
    }

    private void fetchConversion(double amount, String quoteCurrency, String settleCurrency) {
        // A zero or negative amount sends nothing, leaving the previous estimate and settle fields
        // unchanged.
        if (amount <= 0.0d) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("quoteCurrency", quoteCurrency);
        params.put("settleCurrency", settleCurrency);
        SocialManager.getInstance().inquirySubscription(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply for a coin that is no longer selected is ignored.
                if (!settleCurrency.equals(selectedCoinText.getText().toString())) {
                    return;
                }
                // Example: a reply of 0.00021 for BTC is shown as ≈ 0.00021 BTC.
                settleText.setText(String.format("\u2248 %s %s", result, settleCurrency));
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the accepted coin.
                SubscribeConfirmDialog.this.settleCurrency = settleCurrency;
                settleAmount = result;
            }

            @Override
            public void onError(DravadexException ex) {
                // A failure only shows a toast; the label and fields keep their earlier values.
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    /**
     * Only swaps the stored model and user. Views built in initViews are not redrawn, but later
     * confirm clicks and coin changes read the new values.
     */
    public void updateData(ResumeSubscriptionModel model, UserData userData) {
        this.subscription = model;
        this.user = userData;
    }

    /**
     * The status and content are hidden and the loading row is shown.
     */
    public void showLoadingState() {
        statusView.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the parameter map built by onConfirmClick.
     */
    public interface SubscribeListener {
        void onSubscribeRequested(HashMap<String, Object> params);
    }
}
