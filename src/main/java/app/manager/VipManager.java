package app.manager;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * Process-wide holder of the VIP data: the user's own VIP record, the table of VIP levels and the
 * fee-back feed. Levels are indexed by their VIP level, from 0 upward.
 */
public class VipManager {

    /** Same keys as the sidebar header uses for its cached copies. */
    public static final String SELF_VIP_KEY = "VIP_data";
    public static final String VIP_LEVEL_JSON_KEY = "KEY_VIP_LEVEL_JSON";

    public static volatile VipManager instance;

    public SelfVipModel selfVip;
    public VipListModel vipList;

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    /**
     * The user's own VIP record. A successful answer is kept here and in the default prefs.
     */
    public void fetchSelfVip(final RequestCallback<SelfVipModel> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/vip/self"), new JsonResponseCallback<SelfVipModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(SelfVipModel response, int id) {
                selfVip = response;
                callback.onSuccess(response);
            }

            @Override
            public SelfVipModel parseData(String data) {
                PrefsRegistry.getDefaultPrefs().putString(SELF_VIP_KEY, data);
                return JsonUtils.fromJson(data, SelfVipModel.class);
            }
        });
    }

    /**
     * The public table of VIP levels, kept here and in the default prefs.
     */
    public void fetchVipList(final RequestCallback<VipListModel> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/vip/public/levels"), new JsonResponseCallback<VipListModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(VipListModel response, int id) {
                vipList = response;
                callback.onSuccess(response);
            }

            @Override
            public VipListModel parseData(String data) {
                PrefsRegistry.getDefaultPrefs().putString(VIP_LEVEL_JSON_KEY, data);
                return JsonUtils.fromJson(data, VipListModel.class);
            }
        });
    }

    /**
     * The fee-back rebates of the user and the volume figures of the current VIP period.
     */
    public void fetchVipFeed(final RequestCallback<VipFeedModel> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/vip/rebates"), new JsonResponseCallback<VipFeedModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(VipFeedModel response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public VipFeedModel parseData(String data) {
                return JsonUtils.fromJson(data, VipFeedModel.class);
            }
        });
    }

    /**
     * Claims the rebate of one time unit (see vipconstants.VipTimeUnit). The raw answer is passed
     * through.
     */
    public void claimRebate(String timeUnit, final RequestCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timeUnit", timeUnit);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-user-manage/vip/rebates/claim"), params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public String parseData(String data) {
                return data;
            }
        });
    }

    /**
     * Asks for a personal account manager. Any successful answer counts as accepted.
     */
    public void assignManager(final RequestCallback<Boolean> callback) {
        HttpRequests.post(DomainConfig.resolveApiUrl("service-user-manage/vip/manager/apply"), new HashMap<String, Object>(), new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Boolean response, int id) {
                callback.onSuccess(response);
            }

            @Override
            public Boolean parseData(String data) {
                return true;
            }
        });
    }

    /**
     * The last self VIP record fetched, else the copy kept in prefs, else null.
     */
    public SelfVipModel getSelfVip() {
        if (selfVip == null) {
            String json = PrefsRegistry.getDefaultPrefs().getString(SELF_VIP_KEY, "");
            if (!StringUtils.isBlank(json)) {
                selfVip = JsonUtils.fromJson(json, SelfVipModel.class);
            }
        }
        return selfVip;
    }

    /**
     * The last level table fetched, else the copy kept in prefs (the home screen stores it on
     * login), else null.
     */
    public VipListModel getVipList() {
        if (vipList == null) {
            String json = PrefsRegistry.getDefaultPrefs().getString(VIP_LEVEL_JSON_KEY, "");
            if (!StringUtils.isBlank(json)) {
                vipList = JsonUtils.fromJson(json, VipListModel.class);
            }
        }
        return vipList;
    }

    public int getLevelCount() {
        VipListModel list = getVipList();
        return list == null || list.rows == null ? 0 : list.rows.size();
    }

    /**
     * The level's entry, or null when the table is not loaded or has no such level.
     */
    public VipListModel.VipItemModel getVipItem(int level) {
        if (level < 0 || level >= getLevelCount()) {
            return null;
        }
        return getVipList().rows.get(level);
    }

    /**
     * The entry of the user's own level, or null without a self VIP record or a level table.
     */
    public VipListModel.VipItemModel getCurrentVipItem() {
        SelfVipModel self = getSelfVip();
        return self == null ? null : getVipItem(self.vipLevel);
    }

    /**
     * The highest level of the table; Integer.MAX_VALUE while no table is loaded, so that no level
     * counts as the top one.
     */
    public int getMaxVipLevel() {
        int count = getLevelCount();
        return count == 0 ? Integer.MAX_VALUE : count - 1;
    }
}
