/*
 * Sends the deposit, transfer and history requests of the wallet: deposit addresses, limited-time
 * deposit bonus info, deposit details and history, convert and transfer history, choosing a
 * default address, and moving funds between spot and perpetual accounts. Each method builds a
 * parameter map, in most cases reports it with the resolved URL to PointReporter, then sends it
 * through HttpRequests with an anonymous JsonResponseCallback. parseData maps the body with
 * JsonUtils, and onSuccess and onError forward to the caller's RequestCallback without the integer
 * code. The history queries share one rule: optional filters and zero time bounds are left out of
 * the map rather than sent empty.
 */
package com.dravadex.pro.manager.wallet;

import android.text.TextUtils;

import com.dravadex.pro.bean.fund.DepositDetailModel;
import com.dravadex.pro.bean.fund.DepositHistoryModel;
import com.dravadex.pro.bean.fund.TGetDepositAddressResp;
import com.dravadex.pro.bean.home.HomeDepositLimit;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.deposit.TCurrencyTransferResp;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRequestManager {
    /**
     * Volatile so a non-null value read by the unlocked check in getInstance is a fully
     * constructed object.
     */
    public static volatile WalletRequestManager instance;

    public static WalletRequestManager getInstance() {
        // Double-checked locking: only the first callers take the class lock, and the second check
        // under it keeps a single instance when threads race.
        if (instance == null) {
            synchronized (WalletRequestManager.class) {
                if (instance == null) {
                    instance = new WalletRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 新增充值地址
     *
     * @param currency  币种
     * @param chainName 链名称
     */
    public void requestNewDepositAddress(String currency, String chainName, final RequestCallback<TGetDepositAddressResp> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("currency", currency);
        params.put("chainName", chainName);
        // The address request goes out as a GET with currency and chainName as query values, and
        // the body maps straight onto TGetDepositAddressResp.
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-spot/deposits/new-address"), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/deposits/new-address"), params, new JsonResponseCallback<TGetDepositAddressResp>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(TGetDepositAddressResp data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public TGetDepositAddressResp parseData(String json) {
                return JsonUtils.fromJson(json, TGetDepositAddressResp.class);
            }
        });

    }


    /**
     * 查询限时充值
     */
    public void getDepositLimit(final RequestCallback<HomeDepositLimit> callback) {
        final HashMap<String, String> params = new HashMap<>();

        // The map is sent empty and this request is not reported to PointReporter; the body maps
        // straight onto HomeDepositLimit.
        String url = "service-user-manage/deposit-bonus/limited-time";
        HttpRequests.get(DomainConfig.resolveApiUrl(url), params, new JsonResponseCallback<HomeDepositLimit>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(HomeDepositLimit data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public HomeDepositLimit parseData(String json) {
                return JsonUtils.fromJson(json, HomeDepositLimit.class);
            }
        });
    }


    /**
     * 查询充值详情
     *
     * @param dataId 现金充值ID
     */
    public void getDepositDetail(String dataId, final RequestCallback<DepositDetailModel> callback) {
        final HashMap<String, String> params = new HashMap<>();
        // The detail id is sent under the upper-case key ID, not as a path segment.
        params.put("ID", dataId);
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-spot/deposits/deposit-detail"), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/deposits/deposit-detail"), params, new JsonResponseCallback<DepositDetailModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(DepositDetailModel data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public DepositDetailModel parseData(String json) {
                return JsonUtils.fromJson(json, DepositDetailModel.class);
            }
        });
    }


    /**
     * 获取转换历史
     *
     * @param statusList  状态
     * @param pageNumber  页码
     * @param pageSize    页面大小
     * @param end         查询时间 - 查询结束时间
     * @param start       查询时间 - 查询开始时间
     * @param currencies  币种
     */
    public void getConvertHistory(String statusList,String currencies, int pageNumber, int pageSize, long start, long end,
                                  final RequestCallback<ConvertHistoryData> callback) {
        HashMap<String, String> params = new HashMap<>();
        // A null, empty or whitespace-only currencies value is left out of the query instead of
        // being sent blank.
        if (!StringUtils.isBlank(currencies)) {
            params.put("currencies", currencies);
        }
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));
        // statusList is put as given, even when null or empty, with none of the All States check
        // used by the deposit and transfer queries.
        params.put("statusList", statusList);

        // Bounds of zero or below are omitted, so start=0, end=500 sends only end=500 and leaves
        // the lower bound open.
        if (start > 0) {
            params.put("start", start + "");
        }
        if (end > 0) {
            params.put("end", end + "");
        }
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("service-spot/exchanges"),
                params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("service-spot/exchanges"), params, new JsonResponseCallback<ConvertHistoryData>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ConvertHistoryData data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public ConvertHistoryData parseData(String json) {
                // The whole body, paging data included, maps onto ConvertHistoryData rather than
                // only a row list.
                return JsonUtils.fromJson(json, ConvertHistoryData.class);
            }
        });
    }

    /**
     * 查询充值地址列表
     *
     * @param currency    币种
     * @param chainName   链名称
     */
    public void getDepositAddressList(String currency, String chainName, final RequestCallback<ArrayList<TGetDepositAddressResp>> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("currency", currency);
        params.put("chainName", chainName);
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-spot/deposits/address-list"), params, "get");
        // Unlike the other list calls, this one expects the body to be a bare JSON array, not an
        // object holding rows.
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/deposits/address-list"), params, new JsonResponseCallback<ArrayList<TGetDepositAddressResp>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ArrayList<TGetDepositAddressResp> data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public ArrayList<TGetDepositAddressResp> parseData(String json) {
                JSONArray arrAssets;
                try {
                    // Parsing into a JSONArray first makes a body that is not an array fail here
                    // with JSONException, which is rethrown unchecked; a valid array is
                    // re-serialized and mapped through Gson.
                    arrAssets = new JSONArray(json);
                    // The anonymous TypeToken subclass keeps the ArrayList element type, which a
                    // plain class literal would lose to erasure.
                    return JsonUtils.fromJsonType(arrAssets.toString(), new TypeToken<ArrayList<TGetDepositAddressResp>>() {
                    }.getType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * 查询充值历史
     *
     * @param currencies  币种
     * @param pageNumber  页码
     * @param pageSize    页面大小
     * @param start       查询时间 - 查询开始时间
     * @param end         查询时间 - 查询结束时间
     * @param statusList  状态
     */
    public void getDepositHistory(String currencies, int pageNumber, int pageSize, long start, long end, String statusList, final RequestCallback<ArrayList<DepositHistoryModel>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // currencies is always put here, even when null or empty, unlike getConvertHistory.
        params.put("currencies", currencies);
        // "All States" counts as no filter: it, like an empty or null value, leaves statusList out
        // of the query. TextUtils.isEmpty is checked first, so equals is never reached on null.
        if (!TextUtils.isEmpty(statusList) && !statusList.equals("All States")) {
            params.put("statusList", statusList);
        }
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));

        if (start > 0) {
            params.put("start", start + "");
        }
        if (end > 0) {
            params.put("end", end + "");
        }
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-spot/deposits"),
                params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/deposits"), params, new JsonResponseCallback<ArrayList<DepositHistoryModel>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ArrayList<DepositHistoryModel> data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public ArrayList<DepositHistoryModel> parseData(String json) {
                JSONArray arrAssets;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getJSONArray, unlike optJSONArray, throws when rows is missing or not an
                    // array, so such a body fails parsing instead of yielding an empty list.
                    arrAssets = jsonObject.getJSONArray("rows");
                    return JsonUtils.fromJsonType(arrAssets.toString(), new TypeToken<ArrayList<DepositHistoryModel>>() {
                    }.getType());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * 获取转账历史
     *
     * @param currencies  币种
     * @param pageNumber  页码
     * @param pageSize    页面大小
     * @param statusList  状态
     * @param end         查询时间 - 查询结束时间
     * @param start       查询时间 - 查询开始时间
     */
    public void getTransferHistory(String currencies, int pageNumber, int pageSize, String statusList,
                                   long start, long end, int bizCode, final RequestCallback<TransferHistoryData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("currencies", currencies);
        // Same status rule as getDepositHistory: "All States", empty and null leave the filter
        // out.
        if (!TextUtils.isEmpty(statusList) && !statusList.equals("All States")) {
            params.put("statusList", statusList);
        }
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));

        ArrayList<Integer> bizCodes = new ArrayList<>();
        bizCodes.add(bizCode);

        // Only a positive bizCode is sent, as one value under the plural key bizCodes; 0 or below
        // sends no bizCodes filter at all.
        if (bizCode > 0) {
            params.put("bizCodes", bizCode + "");
        }

        // Same bound rule as the other histories: start=0, end=500 sends only end=500.
        if (start > 0) {
            params.put("start", start + "");
        }
        if (end > 0) {
            params.put("end", end + "");
        }
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-spot/transfers"),
                params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/transfers"), params, new JsonResponseCallback<TransferHistoryData>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(TransferHistoryData data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public TransferHistoryData parseData(String json) {
                // The whole body maps onto TransferHistoryData, rows and paging alike.
                return JsonUtils.fromJson(json, TransferHistoryData.class);
            }
        });
    }

    /**
     * 设置默认充值地址
     *
     * @param depositId 充值ID
     */
    public void setDefaultDepositAddress(int depositId, final RequestCallback<Boolean> callback) {
        // The map is Object-valued because this call is a POST; ID goes in as an Integer, not a
        // string as in the GET calls.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ID", depositId);
        // POST calls report through trackPostRequest, which takes no method label.
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-spot/deposits/default-flag"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-spot/deposits/default-flag"),
                params, new JsonResponseCallback<Boolean>() {
                    @Override
                    public void onError(DravadexException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(Boolean data, int code) {
                        // Reports true on every success, whatever data holds, so callers learn
                        // only that the request did not fail.
                        callback.onSuccess(true);
                    }

                    @Override
                    public Boolean parseData(String json) {
                        // The body is never read; getting this far counts as success.
                        return true;
                    }
                });
    }

    public void transferSpotPerp(String moveOp, String currency, String amount, final RequestCallback<TCurrencyTransferResp> callback) {
        // moveOp, currency and amount are posted as given, and amount stays a string so its
        // decimal text goes out unchanged, with no rounding through a double.
        HashMap<String, Object> params = new HashMap<>();
        params.put("moveOp", moveOp);
        params.put("currency", currency);
        params.put("amount", amount);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-spot/transfers/transfer-spot-perp"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-spot/transfers/transfer-spot-perp"),
                params, new JsonResponseCallback<TCurrencyTransferResp>() {
                    @Override
                    public void onError(DravadexException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onSuccess(TCurrencyTransferResp data, int code) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public TCurrencyTransferResp parseData(String json) {
                        // The response maps straight onto TCurrencyTransferResp, which onSuccess
                        // hands to the caller unchanged.
                        return JsonUtils.fromJson(json, TCurrencyTransferResp.class);
                    }
                });
    }


}
