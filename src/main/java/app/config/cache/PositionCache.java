/*
 * Restores the user's last saved positions from default preferences into two concurrent maps:
 * positions keyed by symbol plus position side, and the position mode last seen for each symbol.
 * loadFromStorage reads the JSON string under storageKey and passes it to parsePositions.
 * MarketInfoCache.preloadAll calls loadFromStorage during startup.
 */
package app.config.cache;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import app.prefs.PrefsRegistry;
import app.util.JsonUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仓位缓存
 * 负责从本地存储加载用户持仓数据
 *
 * 功能：
 * - 从本地存储加载持仓
 * - 管理本地持仓数据
 */
public class PositionCache {
    /** 单例实例 */
    public static volatile PositionCache instance;
    /** 存储 key */
    public final String storageKey = "all_position";
    /** 本地持仓数据 */
    public Map<String, TPositionModel> positionsBySymbolSide = new ConcurrentHashMap<String, TPositionModel>();
    /** 本地持仓模式数据 */
    public Map<String, String> posModeBySymbol = new ConcurrentHashMap<String, String>();

    /**
     * 获取单例实例（双重检查锁定）
     */
    public static PositionCache getInstance() {
        if (instance == null) {
            synchronized (PositionCache.class) {
                if (instance == null) {
                    instance = new PositionCache();
                }
            }
        }
        return instance;
    }

    /**
     * 加载所有持仓（用于预加载）
     */
    public void loadFromStorage() {
        String data = PrefsRegistry.getDefaultPrefs().getString(storageKey, "");
        // A blank or missing stored value leaves both maps untouched.
        if (StringUtils.isBlank(data) || StringUtils.isBlank(data)) return;
        parsePositions(data);
    }

    /**
     * 解析仓位数据
     */
    public final void parsePositions(String json) {
        try {
            // Only the position map is cleared. posModeBySymbol keeps earlier entries and is
            // overwritten one symbol at a time.
            positionsBySymbolSide.clear();
            // Expects an array of objects, each holding a positions array whose elements are read
            // as strings and parsed into TPositionModel. On any exception the trace is printed and
            // entries added before the failure stay in the map.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                JSONArray positionArray = jsonObject.optJSONArray("positions");
                for (int index = 0; index < positionArray.length(); index++) {
                    TPositionModel positionModel = JsonUtils.fromJson(positionArray.optString(index), TPositionModel.class);
                    positionModel.isFromSocket = false;
                    // Example: symbol ABC with posSide long is stored under ABClong. A later entry
                    // with the same key replaces the earlier one.
                    positionsBySymbolSide.put(positionModel.symbol + positionModel.posSide, positionModel);
                    posModeBySymbol.put(positionModel.symbol, positionModel.posMode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
