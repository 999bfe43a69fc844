package app.ui;

import android.content.Context;
import android.widget.ImageView;

import app.config.DomainConfig;

public class CoinIconLoader {

    public static CoinIconLoader instance;

    /**
     * Created lazily on the first call. The instance holds no state.
     */
    public static CoinIconLoader getInstance() {
        if (instance == null) {
            instance = new CoinIconLoader();
        }
        return instance;
    }

    /**
     * 加载币种图标
     * @param coin 币种
     * @param target ImageView
     * @param context Context
     */
    public void loadImage(String coin, ImageView target, Context context) {
        // A null coin or target does nothing. The context is passed on without a check.
        if (coin == null || target == null) return;
        // 复用 DomainConfig 的加载逻辑
        DomainConfig.loadCoinIcon(context, coin, target);
    }
}
