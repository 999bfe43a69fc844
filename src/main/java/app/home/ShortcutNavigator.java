/*
 * Turns a shortcut code string into navigation: handleShortcut matches the code against a fixed
 * set of names and starts the matching screen from the stored context. Most codes open an activity
 * directly, and several open a web view with a URL taken from DomainConfig. The withdraw code
 * first checks the user's totp flag and may show a dialog instead of the withdrawal screen.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.dravadex.pro.ui.main.home.topview.TopMenuServices;
import com.dravadex.pro.ui.main.market.MarketsActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.GoogleAuthSettingActivity;
import com.dravadex.pro.ui.setting.profile.AskedQuestionsActivity;
import com.dravadex.pro.ui.setting.profile.BlogActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import alert.UserManagerProvider;
import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.StringIds;
import app.util.StringUtils;
import appconfig.TransferOperations;
import dialog.ActionDialog;

public class ShortcutNavigator {
    public final Context context;

    public ShortcutNavigator(Context context) {
        this.context = context;
    }

    public void handleShortcut(String code) {
        // The blank check also stops a null code here, since a switch on a null String throws
        // NullPointerException.
        if (StringUtils.isBlank(code)) {
            return;
        }
        // There is no default branch, so an unrecognised code falls through and the method returns
        // without navigating.
        switch (code) {
            case "markets":
                MarketsActivity.start(context);
                return;
            case "convert":
                ConvertTabActivity.start(context);
                return;
            case "settings":
                // Three codes open settings at different tabs: settings at 1, verification at 3
                // and account_security at 0.
                SettingActivity.launchAtTab(context, 1);
                return;
            case "crypto":
                BuyCryptoActivity.start(context);
                return;
            case "vip":
                VipActivity.startVipActivity(context);
                return;
            case "referrals":
                // The five web codes share one call shape: an empty first string, a URL from
                // DomainConfig, then false and true. They differ only in the URL.
                WebViewActivity.startWithToken(context, "", DomainConfig.getReferralUrl(), false, true);
                return;
            case "quest":
                WebViewActivity.startWithToken(context, "", DomainConfig.getQuestsUrl(), false, true);
                return;
            case "bonus":
                WebViewActivity.startWithToken(context, "", DomainConfig.getBonusUrl(), false, true);
                return;
            case "rewards":
                WebViewActivity.startWithToken(context, "", DomainConfig.getRewardsUrl(), false, true);
                return;
            case "tournaments":
                WebViewActivity.startWithToken(context, "", DomainConfig.getTournamentsUrl(), false, true);
                return;
            case "blog":
                BlogActivity.launch(context);
                return;
            case "faq":
                AskedQuestionsActivity.launch(context);
                return;
            case "verification":
                SettingActivity.launchAtTab(context, 3);
                return;
            case "more":
                TopMenuServices.start(context);
                return;
            case "deposit":
                // Deposit, withdraw and transfer all start with the fixed asset "USDT". Transfer
                // also passes the spot-to-perp operation from TransferOperations.
                DepositActivity.launch(context, "USDT", false);
                return;
            case "withdraw":
                // Any totp value other than 1 blocks the withdrawal screen: a dialog is shown
                // instead and the method returns.
                boolean isTotp = UserManagerProvider.getInstance().getUserStateInfo().totp == 1;
                if (!isTotp) {
                    // The dialog's cancel listener runs openGoogleAuthSetting; no confirm listener
                    // is set here.
                    Dialog dialog = new ActionDialog
                            .ActionDialogBuilder(context)
                            .content(context.getString(StringIds.k4))
                            .confirmText(context.getString(StringIds.Q7))
                            .confirmColor(context.getColor(ColorRes.e))
                            .cancelColor(context.getColor(ColorRes.j))
                            .cancelText(context.getString(StringIds.Q0))
                            .cancelListener(this::openGoogleAuthSetting)
                            .build();
                    // The window background is set before show, so the dialog first appears with
                    // that color.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getColor(ColorRes.f)));
                    dialog.show();
                    return;
                }
                WithdrawActivity.start(context, "USDT");
                return;
            case "transfer":
                TransferActivity.start(context, "USDT", TransferOperations.spotToPerpOperation);
                return;
            case "account_security":
                SettingActivity.launchAtTab(context, 0);
                return;
        }

    }

    /**
     * Matches the dialog listener's signature, ignores the dialog argument and only starts the
     * authenticator settings screen.
     */
    public final void openGoogleAuthSetting(ActionDialog actionDialog) {
        GoogleAuthSettingActivity.start(context);
    }
}
