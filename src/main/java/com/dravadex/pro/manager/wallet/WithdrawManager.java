/*
 * Wraps the spot service's withdrawal endpoints behind one shared instance. Each request method
 * builds a parameter map and resolves the endpoint path through DomainConfig. It then reports the
 * URL and parameters to PointReporter and issues the HTTP call, turning the JsonResponseCallback
 * result into a call on the caller's RequestCallback. Read calls (balance and fee, history,
 * address list, detail) parse the body into bean classes with JsonUtils. Write calls pass the raw
 * body string, or a fixed true, straight through. The class keeps no state beyond the singleton
 * reference, so calls are independent and results arrive only through the callbacks.
 */
package com.dravadex.pro.manager.wallet;

import android.text.TextUtils;

import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.bean.fund.DepositDetailModel;
import com.dravadex.pro.bean.fund.WithdrawWalletModel;
import com.dravadex.pro.bean.wallet.WithdrawHistoryData;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.HashMap;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.CryptoKeys;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import alert.UserManagerProvider;
import security.Md5Util;
import security.RsaUtil;

import org.json.JSONObject;

/**
 * 提现管理类
 */
public class WithdrawManager {

    /**
     * Holds the lazily created singleton. It is volatile so that a thread seeing a non-null value
     * in the unlocked check of getInstance also sees a fully constructed object.
     */
    public static volatile WithdrawManager instance;

    /**
     * Double-checked locking: the outer null test skips the class lock once the instance exists.
     * The inner test stops two threads that both saw null from each creating an instance.
     */
    public static WithdrawManager getInstance() {
        if (instance == null) {
            synchronized (WithdrawManager.class) {
                if (instance == null) {
                    instance = new WithdrawManager();
                }
            }
        }
        return instance;
    }

    public void sendWithdrawEmail(int currencyCode, String withdrawAddress, String withdrawAmount, String networkFeeText, final RequestCallback callBack) {
        // An Object-valued map lets currencyCode go in as an int while the amount and address stay
        // the caller's text.
        HashMap<String, Object> params = new HashMap();
        params.put("currencyCode", currencyCode);
        params.put("withdrawAddress", withdrawAddress);
        params.put("amount", withdrawAmount);//提现数量
        // The fee text goes through NumberFormatUtils.trimTrailingZeros here, just as in
        // createWithdrawV2 and confirmWithdraw, so all three endpoints receive the fee in the same
        // form.
        params.put("fee", NumberFormatUtils.trimTrailingZeros(networkFeeText));


        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/send-withdraw-email");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url,
                params, new JsonResponseCallback<Boolean>() {
                    @Override
                    public Boolean parseData(String data) {
                        // The body is never read, so any response the callback treats as
                        // successful maps to true.
                        return true;
                    }

                    @Override
                    public void onSuccess(Boolean data, int code) {
                        // A literal true is forwarded, so the caller learns only that the request
                        // succeeded, not anything the server returned.
                        callBack.onSuccess(true);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        // Errors reach the caller unchanged; this class adds no retry or error
                        // mapping in any of its methods.
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 获取提现余额和手续费
     */
    public void getBalanceFee(String currency, String chainName, final RequestCallback<WithdrawWalletModel> callBack) {
        HashMap<String, String> extra = new HashMap();
        extra.put("currency", currency);
        extra.put("chainName", chainName);
        // _t carries the current time in milliseconds, so two otherwise identical calls made a
        // second apart differ by about 1000 in this value and never produce the same query string.
        extra.put("_t", String.valueOf(System.currentTimeMillis())); //时间戳

        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/balance-fee");
        // Tracking receives the same URL and map as the request itself, so the recorded parameters
        // include the timestamp.
        PointReporter.getInstance().trackRequestWithParams(url, extra, "get");
        HttpRequests.get(
                url,
                extra, new JsonResponseCallback<WithdrawWalletModel>() {
                    @Override
                    public WithdrawWalletModel parseData(String data) {
                        // The raw body is mapped onto WithdrawWalletModel, and that object is what
                        // the caller's onSuccess receives.
                        return JsonUtils.fromJson(data, WithdrawWalletModel.class);
                    }

                    @Override
                    public void onSuccess(WithdrawWalletModel data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 获取提现历史记录
     */
    public void getWithdrawHistory(int pageNumber, int pageSize, final String currencies, String chainName, final long startTime, final long endTime, String confirms, final RequestCallback<WithdrawHistoryData> callBack) {
        // Only currencies, pageSize and pageNumber are always sent. The chain, status and time
        // bounds are left out of the query when empty or non-positive.
        HashMap<String, String> params = new HashMap();
        params.put("currencies", currencies);
        if (!TextUtils.isEmpty(chainName)) {
            params.put("chainName", chainName);
        }
        // The label All States means no status filter and is dropped. Any other label has its
        // spaces removed before sending, so a label written as A B is sent as AB.
        if (!TextUtils.isEmpty(confirms) && !confirms.equals("All States")) {
            params.put("statusList", confirms.replace(" ", ""));
        }
        // Paging values are sent as decimal text because this map holds only String values;
        // pageSize 20 becomes "20".
        params.put("pageSize", pageSize + "");
        params.put("pageNumber", pageNumber + "");
        // Zero or negative times count as unset, so passing 0 for both queries with no time range.
        // A positive value such as 5000 is sent as "5000".
        if (startTime > 0) {
            params.put("start", startTime + "");
        }
        if (endTime > 0) {
            params.put("end", endTime + "");
        }

        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws");
        PointReporter.getInstance().trackRequestWithParams(url, params, "get");
        HttpRequests.get(
                url, params,
                new JsonResponseCallback<WithdrawHistoryData>() {
                    @Override
                    public WithdrawHistoryData parseData(String data) {
                        return JsonUtils.fromJson(data, WithdrawHistoryData.class);
                    }

                    @Override
                    public void onSuccess(WithdrawHistoryData data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);

                    }
                });
    }

    /**
     * 获取提现地址列表接口
     */
    public void getAddressList(int pageNumber, int pageSize, String currencies, String confirms, boolean isAddressBook, final RequestCallback<AddressData> callBack) {
        HashMap<String, String> params = new HashMap();
        // Unlike getWithdrawHistory, which always puts currencies, here an empty value leaves the
        // key out entirely.
        if (!TextUtils.isEmpty(currencies)) {
            params.put("currencies", currencies);
        }
        // The boolean is sent as the text true or false, since the map holds only strings.
        params.put("isAddressBook", isAddressBook + "");
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", pageSize + "");

        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/address-list");
        PointReporter.getInstance().trackRequestWithParams(url, params, "get");
        HttpRequests.get(
                url,
                params, new JsonResponseCallback<AddressData>() {
                    @Override
                    public AddressData parseData(String data) {
                        return JsonUtils.fromJson(data, AddressData.class);
                    }

                    @Override
                    public void onSuccess(AddressData data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 根据ID获取提现详情
     */
    public void getWithdrawDetail(String id, final RequestCallback<DepositDetailModel> callBack) {
        HashMap<String, String> extra = new HashMap();
        // The upper-case ID key matches the other id-based calls in this class (delete, update,
        // cancel).
        extra.put("ID", id);
        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/withdraw-detail");
        PointReporter.getInstance().trackRequestWithParams(url, extra, "get");
        HttpRequests.get(
                url, extra,
                new JsonResponseCallback<DepositDetailModel>() {
                    @Override
                    public DepositDetailModel parseData(String data) {
                        return JsonUtils.fromJson(data, DepositDetailModel.class);
                    }

                    @Override
                    public void onSuccess(DepositDetailModel data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 删除提现地址
     *
     * @param id 提现地址的id
     */
    public void deleteWithdrawAddress(String id, final RequestCallback<String> callBack) {
        HashMap<String, String> extra = new HashMap();
        extra.put("ID", id);
        // For the DELETE call, buildUrl appends the id map to the resolved URL and an empty map is
        // passed as the body, so the id travels only in the URL. Tracking still receives the id
        // map alongside the already built URL.
        String url = HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/service-spot/withdraws/delete-withdraw-address"), extra);
        PointReporter.getInstance().trackRequestWithParams(url, extra, "delete");
        HttpRequests.delete(url,
                new HashMap<>(), new JsonResponseCallback<String>() {
                    @Override
                    public String parseData(String data) {
                        // The body is returned as-is, leaving any interpretation of the server's
                        // reply to the caller.
                        return data;
                    }

                    @Override
                    public void onSuccess(String data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {

                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 更新提现地址
     *
     * @param id         #提现地址对应的ID
     * @param address    #提现地址
     * @param currency   #虚拟币名称
     * @param remark     #备注
     * @param tag        #提现地址Tag
     * @param chainName  #虚拟币链
     * @param otpCode    #谷歌OTP
     */
    public void updateWithdrawAddress(String id, String address, String currency, String remark, String tag, String chainName, String otpCode, boolean verifyTag, final RequestCallback<String> callBakc) {
        // Builds the full address record. Tag is the only optional field, and binding is always
        // sent as true, which separates this map from the one createWithdrawAddress builds.
        HashMap<String, Object> params = new HashMap();
        params.put("ID", id);
        params.put("address", address);
        params.put("currency", currency);
        params.put("remark", remark);
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        params.put("chainName", chainName);
        params.put("otpCode", otpCode);
        params.put("verifyTag", verifyTag);
        params.put("binding", true);
        // As in getBalanceFee, _t holds the current time in milliseconds, so every call sends a
        // different value.
        params.put("_t", String.valueOf(System.currentTimeMillis()));
        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/update-withdraw-address");
        // PUT requests are tracked with trackRequestWithData, whereas the GET calls use
        // trackRequestWithParams and the POST calls trackPostRequest.
        PointReporter.getInstance().trackRequestWithData(url, params, "put");
        HttpRequests.put(url,
                params, new JsonResponseCallback<String>() {
                    @Override
                    public String parseData(String data) {
                        return data;
                    }

                    @Override
                    public void onSuccess(String data, int code) {

                        callBakc.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBakc.onError(exception);

                    }
                });
    }

    /**
     * 创建提现
     */
    public void createWithdrawV2(
            boolean authByPasskey,
            JSONObject passkeyAuthRequest,
            int withdrawAddressId,
            boolean saveAddress,
            int currencyCode,
            int chainId,
            String addressLabel,
            String emailCode,
            String gaCode,
            String fee,
            String address,
            String totalAmount,
            boolean verifyTag,
            String addressTag
            , final RequestCallback<String> callback) {
        // The map is Object-valued so ints, booleans, strings and the passkey JSONObject can all
        // be sent in one request body.
        HashMap<String, Object> params = new HashMap();
        // The passkey flag and request object are added only when authByPasskey is true; with
        // false neither key is present, and passkeyAuthRequest is ignored even if non-null.
        if (authByPasskey) {
            params.put("authByPasskey", authByPasskey);
            params.put("passkeyAuthRequest", passkeyAuthRequest);
        }
        params.put("currencyCode", currencyCode);//法定币种编码	int	
        params.put("chainID", chainId);//"链编码	int	

        params.put("amount", totalAmount);//"提现数量	string	
        params.put("fee", NumberFormatUtils.trimTrailingZeros(fee));//"提现费用	string	
        params.put("verifyTag", verifyTag);//"是否核验	boolean	

        // A withdrawAddressId of 0 or less is treated as absent: 0 sends no withdrawAddressID,
        // while 12 sends 12.
        if (withdrawAddressId > 0) {
            params.put("withdrawAddressID", withdrawAddressId);//"提现地址编码	int	
        }
        // saveAddress is sent as the integer 1 rather than a boolean, and the label goes under
        // remark only then. With saveAddress false neither key is sent and addressLabel is
        // ignored.
        if (saveAddress) {
            params.put("saveAddress", 1);//"是否保存为地址帐户	int	
            params.put("remark", addressLabel);//"地址备注名称	string
        }
        params.put("emailCode", emailCode);
        params.put("oc", RsaUtil.encryptRsa(gaCode, CryptoKeys.getSecondaryPublicKey())); // 加密 gaCode
        params.put("ad", RsaUtil.encryptRsa(address, CryptoKeys.getSecondaryPublicKey())); // 加密地址
        // The signature input is the current user's userId, the plain GA code, the plain address
        // and the app secret, joined with no separators, hashed by Md5Util.md5 and lowercased. For
        // userId 7, code 123456 and address abc, the hashed string starts 7123456abc. Changing
        // that order, or using the encrypted address, gives a different value.
        params.put("sg", Md5Util.md5(UserManagerProvider.getInstance().getUserStateInfo().userId + gaCode + address + CryptoKeys.getAppSecret()).toLowerCase()); //签名规则 userId+ga+地址+secret
        params.put("otpCode", gaCode);//ga验证码	string	
        if (!TextUtils.isEmpty(addressTag)) {
            params.put("tag", addressTag);//"地址标签
        }
        // The response body is handed to the caller as a raw string; no bean parsing happens for
        // withdrawal creation.
        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/v2/create-withdraw");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }
        });
    }


    /**
     * 确认提现
     */
    public void confirmWithdraw(
            boolean authByPasskey,
            JSONObject passkeyAuthRequest,
            int withdrawAddressId,
            boolean saveAddress,
            int currencyCode,
            int chainId,
            String addressLabel,
            String emailCode,
            String gaCode,
            String fee,
            String address,
            String totalAmount,
            boolean verifyTag,
            String addressTag, final RequestCallback<Boolean> callback) {
        // Builds the same parameter keys and values as createWithdrawV2 from the same arguments;
        // only the endpoint and the result type differ. The two maps have to be edited together to
        // stay identical.
        HashMap<String, Object> params = new HashMap();
        if (authByPasskey) {
            params.put("authByPasskey", authByPasskey);
            params.put("passkeyAuthRequest", passkeyAuthRequest);
        }
        params.put("currencyCode", currencyCode);//法定币种编码	int	
        params.put("chainID", chainId);//"链编码	int	

        params.put("amount", totalAmount);//"提现数量	string	
        params.put("fee", NumberFormatUtils.trimTrailingZeros(fee));//"提现费用	string	
        params.put("verifyTag", verifyTag);//"是否核验	boolean	

        if (withdrawAddressId > 0) {
            params.put("withdrawAddressID", withdrawAddressId);//"提现地址编码	int	
        }
        if (saveAddress) {
            params.put("saveAddress", 1);//"是否保存为地址帐户	int	
            params.put("remark", addressLabel);//"地址备注名称	string
        }
        params.put("emailCode", emailCode);
        params.put("oc", RsaUtil.encryptRsa(gaCode, CryptoKeys.getSecondaryPublicKey())); // 加密 gaCode
        params.put("ad", RsaUtil.encryptRsa(address, CryptoKeys.getSecondaryPublicKey())); // 加密地址
        // The same signature rule as in createWithdrawV2 applies: userId, GA code, plain address
        // and app secret, in that order, hashed and lowercased.
        params.put("sg", Md5Util.md5(UserManagerProvider.getInstance().getUserStateInfo().userId + gaCode + address + CryptoKeys.getAppSecret()).toLowerCase()); //签名规则 userId+ga+地址+secret

        params.put("otpCode", gaCode);//ga验证码	string	
        if (!TextUtils.isEmpty(addressTag)) {
            params.put("tag", addressTag);//"地址标签
        }
        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/confirm-withdraw");
        PointReporter.getInstance().trackPostRequest(url, params);
        // The body is discarded, because parseData and onSuccess both yield Boolean.TRUE, so a
        // caller gets true on every success and never false.
        HttpRequests.post(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public Boolean parseData(String data) {
                return Boolean.TRUE;
            }

            @Override
            public void onSuccess(Boolean data, int code) {
                callback.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * 检查提现地址
     */

    public void checkWithdrawAddress(String chainName, String withdrawAddress, String addressTag, final RequestCallback<String> callBack) {
        // Only the chain and address are required. The tag is added only when non-empty, matching
        // how the withdrawal and address calls treat tags.
        HashMap<String, Object> params = new HashMap();
        params.put("chainName", chainName);
        params.put("address", withdrawAddress);
        if (!TextUtils.isEmpty(addressTag)) {
            params.put("tag", addressTag);
        }

        String url = DomainConfig.resolveApiUrl("service-spot/withdraws/check-withdraw-address");
        PointReporter.getInstance().trackPostRequest(url, params);
        // The raw body is passed back unparsed, so the caller decides what the server's check
        // result means.
        HttpRequests.post(
                url,
                params, new JsonResponseCallback<String>() {
                    @Override
                    public String parseData(String data) {

                        return data;
                    }

                    @Override
                    public void onSuccess(String data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 取消提现
     */

    public void cancelWithdraw(int id, final RequestCallback<String> callBack) {
        HashMap<String, Object> params = new HashMap();
        // The id is an int here, whereas the detail, delete and update calls take it as a String.
        params.put("ID", id);
        // Tracking and the request each resolve the same path through DomainConfig, so both see
        // the same URL.
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-spot/withdraws/cancel-withdraw"), params);
        HttpRequests.post(
                DomainConfig.resolveApiUrl("/service-spot/withdraws/cancel-withdraw"),
                params, new JsonResponseCallback<String>() {
                    @Override
                    public String parseData(String data) {

                        return data;
                    }

                    @Override
                    public void onSuccess(String data, int code) {
                        callBack.onSuccess(data);
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        callBack.onError(exception);
                    }
                });
    }

    /**
     * 创建提现地址
     *
     * @param address   #提现地址
     * @param currency  #虚拟币名称
     * @param remark    #备注
     * @param tag       #提现地址Tag
     * @param chainName #虚拟币链
     * @param otpCode   #谷歌OTP
     */
    public void createWithdrawAddress(String address, String currency, String remark, String tag, String chainName, String otpCode, boolean verifyTag, final RequestCallback<String> callback) {
        // Carries the same fields as updateWithdrawAddress minus ID and binding, and goes out as a
        // POST rather than a PUT; an empty tag is again omitted.
        HashMap<String, Object> params = new HashMap();
        params.put("address", address);
        params.put("currency", currency);
        params.put("remark", remark);
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }
        params.put("chainName", chainName);
        params.put("otpCode", otpCode);
        params.put("verifyTag", verifyTag);
        // _t again carries the current time in milliseconds, so no two address-creation requests
        // send the same body.
        params.put("_t", String.valueOf(System.currentTimeMillis()));

        String url = DomainConfig.resolveApiUrl("/service-spot/withdraws/create-withdraw-address");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }
        });
    }

}
