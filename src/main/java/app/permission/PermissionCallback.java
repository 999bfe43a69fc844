/*
 * Receives permission request outcomes: a result list with its don't-ask-again flag, or an
 * all-granted signal.
 */
package app.permission;

import java.util.List;

/**
 * 权限结果回调接口。
 */
public interface PermissionCallback {

    /** 权限请求结果回调 */
    void onResult(List<String> permissions, boolean doNotAskAgain);

    void onAllGranted();

}
