/*
 * Sends account requests to the user-manage service: deleting a device, paging account activities
 * and listing devices. Each method first reports the request to PointReporter with the same URL,
 * data and verb, then sends it through HttpRequests. A JsonResponseCallback adapts the reply to
 * the caller's RequestCallback: parseData turns the body into the result type, and onSuccess and
 * onError forward the outcome. One instance is shared through getInstance.
 */
package com.dravadex.pro.manager;

import com.dravadex.pro.bean.setting.ActivitiesEntity;
import com.dravadex.pro.bean.setting.DeviceListEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager {

    public static volatile AccountManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a DELETE to the device endpoint with the id under the key "bid", tracked as "delete"
     * before it goes out.
     */
    public void deleteDevice(String id, RequestCallback<String> callback) {
        Map<String, Object> objectMap = new HashMap<>(1);
        objectMap.put("bid", id);
        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-manage/device"), objectMap, "delete");
        HttpRequests.delete(DomainConfig.resolveApiUrl("/service-user-manage/device"), objectMap, new JsonResponseCallback() {
            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(Object result, int status) {
                // result is the raw body string returned by parseData, so toString passes it on as it
                // is.
                callback.onSuccess(result.toString());
            }

            @Override
            public Object parseData(String raw) {
                return raw;
            }
        });
    }

    /**
     * Page number and size travel as decimal strings, so page 2 with 20 rows sends "2" and "20";
     * activityType is put in as given, null included, since HashMap accepts null values.
     */
    public void getAccountActivities(int pageNumber, int pageSize, String activityType, final RequestCallback<List<ActivitiesEntity.ActivitiesRow>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        params.put("activityType", activityType);
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-user-manage/account-activities"), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/account-activities"), params, new JsonResponseCallback<List<ActivitiesEntity.ActivitiesRow>>() {
            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(List<ActivitiesEntity.ActivitiesRow> list, int status) {
                callback.onSuccess(list);
            }

            @Override
            public List<ActivitiesEntity.ActivitiesRow> parseData(String raw) {
                // Only the rows list reaches the caller; the rest of the parsed entity is dropped
                // here.
                ActivitiesEntity entity = JsonUtils.fromJson(raw, ActivitiesEntity.class);
                return entity.getRows();
            }
        });
    }

    /**
     * The caller's params map is sent and tracked unchanged, and the whole parsed DeviceListEntity
     * is handed back rather than one part of it.
     */
    public void getDeviceList(Map<String, String> params, final RequestCallback<DeviceListEntity> callback) {
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl("/service-user-manage/device"), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/device"), params, new JsonResponseCallback<DeviceListEntity>() {
            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(DeviceListEntity deviceListEntity, int status) {
                callback.onSuccess(deviceListEntity);
            }

            @Override
            public DeviceListEntity parseData(String raw) {
                return JsonUtils.fromJson(raw, DeviceListEntity.class);
            }
        });
    }
}
