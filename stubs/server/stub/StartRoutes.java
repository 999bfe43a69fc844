/*
 * Registers, on a StubServer, the answers the app reads while it starts, building most of them
 * from the State's Market when a route is called. register() fills the JWT signing key with random
 * bytes, seeds the content store with suppliers keyed by content name, and adds an ErrorCode
 * resource made from StubServer.ERROR_TEXTS. The pairs route and the md5-version route both hash
 * pairsConfig's text, and the pairs route adds that hash as md5Checksum after hashing. Every
 * content route reads through contentRows, where a key with no supplier gives an empty array. The
 * by-platform route keeps rows that have no platform field or whose platform matches, ignoring
 * case; the params route keeps rows whose fields equal, ignoring case, every query and body
 * parameter except contentKey and _t. Resources are versioned by the first 12 hex digits of their
 * body's md5, and the file route answers with the raw body, or a 404 error when the key is not
 * held.
 */
package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;
import static stub.StubServer.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

/**
 * What the app reads while it starts: the product config (pairs, currencies, leverage and risk
 * tiers) and its md5, the content store (/service-content/public/content and its by-keys,
 * by-platform and params reads), market categories, static resources, the web token exchange and
 * the support chat's JWT.
 */
public final class StartRoutes implements StubServer.Routes {

    private static final String SC = "/service-content/public";
    private final long startDay = System.currentTimeMillis() / 86_400_000L * 86_400_000L;
    private final byte[] jwtKey = new byte[32];

    @Override
    public void register(StubServer server) {
        State state = server.state;
        new java.security.SecureRandom().nextBytes(jwtKey);
        seedContent(state);
        state.resources.put("ErrorCode", errorCodes().toString());

        // ProductConfigManager.checkUpdate / fetchConfig
        server.on("*", "/public/pairs/md5-version", call -> obj("md5Version", md5(pairsConfig(state.market).toString())));
        server.on("*", "/public/pairs", call -> {
            JSONObject config = pairsConfig(state.market);
            return StubServer.put(config, "md5Checksum", md5(config.toString()));
        });

        // TradingConfigCache, MessageManager, MarketCategoryManager.loadContentSymbols, WalletDataManager ...
        server.on("*", SC + "/content", call -> rows(contentRows(state, call.requireParam("contentKey"))));
        // ProductConfigManager.fetchContentByKeys: {"KEY": [rows], ...}
        server.on("*", SC + "/content/by-keys", call -> {
            JSONObject result = new JSONObject();
            for (String key : call.requireParam("contentKeys").split(",")) {
                if (!key.trim().isEmpty()) {
                    StubServer.put(result, key.trim(), contentRows(state, key.trim()));
                }
            }
            return result;
        });
        // UserSettingManager.checkAppVersion: rows of the key for the caller's platform.
        server.on("*", SC + "/content/by-platform", call -> {
            String platform = call.requireParam("platform");
            JSONArray all = contentRows(state, call.requireParam("contentKey"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = all.optJSONObject(i);
                if (row != null && (!row.has("platform") || platform.equalsIgnoreCase(row.optString("platform")))) {
                    rows.put(row);
                }
            }
            return rows(rows);
        });
        // SpotOrderApi.getSpotInfo: rows of the key whose fields equal the other parameters.
        server.on("*", SC + "/content/params", call -> {
            Map<String, String> filters = new LinkedHashMap<>();
            for (String name : paramNames(call)) {
                if (!name.equals("contentKey") && !name.equals("_t")) {
                    filters.put(name, call.param(name));
                }
            }
            JSONArray all = contentRows(state, call.requireParam("contentKey"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = all.optJSONObject(i);
                boolean match = row != null;
                for (Map.Entry<String, String> filter : filters.entrySet()) {
                    match = match && filter.getValue().equalsIgnoreCase(row.optString(filter.getKey(), null));
                }
                if (match) {
                    rows.put(row);
                }
            }
            return rows(rows);
        });

        // MarketCategoryManager.loadCategories
        server.on("*", SC + "/currency/categories", call -> categories(state.market));

        // ResourceManager.syncResources: {"items": [{key, version, url}]} for the asked keys held.
        server.on("*", SC + "/static/resource/query", call -> {
            JSONArray items = new JSONArray();
            for (String key : call.param("searchKeys", "").split(",")) {
                String body = state.resources.get(key.trim());
                if (body != null) {
                    String version = md5(body).substring(0, 12);
                    items.put(obj("key", key.trim(), "version", version,
                            "url", call.base() + SC + "/static/resource/file?key=" + key.trim() + "&version=" + version));
                }
            }
            return obj("items", items);
        });
        // The resource's text itself, fetched through the url above (not an envelope).
        server.on("GET", SC + "/static/resource/file", call -> {
            String body = state.resources.get(call.requireParam("key"));
            if (body == null) {
                throw new StubServer.ApiException(StubServer.NO_ROUTE, "No such resource", 404, null);
            }
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
        });

        // WebManager.refreshToken: a token for the web pages, itself a session of the user.
        server.on("*", "/token-exchange", call -> {
            State.User user = call.requireUser();
            return obj("userId", user.id, "token", state.openSession(user), "tokenType", "Bearer",
                    "tokenExpireAt", System.currentTimeMillis() + 86_400_000L);
        });
        // ResourceManager.fetchZendeskToken: a JWT naming the user, signed with the server's key.
        server.on("*", "/service-user-identity/zendesk/jwt-token", call -> obj("token", jwt(call.requireUser())));
    }

    // ---- product config ------------------------------------------------------------------------

    /** The product config as ConfigData parses it (without md5Checksum, which is its md5). */
    static JSONObject pairsConfig(Market market) {
        JSONArray currencies = new JSONArray();
        for (Market.Currency c : market.currencies.values()) {
            int display = c.stable ? 2 : Math.min(8, c.qtyPrecision + 2);
            currencies.put(obj("currency", c.code, "name", c.name, "code", c.id, "maxValue", c.stable ? 1_000_000 : 100_000,
                    "needAddrTag", c.code.equals("XRP"), "valuePrecision", display, "displayPrecision", display,
                    "enableDeposit", true, "enableWithdraw", true, "enableTransfer2Perp", true,
                    "backgroundColor", "", "enableDisplay", true));
        }
        // Leverage tiers, ascending by their highest option.
        JSONArray leverages = arr(
                obj("initMarginRate", "20%", "options", arr(1, 2, 3, 5)),
                obj("initMarginRate", "10%", "options", arr(1, 2, 3, 5, 10)),
                obj("initMarginRate", "5%", "options", arr(1, 2, 3, 5, 10, 20)),
                obj("initMarginRate", "2%", "options", arr(1, 2, 3, 5, 10, 20, 50)),
                obj("initMarginRate", "1%", "options", arr(1, 2, 3, 5, 10, 20, 50, 100)));
        JSONArray spotPairs = new JSONArray();
        JSONArray perpPairs = new JSONArray();
        JSONArray perpSymbols = new JSONArray();
        for (Market.Pair p : market.pairs.values()) {
            JSONObject json = obj("symbol", p.symbol, "type", p.spot ? "Spot" : "Perpetual", "code", p.code,
                    "baseCurrency", p.base, "quoteCurrency", p.quote,
                    "baseQtyPrecision", p.qtyPrecision, "quoteQtyPrecision", 2, "pricePrecision", p.pricePrecision,
                    "baseTickSize", num(p.qtyTick), "quoteTickSize", num(p.priceTick),
                    "minQuoteOrderSize", "10", "maxQuoteOrderSize", "1000000", "maxBaseOrderSize", num(p.maxQty),
                    "tipBaseOrderSize", num(Market.round(p.maxQty / 10, p.qtyPrecision)), "tipQuoteOrderSize", "100000",
                    "minPrice", num(p.minPrice), "maxPrice", num(p.maxPrice),
                    "defaultTakerFeeRate", p.spot ? 0.001 : 0.0006, "defaultMakerFeeRate", p.spot ? 0.001 : 0.0002,
                    "status", "Listed", "description", p.spot ? p.base + " / " + p.quote : p.base + " perpetual settled in " + p.settle,
                    "listTime", p.listTime);
            if (p.spot) {
                StubServer.put(json, "buyPriceUpperLimitPct", 110);
                StubServer.put(json, "sellPriceLowerLimitPct", 90);
                spotPairs.put(json);
            } else {
                StubServer.put(json, "settleCurrency", p.settle);
                StubServer.put(json, "indexSymbol", "." + p.base + p.quote);
                StubServer.put(json, "markSymbol", "." + p.symbol + "_MARK");
                StubServer.put(json, "fundingSymbol", "." + p.symbol + "_FR");
                StubServer.put(json, "predictFundingSymbol", "." + p.symbol + "_FR8H");
                // The funding interval in seconds and the rate limits as fractions, as
                // PerpetualProduct and FundingRateDialog read them.
                StubServer.put(json, "fundingInterval", 8 * 3600);
                StubServer.put(json, "underlyingAssets", p.base);
                StubServer.put(json, "fundingCap", "0.00375");
                StubServer.put(json, "fundingFloor", "-0.00375");
                StubServer.put(json, "defaultLeverage", 20);
                StubServer.put(json, "contractSize", "1");
                perpPairs.put(json);
                perpSymbols.put(p.symbol);
            }
        }
        JSONArray riskLimits = arr(obj("symbols", perpSymbols, "riskLimits", arr(
                obj("limit", 1_000_000, "initMarginRate", "1%", "maintMarginRate", "0.5%", "maintAmount", "0"),
                obj("limit", 5_000_000, "initMarginRate", "2%", "maintMarginRate", "1%", "maintAmount", "5000"),
                obj("limit", 20_000_000, "initMarginRate", "5%", "maintMarginRate", "2.5%", "maintAmount", "80000"))));
        return obj("version", 1, "currencies", currencies, "leverages", leverages,
                "spotPairs", spotPairs, "perpPairs", perpPairs, "riskLimits", riskLimits,
                "defaultFeeRate", obj("spotMakerFeeRate", 0.001, "spotTakerFeeRate", 0.001,
                        "perpMakerFeeRate", 0.0002, "perpTakerFeeRate", 0.0006));
    }

    /** Market menu: per product type the quote groups and sub-categories, and coins by category. */
    static JSONObject categories(Market market) {
        Map<String, JSONArray> byCategory = new LinkedHashMap<>();
        for (Market.Currency c : market.currencies.values()) {
            if (!c.stable) {
                byCategory.computeIfAbsent(c.category, k -> new JSONArray()).put(c.code);
            }
        }
        JSONArray sub = arr("All", "Hot", "New", "Gainers", "Losers");
        JSONArray currencyCategories = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : byCategory.entrySet()) {
            sub.put(entry.getKey());
            currencyCategories.put(obj("name", entry.getKey(), "currencies", entry.getValue()));
        }
        Set<String> spotQuotes = new LinkedHashSet<>();
        Set<String> linearQuotes = new LinkedHashSet<>();
        boolean coinMargined = false;
        for (Market.Pair p : market.pairs.values()) {
            if (p.spot) {
                spotQuotes.add(p.quote);
            } else if (p.inverse()) {
                coinMargined = true;
            } else {
                linearQuotes.add(p.quote);
            }
        }
        JSONArray spot = arr(obj("name", "All", "settleCurrency", "", "categories", sub));
        for (String quote : spotQuotes) {
            spot.put(obj("name", quote, "settleCurrency", quote, "categories", sub));
        }
        JSONArray perp = arr(obj("name", "All", "settleCurrency", "", "categories", sub));
        for (String quote : linearQuotes) {
            perp.put(obj("name", quote, "settleCurrency", quote, "categories", sub));
        }
        if (coinMargined) {
            perp.put(obj("name", "COIN-M", "settleCurrency", "", "categories", sub));
        }
        return obj("upperCategories", arr(
                        obj("name", "Spot", "productType", "Spot", "categories", spot),
                        obj("name", "Perpetual", "productType", "Perpetual", "categories", perp)),
                "currencyCategories", currencyCategories);
    }

    // ---- content -------------------------------------------------------------------------------

    /** The rows of a content key; a key the store does not hold has none. */
    static JSONArray contentRows(State state, String key) {
        java.util.function.Supplier<JSONArray> rows = state.content.get(key);
        return rows == null ? new JSONArray() : rows.get();
    }

    /** The content keys read at start, with the fields their readers take. */
    private void seedContent(State state) {
        Market market = state.market;
        long created = startDay;
        JSONArray release = arr(obj("platform", "Android", "contentType", "APP_RELEASE_PRO", "version", "4.0.4", "force", 0,
                "title", "Version 4.0.4", "desc", "The current release.", "link", "", "createTime", created));
        state.content.put("APP_RELEASE_PRO", () -> release);

        state.content.put("FIAT_CURRENCIES", () -> {
            JSONArray rows = new JSONArray();
            for (Market.Fiat f : market.fiats.values()) {
                rows.put(obj("currency", f.code, "symbol", f.sign, "positionReversed", 0));
            }
            return rows;
        });
        state.content.put("FIAT_CONFIG", () -> {
            JSONArray rows = new JSONArray();
            for (Market.Fiat f : market.fiats.values()) {
                rows.put(obj("fiat", f.code, "name", f.name, "unit", f.sign));
            }
            return rows;
        });
        state.content.put("HOT_SPOT_SYMBOL", () -> hotSymbols(market, true));
        state.content.put("HOT_PERP_SYMBOL", () -> hotSymbols(market, false));
        state.content.put("CURRENCY_INFO", () -> {
            JSONArray rows = new JSONArray();
            for (Market.Currency c : market.currencies.values()) {
                rows.put(obj("currency", c.code, "fullName", c.name, "cmcRank", c.id, "ordNum", c.id,
                        "releaseDate", c.releaseDate, "dateStr", c.releaseDate,
                        "desc", c.name + " (" + c.code + "), listed in the " + c.category + " category.",
                        "maxSupply", c.maxSupply == 0 ? "" : String.valueOf(c.maxSupply),
                        "circulatingSupply", String.valueOf(c.circulatingSupply), "webSite", "", "whitePaper", ""));
            }
            return rows;
        });

        JSONArray modes = arr(
                obj("platform", "Android", "mode", "OneWay", "createTime", String.valueOf(created)),
                obj("platform", "Android", "mode", "Hedged", "createTime", String.valueOf(created)),
                obj("platform", "Android", "mode", "Multi", "createTime", String.valueOf(created)));
        state.content.put("POSITION_MODE", () -> modes);
        JSONArray timeConfig = arr(obj("createTime", created, "defaultFlag", 0, "closedPnlListTime", startDay));
        state.content.put("GLOBAL_TIME_CONFIG", () -> timeConfig);
        JSONArray tradingBanner = new JSONArray();
        state.content.put("TRADING_BANNER", () -> tradingBanner);

        // ConfigManager.fetchConfigs reads these at start.
        JSONArray feedPost = arr(obj("platform", "Android", "createTime", created, "maxShowCaseSize", 9, "maxContext", 2000,
                "videoConDurSeconds", 30, "pollingIntervalSeconds", 5, "maxVideoSize", 50, "feedRequestInterval", "10",
                "videoExpiration", "7", "maxImageSize", 9, "maxReportExtraLength", 500, "feedDelayDates", 0,
                "maxWarnMessageLength", "500", "collapsedRowCount", 6, "commentCollapsedRowCount", 4, "pageSizeLimit", 20,
                "maxCommentLength", 1000, "maxUrl", "3"));
        state.content.put("SOCIAL_FEED_POST", () -> feedPost);
        JSONArray creatorProfile = arr(obj("platform", "Android", "createTime", created, "maxSelfIntroductionLength", 500,
                "maxLivePositionSize", 5, "maxOrderSize", 20, "maxCreatorNameLength", 30, "maxModeratorSize", 10,
                "maxExtraLength", 200, "maxFavouriteSize", 50));
        state.content.put("SOCIAL_CREATOR_PROFILE", () -> creatorProfile);
        JSONArray creatorChannel = arr(obj("platform", "Android", "createTime", created, "minSubscribeAmount", 1,
                "maxWeeklyAmount", 300, "maxMonthlyAmount", 1000, "maxQuarterlyAmount", 3000, "maxYearlyAmount", 10000,
                "maxForeverAmount", 50000, "minChannelName", 3, "maxChannelName", 30));
        state.content.put("SOCIAL_CREATOR_CHANNEL", () -> creatorChannel);
        JSONArray passkey = arr(obj("passkeyAlert", 0));
        state.content.put("PASSKEY_CONFIG", () -> passkey);
        JSONArray messageConfig = arr(obj("notificationCategory", "Trade,System"));
        state.content.put("CONTENT_MESSAGE_CONFIG", () -> messageConfig);
    }

    private static JSONArray hotSymbols(Market market, boolean spot) {
        JSONArray rows = new JSONArray();
        for (Market.Pair p : market.pairs.values()) {
            if (p.hot && p.spot == spot) {
                rows.put(obj("symbol", p.symbol));
            }
        }
        return rows;
    }

    /** The ErrorCode resource: the texts of the codes this server answers with. */
    private static JSONObject errorCodes() {
        JSONObject codes = new JSONObject();
        for (Map.Entry<Integer, String> entry : StubServer.ERROR_TEXTS.entrySet()) {
            StubServer.put(codes, String.valueOf(entry.getKey()), entry.getValue());
        }
        return codes;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The query's and the JSON body's parameter names. */
    private static List<String> paramNames(StubServer.Call call) {
        List<String> names = new ArrayList<>();
        if (call.url != null) {
            names.addAll(call.url.queryParameterNames());
        }
        for (Iterator<String> it = call.body.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private String jwt(State.User user) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(obj("external_id", String.valueOf(user.id), "email", user.email,
                "iat", now, "exp", now + 3600).toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
        byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + b64.encodeToString(signature);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number as plain text without trailing zeros: 0.1, 5, 0.00001. */
    static String num(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
