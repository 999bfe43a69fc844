/*
 * Collects permission names into a list without repeats and asks DravadexActivity to request the
 * ones not yet granted. Callers chain create, add or addAll, then call request. request checks the
 * callback, the context type and the activity state, removes granted entries from the builder's
 * own list, and then either calls onAllGranted directly or hands the callback and the remaining
 * list to requestPermissionsFor.
 */
package app.permission;

import android.content.Context;

import com.dravadex.pro.runtime.app.DravadexActivity;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

/**
 * 权限请求构建器
 *
 * 链式追加权限后，通过 request(callback) 发起请求。
 */
public final class PermissionRequest {

    public final Context context;
    /**
     * Stays null until the first non-empty addAll; request treats null and empty alike, logging
     * and returning without calling back.
     */
    public List<String> permissions;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    /** 创建构造器 */
    public static PermissionRequest create(Context context) {
        return new PermissionRequest(context);
    }

    /** 追加权限列表 */
    public PermissionRequest addAll(List<String> list) {
        if (list == null || list.isEmpty()) {
            return this;
        }
        if (permissions == null) {
            // The first batch is copied into a new ArrayList, so later appends never write into
            // the caller's list; repeats inside that first batch are kept.
            permissions = new ArrayList<>(list);
            return this;
        }

        // 去重追加
        for (String p : list) {
            // A name already present is skipped; contains is a linear scan, so appending n names
            // to m existing costs about n×m comparisons.
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        return this;
    }

    /** 追加可变参数权限 */
    public PermissionRequest add(String... permission) {
        // toList returns null when given no arguments, which addAll treats as a no-op.
        return addAll(PermissionUtils.toList(permission));
    }

    /**
     * 发起权限请求。
     *
     * 过滤掉已授予的权限；
     * 全部已授予时回调 onAllGranted；
     * 否则交给 DravadexActivity 执行。
     */
    public void request(PermissionCallback callback) {
        // Every early return in this method only logs, so the callback receives nothing and the
        // caller cannot tell these cases from a pending request.
        if (callback == null
                || context == null
                || !(context instanceof DravadexActivity)) {
            AppLog.withTag("DravadexPermissions").errorMessage("context is not DravadexActivity");
            return;
        }

        DravadexActivity activity = (DravadexActivity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            AppLog.withTag("DravadexPermissions").errorMessage("activity status is error");
            return;
        }

        if (permissions == null || permissions.size() == 0) {
            AppLog.withTag("DravadexPermissions").errorMessage("the requested permission cannot be empty");
            return;
        }


        AppLog.withTag("DravadexPermissions").info(
                "request, permissions=%s", permissions.toString());

        //过滤权限
        List<String> permissionList = new ArrayList<>();
        for(String permission : permissions){
            // When AppConfig.permissionCheckEnabled is false, isGranted returns true for every
            // name, so every entry lands in this list.
            if(PermissionUtils.isGranted(context , permission) && PermissionUtils.isGranted(activity , permission)){
                permissionList.add(permission);
            }
        }
        // Removing from the field itself leaves the builder holding only the missing names: add(A,
        // B) with A granted leaves [B], and a later request starts from [B].
        permissions.removeAll(permissionList);

        if (permissions.size() == 0) {
            AppLog.withTag("DravadexPermissions").info("all granted");
            callback.onAllGranted();
            return;
        }

        AppLog.withTag("DravadexPermissions").info(
                "activity request=%s", permissions.toString());
        // The activity receives the same list object this builder holds.
        activity.requestPermissionsFor(callback, permissions);
    }
}
