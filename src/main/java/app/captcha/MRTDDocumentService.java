package app.captcha;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 验证服务基类
 * 定义验证的基本接口
 */
public abstract class MRTDDocumentService {
    /**
     * Fixed at construction. RecaptchaClient observes this activity's lifecycle and uses its class
     * name in log tags.
     */
    public final AppCompatActivity activity;

    public MRTDDocumentService(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * 验证结果回调接口
     */
    public interface ResultCallback {
        /**
         * 验证成功回调
         * @param result 验证结果码
         * @param data 验证数据
         */
        void onSuccess(int result, String data);

        /**
         * 验证失败回调
         * @param errorCode 错误码
         * @param message 错误信息
         */
        void onError(int errorCode, String message);
    }

    /**
     * 执行验证
     * @param token 验证动作名称
     * @param callback 验证结果回调
     */
    public abstract void verify(String token, ResultCallback callback);
}
