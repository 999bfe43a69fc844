/*
 * Keeps chart settings in the default preferences, with separate keys for spot and contract charts
 * chosen by a boolean spot argument. Indicator choices are stored as plain ints or as a JSON array
 * of ints. The two time selections are stored as TimeType ordinals and cached in static fields. A
 * cached value of TimeType.none means not yet loaded: the getters read preferences while it is
 * none, and the setters update cache and preferences together.
 */
package settings;

import android.text.TextUtils;

import app.prefs.PrefsRegistry;

import com.dravadex.pro.manager.ws.kline.item.TimeType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KlineTimeSettings {
    private static final String KEY_KLINE_SPOT_MAIN_INDEX_TYPE = "key_spot_main_index_type";
    private static final String KEY_KLINE_CONTRACT_MAIN_INDEX_TYPE = "kline_contract_main_draw_type";
    private static final String KEY_KLINE_SPOT_SUB_INDEX_TYPE = "key_spot_sub_index_type";
    private static final String KEY_KLINE_CONTRACT_SUB_INDEX_TYPE = "key_contract_sub_index_type";
    private static final String KEY_KLINE_SPOT_TIME_TYPE = "key_spot_time_type";
    private static final String KEY_KLINE_CONTRACT_TIME_TYPE = "key_contract_time_type";
    private static final String KEY_KLINE_SPOT_MORE_TIME_TYPE = "key_spot_time_more_type";
    private static final String KEY_KLINE_CONTRACT_MORE_TIME_TYPE = "key_contract_time_more_type";

    /**
     * Read as 0 when unset; isContractPriceDefault treats 0 as the default price type.
     */
    private static final String KEY_CONTRACT_PRICE_TYPE = "key_contract_price_type";
    /**
     * none marks an unloaded cache; getTimeType and getMoreTimeType reload from preferences while
     * a field still holds it.
     */
    public static TimeType spotTimeType = TimeType.none;
    public static TimeType contractTimeType = TimeType.none;
    public static TimeType spotMoreTimeType = TimeType.none;
    public static TimeType contractMoreTimeType = TimeType.none;

    /**
     * Returns -1 when nothing has been saved for that market.
     */
    public static int getMainIndexType(boolean spot){
        return PrefsRegistry.getDefaultPrefs().getInt(spot ? KEY_KLINE_SPOT_MAIN_INDEX_TYPE : KEY_KLINE_CONTRACT_MAIN_INDEX_TYPE, -1);
    }

    public static int getContractPriceType(){
        return PrefsRegistry.getDefaultPrefs().getInt(KEY_CONTRACT_PRICE_TYPE, 0);
    }

    /**
     * Example: a stored "[2,5]" yields [2, 5]. An empty or missing value, or text that does not
     * parse as a JSON array, yields an empty list. Non-numeric entries become 0 through optInt.
     */
    public static List<Integer> getSubIndexTypes(boolean spot){
        List<Integer> list = new ArrayList<>(4);
        String storedJson = PrefsRegistry.getDefaultPrefs().getString(spot ? KEY_KLINE_SPOT_SUB_INDEX_TYPE: KEY_KLINE_CONTRACT_SUB_INDEX_TYPE, "");
        if(!TextUtils.isEmpty(storedJson)){
            try {
                JSONArray  jsonArray = new JSONArray(storedJson);
                for(int i =0; i < jsonArray.length(); i++){
                    list.add(jsonArray.optInt(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Loads lazily: preferences are read only while the matching cache still holds TimeType.none.
     */
    public static TimeType getMoreTimeType(boolean spot) {
        if(spot) {
            if (spotMoreTimeType.equals(TimeType.none)) {
                loadMoreTimeType(true);
            }
        }else {
            if (contractMoreTimeType.equals(TimeType.none)) {
                loadMoreTimeType(false);
            }
        }
        return spot ? spotMoreTimeType : contractMoreTimeType;
    }


    public static TimeType getTimeType(boolean spot) {
        if(spot) {
            if (spotTimeType.equals(TimeType.none)) {
                loadTimeType(true);
            }
        }else {
            if (contractTimeType.equals(TimeType.none)) {
                loadTimeType(false);
            }
        }
        return spot ? spotTimeType : contractTimeType;
    }

    /**
     * Values are stored as enum ordinals, so they depend on TimeType's declaration order. H1 is
     * used when nothing is stored, and an ordinal past the end of values() throws
     * ArrayIndexOutOfBoundsException. Returns the ordinal it placed in the cache.
     */
    public static int loadTimeType(boolean spot) {
        if(spot){
            int ordinal = PrefsRegistry.getDefaultPrefs().getInt(KEY_KLINE_SPOT_TIME_TYPE, TimeType.H1.ordinal());
            spotTimeType = TimeType.values()[ordinal];
            return ordinal;
        }else {
            int ordinal = PrefsRegistry.getDefaultPrefs().getInt(KEY_KLINE_CONTRACT_TIME_TYPE, TimeType.H1.ordinal());
            contractTimeType = TimeType.values()[ordinal];
            return ordinal;
        }
    }

    /**
     * Same scheme as loadTimeType, with More as the fallback.
     */
    public static int loadMoreTimeType(boolean spot) {
        if(spot){
            int ordinal = PrefsRegistry.getDefaultPrefs().getInt(KEY_KLINE_SPOT_MORE_TIME_TYPE, TimeType.More.ordinal());
            spotMoreTimeType = TimeType.values()[ordinal];
            return ordinal;
        }else {
            int ordinal = PrefsRegistry.getDefaultPrefs().getInt(KEY_KLINE_CONTRACT_MORE_TIME_TYPE, TimeType.More.ordinal());
            contractMoreTimeType = TimeType.values()[ordinal];
            return ordinal;
        }
    }

    public static boolean isContractPriceDefault() {
       return  getContractPriceType() == 0;
    }

    public static void setMainIndexType(boolean spot, int index){
        PrefsRegistry.getDefaultPrefs().putInt(spot ? KEY_KLINE_SPOT_MAIN_INDEX_TYPE : KEY_KLINE_CONTRACT_MAIN_INDEX_TYPE, index);
    }

    public static void setContractPriceType(int index){
        PrefsRegistry.getDefaultPrefs().putInt(KEY_CONTRACT_PRICE_TYPE, index);
    }

    /**
     * A null list is saved as "[]", which getSubIndexTypes reads back as an empty list.
     */
    public static void setSubIndexTypes(boolean spot, List<Integer> list){
        if(list == null){
            list = new ArrayList<>(1);
        }
        JSONArray jsonArray = new JSONArray(list);
        PrefsRegistry.getDefaultPrefs().putString(spot ? KEY_KLINE_SPOT_SUB_INDEX_TYPE: KEY_KLINE_CONTRACT_SUB_INDEX_TYPE, jsonArray.toString());

    }


    /**
     * Updates the cache first, so later getMoreTimeType calls return this value without reading
     * preferences unless it is TimeType.none.
     */
    public static void setMoreTimeType(boolean spot, TimeType timeType) {
        if (spot){
            spotMoreTimeType = timeType;
            PrefsRegistry.getDefaultPrefs().putInt(KEY_KLINE_SPOT_MORE_TIME_TYPE, timeType.ordinal());
        }else {
            contractMoreTimeType = timeType;
            PrefsRegistry.getDefaultPrefs().putInt(KEY_KLINE_CONTRACT_MORE_TIME_TYPE, timeType.ordinal());
        }
    }

    public static void setTimeType(boolean spot, TimeType timeType){
        if (spot){
            spotTimeType = timeType;
            PrefsRegistry.getDefaultPrefs().putInt(KEY_KLINE_SPOT_TIME_TYPE, timeType.ordinal());
        }else {
            contractTimeType = timeType;
            PrefsRegistry.getDefaultPrefs().putInt(KEY_KLINE_CONTRACT_TIME_TYPE, timeType.ordinal());
        }


    }

}
