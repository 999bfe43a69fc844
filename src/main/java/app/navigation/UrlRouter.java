/*
 * Turns navigation requests into screen launches: push or server payloads go through
 * handleAppPayload, app-page keys through routePath, and host-only URIs through handleUri, while
 * smaller helpers open the main tab screen, charts, web views and support messaging. routePath
 * reads the login state once and, for most account-bound pages, opens the login screen instead of
 * the target when the user is logged out. Main tab launches either deliver a new intent straight
 * to a running MainTabActivity or start it with FLAG_ACTIVITY_CLEAR_TOP. Support chat goes through
 * Zendesk, with ZendeskLoginCallback finishing the sign-in step when a token has to be fetched
 * first.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.manager.ResourceManager;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.main.spot.fullscreen.FullKLineActivity;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.ActivitiesActivity;
import com.dravadex.pro.ui.setting.profile.AskedQuestionsActivity;
import com.dravadex.pro.ui.setting.profile.BlogActivity;
import com.dravadex.pro.ui.sidebar.notification.NotificationTabActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import app.dialog.DepositDialog;

import app.config.DomainConfig;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import appconfig.ExtraKeys;
import appconfig.TransferOperations;

import symbol.SymbolUtils;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.android.Zendesk;
import zendesk.android.ZendeskAuthenticationType;

import alert.UserManagerProvider;

public class UrlRouter {
    /**
     * Opens Zendesk messaging at once for logged-out users. For logged-in users it first asks
     * Zendesk for its current user, which arrives in a callback. If that user is already
     * JWT-authenticated, messaging opens directly; otherwise a token is requested and
     * ZendeskLoginCallback signs in before messaging opens, so the chat is tied to the account.
     */
    public static void openSupport(Context activity) {
        if (!UserManagerProvider.getInstance().isLoggedIn()) {
            Zendesk.getInstance().getMessaging().showMessaging(activity);
        } else {
            Zendesk.getInstance().getCurrentUser(user -> {
                // The null checks cover the case where no Zendesk user exists yet, which is
                // treated the same as one that is not JWT-authenticated.
                if (user != null && user.getAuthenticationType() != null && user.getAuthenticationType() == ZendeskAuthenticationType.Jwt) {
                    Zendesk.getInstance().getMessaging().showMessaging(activity);
                } else {
                    ResourceManager.getInstance().fetchZendeskToken(new ZendeskLoginCallback(activity));
                }
            });
        }
    }

    public static void openKChart(Context activity, String symbol) {
        KChartActivity.launch(activity, symbol);
    }

    /**
     * Selects a top-level tab plus a sub-page inside it; routePath uses tab 4 with inner index 1
     * or 2 for the two wallet pages.
     */
    public static void openMainTabInner(Context activity, int tabIndex, int innerIndex) {
        Intent i = new Intent(activity, MainTabActivity.class);
        i.putExtra(ExtraKeys.mainTabIndex, tabIndex);
        i.putExtra("page_inner_index", innerIndex);
        // When the caller is already the main tab screen, the intent is handed straight to it, so
        // no second copy of the activity is started.
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).onNewIntent(i);
        } else {
            // CLEAR_TOP removes any activities stacked above an existing MainTabActivity in the
            // task, so the user lands on it rather than on a new instance on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }

    /**
     * Passes -1 as the inner index, so openMainTabSymbolAt picks the contract sub-page on its own.
     */
    public static void openMainTabSymbol(Context activity, String symbol, boolean isSpot) {
        openMainTabSymbolAt(activity, symbol, isSpot, -1);
    }

    /**
     * Tab 3 is used for spot and tab 2 for contracts. A non-negative innerIndex is always put in
     * the intent. With a negative one, spot adds no inner index and contracts choose sub-page 1
     * when SymbolUtils reports the symbol as a spot symbol, else 0. Example: routePath's contract
     * trade case passes 0, so the SymbolUtils check is skipped.
     */
    public static void openMainTabSymbolAt(Context activity, String symbol, boolean isSpot, int innerIndex) {
        Intent i = new Intent(activity, MainTabActivity.class);
        int tabIndex = isSpot ? 3 : 2;
        i.putExtra(ExtraKeys.symbol, symbol);
        i.putExtra(ExtraKeys.mainTabIndex, tabIndex);

        if (innerIndex >= 0) {
            i.putExtra("page_inner_index", innerIndex);
        } else if (!isSpot) {
            //is contract
            int contractTabIndex = SymbolUtils.isSpotSymbol(symbol) ? 1 : 0;
            i.putExtra("page_inner_index", contractTabIndex);
        }

        // This branch calls handleNewIntent, while openMainTab and openMainTabInner call
        // onNewIntent for the same situation.
        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).handleNewIntent(i);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context such as the application context.
            if (!(activity instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }


    public static void openWebView(Context activity, String title, String url) {
        WebViewActivity.start(activity, title, url);
    }

    public static void openMainTab(Context activity, int tabIndex) {
        Intent intent = new Intent(activity, MainTabActivity.class);
        intent.putExtra(ExtraKeys.mainTabIndex, tabIndex);

        if (activity instanceof MainTabActivity) {
            ((MainTabActivity) activity).onNewIntent(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

    }

    /**
     * Routes on the URI host only. A URI without a host does nothing. Unknown hosts do nothing.
     */
    public static void handleUri(Context context, String title, String appUri, JSONObject params) {
        Intent intent = null;
        Uri uri = Uri.parse(appUri);
        String host = uri.getHost();
        if (host == null) {
            return;
        }

        switch (host) {
            // Returns at once because the profile screen is already started; the other cases fall
            // through to the shared intent launch below.
            case "user_profile_home":
                SocialProfileActivity.startAsCreator(context, true);
                return;
            case "trade":
                // Trade and derivatives open the main tab screen with an empty symbol and leave
                // intent null, so nothing more happens after the switch.
                openMainTabSymbol(context, "", true);
                break;
            case "faq_home":
                intent = new Intent(context, AskedQuestionsActivity.class);
                break;
            case "derivatives":
                openMainTabSymbol(context, "", false);
                break;
            default:
                break;
        }


        // Only the FAQ case builds an intent here; every other host has either launched its screen
        // already or done nothing.
        if (intent != null) {
            if (!(context instanceof Activity)) {
                // setFlags replaces all flags, but the intent is new so none are lost; CLEAR_TOP
                // and SINGLE_TOP are then added on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // SINGLE_TOP together with CLEAR_TOP lets an existing FAQ screen at the top receive
            // the intent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(intent);
        }
    }

    public static void openHelp(Context context) {
        openSupport(context);
    }

    /**
     * Parses the payload as JSON; a "params" object is optional and arrives as null when missing.
     * Type "OpenAppView" routes by "appPage" and ignores any "webPage". Any other type opens
     * "webPage" when it is not blank. Invalid JSON is only logged and opens nothing.
     */
    public static void handleAppPayload(Context context, String type,
                                        String appPayload) {

        try {
            JSONObject json = new JSONObject(appPayload);
            JSONObject params = json.optJSONObject("params");


            if (type.equals("OpenAppView")) {
                String appPage = json.optString("appPage");
                // An empty web page is passed, so a blank appPage makes routePath return without
                // opening anything.
                routePath(context, appPage, "", params);
                return;
            }

            String webPage = json.optString("webPage");
            if (!StringUtils.isBlank(webPage)) {
                // URLs that DomainConfig allows open in the in-app WebView; all others are handed
                // to the external browser.
                if (DomainConfig.isAllowedUrl(webPage)) {
                    openWebView(context, "", webPage);
                } else {
                    WebViewActivity.openInChrome(context, webPage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openFullKLine(Context context, String symbol, TimeType timeType) {
        FullKLineActivity.launch(context, symbol, timeType);
    }

    /**
     * Maps an app-page key to a screen. Returns early only when both the key and webPage are
     * blank; otherwise a key with no matching case, including an empty one, reaches the default
     * branch, which uses webPage. Example: ("", "promo", null) opens the web view at
     * DomainConfig.resolveWebUrl("promo").
     */
    public static void routePath(Context context, String rawAppPage, String webPage, JSONObject params) {
        if (StringUtils.isBlank(rawAppPage) && StringUtils.isBlank(webPage)) {
            return;
        }

        String appPage = rawAppPage;
        // A single leading slash is dropped, so "/home" and "home" both open tab 0.
        if (appPage.startsWith("/")) {
            appPage = appPage.substring(1);
        }

        // Read once before the switch; each gated case sends logged-out users to the login screen
        // instead of the target.
        boolean isLoggedIn = UserManagerProvider.getInstance().isLoggedIn();
        switch (appPage) {
            case "settings_verification":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SettingActivity.launchAtTab(context, 3);
                }
                break;
            case "deposit":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    // Deposit and withdraw screens open with "USDT" as the asset, whatever params
                    // contain.
                    DepositActivity.launch(context, "USDT", false);
                }
                break;
            case "funds_withdraw":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    FundsTabActivity.start(context, 1);
                }
                break;
            case "funds_deposit":
            // Two keys share one branch here: both open the funds screen at tab 0.
            case "UserRegistered":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    FundsTabActivity.start(context, 0);
                }
                break;
            case "funds_others":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    FundsTabActivity.start(context, 5);
                }
                break;
            case "funds_fait":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    FundsTabActivity.start(context, 4);
                }
                break;
            case "funds_convert":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    FundsTabActivity.start(context, 3);
                }
                break;
            case "spot_trade_history":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SpotHistoryActivity.startWithSource(context, "from_wallet");
                }
                break;
            case "contract_history_trade":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    // The screen is opened with an empty symbol and the fixed arguments 0, 4 and
                    // 3.
                    ContractHistoryActivity.launch(context, "", 0, 4, 3);
                }
                break;
            case "home":
                openMainTab(context, 0);
                break;
            // Braces give each symbol case its own scope, so the local symbol name can be reused
            // in later cases.
            case "contract/trade": {
                String symbol = "";
                if (params != null) {
                    symbol = params.optString("symbol", "");
                }

                // A symbol that SymbolUtils does not accept as a contract symbol is replaced by an
                // empty string rather than passed on.
                if (!SymbolUtils.isContractSymbol(symbol)) {
                    symbol = "";
                }

                // Inner index 0 is passed explicitly, so the contract sub-page is not chosen from
                // the symbol.
                openMainTabSymbolAt(context, symbol, false, 0);
                break;
            }
            case "market":
                openMainTab(context, 1);
                break;
            case "spot/trade": {
                String symbol = "";
                if (params != null) {
                    symbol = params.optString("symbol", "");
                }

                // Spot cases check with isValidSymbol rather than isContractSymbol, so the two
                // trade cases can accept different symbols.
                if (!SymbolUtils.isValidSymbol(symbol)) {
                    symbol = "";
                }

                openMainTabSymbolAt(context, symbol, true, 0);
                break;
            }
            case "creator_setting":
            case "settings_creator":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SettingActivity.launchAtTab(context, 4);
                }
                break;
            case "wallet":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    openMainTab(context, 4);
                }
                break;
            case "withdraw":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    WithdrawActivity.start(context, "USDT");
                }
                break;
            // Login is not gated, so a logged-in user is also sent to the login screen.
            case "login":
                LoginActivity.startLogin(context, 0);
                break;
            case "login_history":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    ActivitiesActivity.launch(context, "LOGIN");
                }
                break;
            case "profileFAQ":
                AskedQuestionsActivity.launch(context);
                break;
            case "user_profile_home":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    // The creator name from params is passed as is, empty when params is null or
                    // has no "creatorName".
                    SocialProfileActivity.start(context, params != null ? params.optString("creatorName", "") : "", true);
                }
                break;
            case "profileHome":
            case "social_profile_homepage":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else if (params != null) {
                    String creator = params.optString("creatorName", "");
                    // A blank creator name opens the profile in creator mode, the same call
                    // handleUri makes for "user_profile_home".
                    if (StringUtils.isBlank(creator)) {
                        SocialProfileActivity.startAsCreator(context, true);
                    } else {
                        SocialProfileActivity.start(context, creator, true);
                    }
                }
                break;
            case "sidebar_vip":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    VipActivity.startVipActivity(context);
                }
                break;

            case "sidebar_rewards":
            // Both keys open the rewards URL in a web view through startWithToken.
            case "ADLTrade":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    WebViewActivity.startWithToken(context, "", DomainConfig.getRewardsUrl(), false, true);
                }
                break;

            case "sidebar_exclusive":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    // "sidebar_exclusive" and "tournament_exclusive" make the same call to the
                    // same URL.
                    WebViewActivity.startShare(context, "", DomainConfig.getTournamentsUrl(), false);
                }
                break;

            case "tournament_exclusive":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    WebViewActivity.startShare(context, "", DomainConfig.getTournamentsUrl(), false);
                }
                break;
            case "sidebar_notifications":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    NotificationTabActivity.launch(context);
                }
                break;
            // Opens the same notification screen as "sidebar_notifications", with no argument
            // telling the two apart.
            case "sidebar_announcements":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    NotificationTabActivity.launch(context);
                }
                break;
            case "sidebar_myPosts":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SocialTabActivity.start(context);
                }
                break;
            case "transfer":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    TransferActivity.start(context, "USDT", TransferOperations.spotToPerpOperation);
                }
                break;
            case "profileBlog":
                BlogActivity.launch(context);
                break;

            // An invalid symbol is replaced by an empty string and the chart still opens.
            case "spot/charts": {
                String symbol = "";
                if (params != null) {
                    symbol = params.optString("symbol", "");
                }

                if (!SymbolUtils.isValidSymbol(symbol)) {
                    symbol = "";
                }
                openKChart(context, symbol);
                break;
            }
            case "contract/charts": {
                String symbol = "";
                if (params != null) {
                    symbol = params.optString("symbol", "");
                }

                if (!SymbolUtils.isContractSymbol(symbol)) {
                    symbol = "";
                }
                openKChart(context, symbol);
                break;
            }
            // Unlike the spot and contract chart cases, the symbol is not checked by SymbolUtils;
            // only an empty one is rejected, and then no chart opens.
            case "charts": {
                String symbol = "";
                if (params != null) {
                    symbol = params.optString("symbol", "");
                }

                if (!TextUtils.isEmpty(symbol)) {
                    openKChart(context, symbol);
                }
                break;
            }
            case "settings_settings":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SettingActivity.launchAtTab(context, 1);
                }
                break;
            case "account_setting":
            case "settings_account":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SettingActivity.launchAtTab(context, 0);
                }
                break;
            case "settings_privacy":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    SettingActivity.launchAtTab(context, 2);
                }
                break;
            case "wallet_spot":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    openMainTabInner(context, 4, 1);
                }
                break;
            case "wallet_futures":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    openMainTabInner(context, 4, 2);
                }
                break;

            case "convert":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    ConvertTabActivity.start(context);
                }
                break;
            case "buy_crypto":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    BuyCryptoActivity.start(context);
                }
                break;
            // Sign-up is not gated on login; a non-blank "referral" value from params is passed to
            // the sign-up screen.
            case "signUp":
                String referral = "";
                if (params != null) {
                    referral = params.optString("referral", "");
                }
                if (!StringUtils.isBlank(referral)) {
                    SignUpActivity.startWithReferral(context, referral, 0);
                } else {
                    SignUpActivity.startFromSource(context, 0);
                }
                break;

            // Does nothing when logged in but params is null or "depositId" is empty; this break
            // only leaves the switch.
            case "funds_deposit_details":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else if (params != null) {
                    String depositId = params.optString("depositId", "");
                    if (TextUtils.isEmpty(depositId)) {
                        break;
                    }
                    FundsModel data = new FundsModel();
                    // The id string is converted by NumberFormatUtils.parseIntOrZero and set on a
                    // new FundsModel, which the detail screen receives as "historyData".
                    data.setID(NumberFormatUtils.parseIntOrZero(depositId));
                    Intent intent = new Intent(context, FundsDetailedActivity.class);
                    intent.putExtra("historyData", data);
                    // "historyType" is 0 for deposits here and 1 for withdrawals below; it is the
                    // only difference between the two detail cases apart from the id key.
                    intent.putExtra("historyType", 0);
                    context.startActivity(intent);
                }
                break;

            case "funds_withdraw_details":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else if (params != null) {
                    String withdrawId = params.optString("withdrawId", "");
                    if (TextUtils.isEmpty(withdrawId)) {
                        break;
                    }
                    FundsModel data = new FundsModel();
                    data.setID(NumberFormatUtils.parseIntOrZero(withdrawId));
                    Intent intent = new Intent(context, FundsDetailedActivity.class);
                    intent.putExtra("historyData", data);
                    intent.putExtra("historyType", 1);
                    context.startActivity(intent);
                }
                break;
            case "deposit_with_dialog":
                if (!isLoggedIn) {
                    LoginActivity.startLogin(context, 0);
                } else {
                    // The dialog is built on the given context, so that context has to be able to
                    // show a dialog.
                    new DepositDialog(context, 2).show();
                }
                break;
            default:
                // Unknown keys with no web page start MainTabActivity with no extras and no flags;
                // otherwise the web page is first resolved by DomainConfig and opened in the
                // in-app web view.
                if (StringUtils.isBlank(webPage)) {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    context.startActivity(intent);
                } else {
                    String resolvedLink = DomainConfig.resolveWebUrl(webPage);
                    openWebView(context, "", resolvedLink);
                }
                break;
        }
    }
}
