/*
 * Sends the currency conversion calls (quotes, plain and limit exchanges, cancellation,
 * favourites, and small-balance quotes and conversion) through one shared instance. Every method
 * builds a parameter map, reports it to PointReporter, then issues a GET or POST through
 * HttpRequests whose JsonResponseCallback parses the response, passes the result to the caller's
 * RequestCallback in onSuccess and forwards the DravadexException in onError. Several lookups take
 * isPrivate to choose between a private path and a public one with the same parameters. Nothing is
 * stored between calls, so no call order is required.
 */
package com.dravadex.pro.manager.wallet;

import com.dravadex.pro.bean.wallet.ConvertConfirmModel;
import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;
import com.dravadex.pro.bean.wallet.ConvertQuoteModel;
import com.dravadex.pro.bean.wallet.ConvertSmallConfigModel;
import com.dravadex.pro.bean.wallet.ConvertSmallQuoteModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convert/exchange API requests.
 */
public class ConvertApi {

    /**
     * Shared instance, volatile so the double-checked locking in getInstance publishes a fully
     * constructed object.
     */
    public static volatile ConvertApi instance;

    /**
     * The unlocked check skips synchronisation once the instance exists; the second check inside
     * the lock stops a racing thread from creating another.
     */
    public static ConvertApi getInstance() {
        if (instance == null) {
            synchronized (ConvertApi.class) {
                if (instance == null) {
                    instance = new ConvertApi();
                }
            }
        }
        return instance;
    }

    // ---- Cancel Exchange ----

    public void cancelExchange(int exchangeId, final RequestCallback<String> callback) {
        // The id goes into the POST body as an Integer under the upper-case key ID.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ID", exchangeId);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("service-spot/exchanges/cancel-exchange"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-spot/exchanges/cancel-exchange"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                // The response text is returned unparsed, so the caller receives the raw body as
                // its success value.
                return data;
            }

            @Override
            public void onSuccess(String beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Create Exchange ----

    public void createExchange(String code, String fromAmount, String fromCurrency, String toCurrency,
                               final RequestCallback<ConvertConfirmModel> callback) {
        // All four fields go into the body as given, with no blank checks, unlike the optional
        // query fields of the GET lookups.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("fromAmount", fromAmount);
        params.put("fromCurrency", fromCurrency);
        params.put("toCurrency", toCurrency);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("service-spot/exchanges/create-exchange"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-spot/exchanges/create-exchange"), params, new JsonResponseCallback<ConvertConfirmModel>() {
            @Override
            public ConvertConfirmModel parseData(String data) {
                return JsonUtils.fromJson(data, ConvertConfirmModel.class);
            }

            @Override
            public void onSuccess(ConvertConfirmModel beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Create Limit Exchange ----

    public void createLimitExchange(String entryCurrency, String fromAmount, String fromCurrency,
                                    String planConversionPrice, String requestCurrency,
                                    String timeLeftType, String toAmount, String toCurrency,
                                    final RequestCallback<ConvertConfirmModel> callback) {
        // Every one of the eight fields is sent, blank or not; the reply is parsed into the same
        // ConvertConfirmModel as a plain exchange.
        HashMap<String, Object> params = new HashMap<>();
        params.put("entryCurrency", entryCurrency);
        params.put("fromAmount", fromAmount);
        params.put("fromCurrency", fromCurrency);
        params.put("planConversionPrice", planConversionPrice);
        params.put("requestCurrency", requestCurrency);
        params.put("timeLeftType", timeLeftType);
        params.put("toAmount", toAmount);
        params.put("toCurrency", toCurrency);
        String path = "service-spot/exchanges/create-limit-exchange";
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl(path), params);
        HttpRequests.post(DomainConfig.resolveApiUrl(path), params, new JsonResponseCallback<ConvertConfirmModel>() {
            @Override
            public ConvertConfirmModel parseData(String data) {
                return JsonUtils.fromJson(data, ConvertConfirmModel.class);
            }

            @Override
            public void onSuccess(ConvertConfirmModel beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Set Favorite Currency ----

    public void setFavoriteCurrency(String currency, boolean isFavorite, final RequestCallback<Boolean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("currency", currency);
        // isFavorite chooses the path: true calls add-favorite and false calls delete-favorite,
        // with the same body holding only currency.
        String url = isFavorite ? DomainConfig.resolveApiUrl("service-spot/exchanges/currency/add-favorite") : DomainConfig.resolveApiUrl("service-spot/exchanges/currency/delete-favorite");
        // Unlike the other POSTs here, this one reports through trackRequestWithData with an
        // explicit post method name.
        PointReporter.getInstance().trackRequestWithData(url, params, "post");
        HttpRequests.post(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public Boolean parseData(String data) {
                // The response body is ignored and any success becomes TRUE, so the caller never
                // receives FALSE and learns of failure only through onError.
                return Boolean.TRUE;
            }

            @Override
            public void onSuccess(Boolean beans, int requestId) {
                callback.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Exchange Quote ----

    public void fetchExchangeQuote(boolean isPrivate, String fromCurrency, String requestAmount,
                                   String requestCurrency, String toCurrency, String type,
                                   final RequestCallback<ConvertQuoteModel> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fromCurrency", fromCurrency);
        params.put("requestAmount", requestAmount);
        params.put("requestCurrency", requestCurrency);
        params.put("toCurrency", toCurrency);
        // type is sent only when not blank, while the three currencies and requestAmount are
        // always in the map.
        if (!StringUtils.isBlank(type)) {
            params.put("type", type);
        }
        // isPrivate selects the private quote path; otherwise the public one is used with
        // identical parameters and response model.
        String apiUrl = isPrivate ? "service-spot/exchanges/quote" : "service-spot/exchanges/public/quote";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<ConvertQuoteModel>() {
            @Override
            public ConvertQuoteModel parseData(String data) {
                return JsonUtils.fromJson(data, ConvertQuoteModel.class);
            }

            @Override
            public void onSuccess(ConvertQuoteModel beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Small Exchange Config ----

    public void fetchSmallExchangeConfig(final RequestCallback<ConvertSmallConfigModel> callback) {
        // No parameters: the empty map is still passed to both the tracker and the request.
        HashMap<String, String> params = new HashMap<>();
        String apiUrl = "/service-spot/exchanges/small-exchange-config";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<ConvertSmallConfigModel>() {
            @Override
            public ConvertSmallConfigModel parseData(String data) {
                return JsonUtils.fromJson(data, ConvertSmallConfigModel.class);
            }

            @Override
            public void onSuccess(ConvertSmallConfigModel beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Supported Currencies ----

    public void fetchSupportedCurrencies(boolean isPrivate, final RequestCallback<ConvertCurrencyListModel> callback) {
        HashMap<String, String> params = new HashMap<>();
        // isPrivate picks the private or public currency list; both parse into a
        // ConvertCurrencyListModel.
        String apiUrl = isPrivate ? "service-spot/exchanges/supported-currencies" : "service-spot/exchanges/public/supported-currencies";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<ConvertCurrencyListModel>() {
            @Override
            public ConvertCurrencyListModel parseData(String data) {
                return JsonUtils.fromJson(data, ConvertCurrencyListModel.class);
            }

            @Override
            public void onSuccess(ConvertCurrencyListModel beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Submit Small Exchange ----

    public void submitSmallExchange(JSONArray smallRequests, final RequestCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The caller's JSONArray is placed in the body unchanged, and the target currency is fixed
        // to USDT, so every small-balance conversion sent from here ends in USDT.
        params.put("smallRequests", smallRequests);
        params.put("toCurrency", "USDT");
        String path = "/service-spot/exchanges/small-exchange";
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl(path), params);
        HttpRequests.post(DomainConfig.resolveApiUrl(path), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                // Returned as raw text with no parsing; the caller decides what the body means.
                return data;
            }

            @Override
            public void onSuccess(String beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Small Quotes ----

    public void fetchSmallQuotes(JSONArray quoteRequests, final RequestCallback<List<ConvertSmallQuoteModel>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("quoteRequests", quoteRequests);
        // The quote target is fixed to USDT, matching submitSmallExchange, so quotes and the later
        // conversion agree on the currency.
        params.put("toCurrency", "USDT");
        String path = "/service-spot/exchanges/small-quote";
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl(path), params);
        HttpRequests.post(DomainConfig.resolveApiUrl(path), params, new JsonResponseCallback<List<ConvertSmallQuoteModel>>() {
            @Override
            public List<ConvertSmallQuoteModel> parseData(String data) {
                List<ConvertSmallQuoteModel> quoteList = new ArrayList<>();
                try {
                    // Only the quoteSmallVos array is read: if it is absent or empty the result is
                    // an empty list, otherwise each element string maps in order to a
                    // ConvertSmallQuoteModel.
                    JSONArray quoteSmallVos = new JSONObject(data).optJSONArray("quoteSmallVos");
                    if (quoteSmallVos != null && quoteSmallVos.length() > 0) {
                        for (int i = 0; i < quoteSmallVos.length(); i++) {
                            quoteList.add(JsonUtils.fromJson(quoteSmallVos.optString(i, ""), ConvertSmallQuoteModel.class));
                        }
                    }
                    return quoteList;
                } catch (JSONException e) {
                    // Bad JSON becomes an unchecked exception, since this override declares no
                    // checked ones.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(List<ConvertSmallQuoteModel> beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }
}
