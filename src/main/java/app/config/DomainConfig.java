/*
 * Chooses and holds the base addresses the app uses for API, websocket, web and avatar traffic,
 * for one of three environments picked by an integer code kept in the default preference store
 * under "Domain_IP" (1 dev, 3 QA, anything else prod). switchDomain copies the chosen
 * environment's constants into the mutable apiBase, wsBase, webBase and avatarBase fields, which
 * the URL builders read later, so built URLs follow the last switch. setDomainIp persists the code
 * and re-subscribes the socket when it changes. It also checks URLs against origin prefix lists
 * and loads coin and fiat icons through Glide.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravadex.pro.bean.setting.ArticleEntity;

import app.prefs.PrefsRegistry;
import app.util.AppConfig;
import app.websocket.SocketManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DomainConfig {
    public static String DEV_API_BASE = "https://api100-dev1.staging.example";
    public static String DEV_WS_BASE = "wss://ws100-dev1.staging.example/";
    public static String DEV_WEB_BASE = "https://dev11.staging.example";

    // Prod 도메인
    public static String PROD_API_BASE = "https://api100.prod.example";
    public static String PROD_WS_BASE = "wss://ws100.prod.example/";
    public static String PROD_WEB_BASE = "https://prod.example";

    // QA 도메인
    public static String QA_API_BASE = "https://api100-qa1.staging.example";
    public static String QA_WS_BASE = "wss://ws100-qa1.staging.example/";
    public static String QA_WEB_BASE = "https://qa10.staging.example";

    public static String DEV_AVATAR_BASE = "dev-img.staging.example/avatar/";
    public static String PROD_AVATAR_BASE = "img.prod.example/avatar/";

    // 현재 적용 중인 도메인
    public static String apiBase = "https://api100.prod.example";
    public static String wsBase = "wss://ws100.prod.example/";
    public static String webBase = "https://prod.example";
    /**
     * Empty until switchDomain runs, unlike the other live bases, which start at the prod
     * addresses; all four change only through switchDomain.
     */
    public static String avatarBase = "";

    private static final String QUESTS_PATH = "/en/quests";
    private static final String REWARDS_PATH = "/en/my/rewards";
    private static final String REFERRAL_PATH = "/en/referral";
    private static final String BONUS_PATH = "/en/bonus";
    private static final String TOURNAMENTS_PATH = "/en/tournaments";
    private static final String PRIVACY_POLICY_URL = "https://prod.example/en/privacy-policy";
    /**
     * A mutable copy, but getPrivacyPolicyUrl returns the constant, so changing this field does
     * not change that getter's result.
     */
    public static String privacyPolicyUrl = PRIVACY_POLICY_URL;

    private static final String USER_AGREEMENT_URL = "https://prod.example/en/user-agreement";
    public static String userAgreementUrl = USER_AGREEMENT_URL;

    /**
     * Checked by isAllowedUrl via matchesOriginPrefix; entries are whole origins with no trailing
     * slash, because a match needs '/', '?', '#' or the end of the string right after the prefix.
     */
    public static List<String> allowedUrlPrefixes = Arrays.asList(new String[]{"https://prod.example", "https://dev11.staging.example",
            "https://qa10.staging.example", "https://www.prod.example", "https://qa11.staging.example", "https://api.prod.example",
            "https://img.prod.example", "https://et.prod.example", "https://affiliates.prod.example",
            "https://affiliates-qa11.staging.example", "https://play.google.com"});
    /**
     * Used by isInternalUrl; the first three entries are read once at class load, so later
     * reassignment of the *_WEB_BASE fields does not change this list.
     */
    public static List<String> internalUrlPrefixes = Arrays.asList(PROD_WEB_BASE, DEV_WEB_BASE, QA_WEB_BASE,
            "https://www.prod.example", "https://qa11.staging.example", "https://api.prod.example",
            "https://img.prod.example", "https://et.prod.example", "https://affiliates.prod.example",
            "https://affiliates-qa11.staging.example");

    /**
     * Unlike the API and websocket variants, an unknown code here returns the current webBase
     * rather than the prod constant.
     */
    public static String getWebBaseFor(int ip) {
        if (ip == 1) return DEV_WEB_BASE;
        if (ip == 3) return QA_WEB_BASE;
        return webBase;
    }

    /**
     * QA (3) shares the dev avatar base; every code other than 1 and 3 gets the prod one.
     */
    public static String getAvatarBaseFor(int ip) {
        if (ip == 1) return DEV_AVATAR_BASE;
        return ip == 3 ? DEV_AVATAR_BASE : PROD_AVATAR_BASE;
    }

    public static String getWsBaseFor(int ip) {
        if (ip == 1) return DEV_WS_BASE;
        if (ip == 3) return QA_WS_BASE;
        return PROD_WS_BASE;
    }

    public static String getApiBaseFor(int ip) {
        if (ip == 1) return DEV_API_BASE;
        if (ip == 3) return QA_API_BASE;
        return PROD_API_BASE;
    }

    /**
     * Judged from the live apiBase, not the stored code, so it reflects the last switchDomain
     * call.
     */
    public static Boolean isProdDomain() {
        return apiBase.equals(PROD_API_BASE);
    }

    /**
     * The old code is read before the write so the socket re-subscribes only on a real change;
     * storing the same code again only rewrites the preference.
     */
    public static void setDomainIp(int domainCode) {
        int curIp = getDomainIp();
        PrefsRegistry.getDefaultMmkv().putInt("Domain_IP", domainCode);
        if (domainCode != curIp) {
            SocketManager.getInstance().subscribeAopNow();
        }
    }

    public static void loadCoinIcon(Context context, String coin, ImageView view) {
        if (context != null && coin != null && view != null) {
            ((RequestBuilder) Glide.with(context).load(getCoinIconUrl(coin)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(view);
        }
    }

    public static String getAffiliateApplyUrl() {
        // Codes 1 and 3 both use the staging affiliate page; every other code, including the -99
        // default, gets the prod page.
        if (getDomainIp() != 1 && getDomainIp() != 3) {
            return "https://affiliates.prod.example/en/apply";
        }
        return "https://affiliates-qa11.staging.example/en/apply";
    }

    /**
     * Anything starting with "https" is returned as is; everything else, including "http"
     * addresses, gets the fixed image prefix. A null path throws NullPointerException.
     */
    public static String resolveImageUrl(String path) {
        if (path.startsWith("https")) {
            return path;
        }
        return "https://img.prod.example/v1/" + path;
    }

    /**
     * Locale and slug are joined with no separator between them; a null article yields an empty
     * string.
     */
    public static String getArticleUrl(ArticleEntity.Article article) {
        if (article == null) {
            return "";
        }
        String path = article.getLocale() + article.getSlug();
        return String.format("%s/%s", webBase, path);
    }

    public static String getBonusUrl() {
        return resolveWebUrl(BONUS_PATH);
    }

    public static String getArticleFindUrl() {
        if (getDomainIp() == 1) {
            return "https://cms-api-dev1.staging.example/articles/find";
        }
        if (getDomainIp() == 3) {
            return "https://cms-api-qa1.staging.example/articles/find";
        }
        return "https://cms-api.prod.example/articles/find";
    }

    public static String getCoinIconUrl(String coin) {
        return "https://img.prod.example/coin/" + coin + ".svg";
    }

    /**
     * Builds the same string as getArticleUrl from the same two article fields.
     */
    public static String getArticleLinkUrl(ArticleEntity.Article article) {
        if (article == null) {
            return "";
        }
        String path = article.getLocale() + article.getSlug();
        return String.format("%s/%s", webBase, path);
    }

    public static void loadFiatIcon(Context context, String fiat, ImageView view) {
        if (context != null && fiat != null && view != null) {
            ((RequestBuilder) Glide.with(context).load("https://img.prod.example/fiat/" + fiat + ".png").diskCacheStrategy(DiskCacheStrategy.ALL)).into(view);
        }
    }

    public static String getCurrentApiBase() {
        return apiBase;
    }

    public static String getRewardsUrl() {
        return resolveWebUrl(REWARDS_PATH);
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_POLICY_URL;
    }

    /**
     * Every pair is followed by '&', so {a=1, b=2} gives "?a=1&b=2&" and a null or empty map gives
     * "?"; order follows the map's key iteration, and keys and values are appended as given.
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder("?");
        if (params != null) {
            for (String key : params.keySet()) {
                builder.append(key);
                builder.append("=");
                builder.append(params.get(key));
                builder.append("&");
            }
        }
        return builder.toString();
    }

    public static String getQuestsUrl() {
        return resolveWebUrl(QUESTS_PATH);
    }

    /**
     * Inserts a slash when the path lacks one, so "x" and "/x" give the same URL; a null path
     * throws NullPointerException.
     */
    public static String resolveApiUrl(String path) {
        if (!path.startsWith("/")) {
            return String.format("%s/%s", apiBase, path);
        }
        return apiBase + path;
    }

    public static String getReferralUrl() {
        return resolveWebUrl(REFERRAL_PATH);
    }

    public static String getTournamentsUrl() {
        return resolveWebUrl(TOURNAMENTS_PATH);
    }

    // 상대 경로는 현재 웹 도메인 기준 주소로, 절대 주소는 그대로 반환한다.
    public static String resolveWebUrl(String path) {
        // Null or empty yields webBase; input is trimmed first, so absolute addresses also lose
        // surrounding whitespace, "en/x" becomes webBase + "/en/x", and "/en/x" is appended
        // directly.
        if (path != null && !path.isEmpty()) {
            String url = path.trim();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // A value starting with "//" returns only webBase, and the rest of the value is
                // dropped.
                if (url.startsWith("//")) {
                    return webBase;
                }
                if (!url.startsWith("/")) {
                    return String.format("%s/%s", webBase, url);
                }
                url = webBase + url;
            }
            return url;
        }
        return webBase;
    }

    public static String getWsUrl() {
        // Debug builds use the live wsBase; other builds derive the address from the stored code,
        // so the wsBase set by switchDomain is not used there.
        if (AppConfig.isDebug()) {
            return wsBase;
        }
        return getWsBaseFor(getDomainIp());
    }

    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String prefix : internalUrlPrefixes) {
            if (matchesOriginPrefix(url, prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match that respects the origin boundary: prefix + "/en" or prefix + "?q" match, but
     * prefix + ".other" does not, because the next character must be '/', '?', '#' or the end.
     */
    private static boolean matchesOriginPrefix(String url, String prefix) {
        if (!url.startsWith(prefix)) {
            return false;
        }
        if (url.length() == prefix.length()) {
            return true;
        }
        char next = url.charAt(prefix.length());
        return next == '/' || next == '?' || next == '#';
    }

    public static boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String prefix : allowedUrlPrefixes) {
            if (matchesOriginPrefix(url, prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unset code (-99) reports "PROD".
     */
    public static String getDomainName() {
        if (getDomainIp() == 1) {
            return "DEV";
        } else if (getDomainIp() == 3) {
            return "QA";
        } else {
            return "PROD";
        }
    }

    public static void switchDomain(int ipGroup) {
        // Debug builds always force prod (0), so -2, -1, 1 and 3 take effect only in other builds.
        if (AppConfig.isDebug()) ipGroup = 0;

        int currentIp = getDomainIp();
        // -2: 현재 도메인이 dev 이면 qa 로, 그 외에는 dev 로 전환
        // -1: 저장된 도메인 값으로 복원 (저장하지 않음) / 0: prod, 1: dev, 3: qa
        if (ipGroup == -2) {
            // Example: stored code 1 becomes 3, while 3, 0 or -99 become 1.
            ipGroup = currentIp == 1 ? 3 : 1;
        }
        switch (ipGroup) {
            // Restores the live bases from the stored code without writing it; with no stored code
            // (-99) the API, websocket and avatar getters fall back to prod, while webBase keeps
            // its current value.
            case -1:
                apiBase = getApiBaseFor(currentIp);
                wsBase = getWsBaseFor(currentIp);
                avatarBase = getAvatarBaseFor(currentIp);
                webBase = getWebBaseFor(currentIp);
                break;
            case 0:
                apiBase = PROD_API_BASE;
                wsBase = PROD_WS_BASE;
                avatarBase = PROD_AVATAR_BASE;
                webBase = PROD_WEB_BASE;
                setDomainIp(ipGroup);
                break;
            case 1:
                apiBase = DEV_API_BASE;
                wsBase = DEV_WS_BASE;
                avatarBase = DEV_AVATAR_BASE;
                webBase = DEV_WEB_BASE;
                setDomainIp(ipGroup);
                break;
            case 3:
                apiBase = QA_API_BASE;
                wsBase = QA_WS_BASE;
                avatarBase = DEV_AVATAR_BASE;
                webBase = QA_WEB_BASE;
                setDomainIp(ipGroup);
                break;
            // Unknown codes such as 2 change neither the fields nor the store.
            default:
                break;
        }
    }

    /**
     * -99 means no code has been stored; it matches neither 1 nor 3.
     */
    public static int getDomainIp() {
        return PrefsRegistry.getDefaultMmkv().getInt("Domain_IP", -99);
    }
}
