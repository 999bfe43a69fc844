/*
 * Holds the latest spot and perpetual tickers received over the websocket and serves filtered,
 * sorted views of them. registerListener binds onMessage to a dedicated HandlerThread. Ticker
 * messages (types 321 and 320) are parsed into MarketTickerCache and then passed to
 * IndexPriceProvider. A type 100 message with a true value resubscribes tickers and refreshes
 * funds. Getters that walk the full ticker lists keep items with no product config in
 * MarketInfoCache or a visible one, and order them with getComparator. The getters reading
 * tickerCache are synchronized on the singleton.
 */
package app.market;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.SpotProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.cache.MarketInfoCache;
import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import app.websocket.SocketManager;
import indexprice.IndexPriceProvider;

import org.json.JSONObject;

public class MarketListManager implements MessageListener {
    // Singleton instance
    private static volatile MarketListManager instance;

    // 缓存管理器
    private MarketTickerCache tickerCache = new MarketTickerCache();
    /**
     * Updated with each parsed ticker batch in onMessage and read by getSpotPrice and
     * getSpotIndexPrice.
     */
    private IndexPriceProvider indexPrices = new IndexPriceProvider();

    private Map<String, List<Double>> priceHistory = new HashMap<>();
    private long lastUpdateTime = 0;

    // 获取单例实例
    public static MarketListManager getInstance() {
        if (instance == null) {
            synchronized (MarketListManager.class) {
                if (instance == null) {
                    instance = new MarketListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the looper passed in registerListener; for ticker types msg.value is cast straight
     * to JSONObject, so those messages must carry one.
     */
    @Override
    public void onMessage(TypedMessage msg) {
        // 321: 合约行情, 320: 现货行情, 100: 网络连接
        if (msg.type == 321) {
            JSONObject jsonObject = (JSONObject)msg.value;
            List<ContractListItemModel> list = tickerCache.parseContractTickers(jsonObject);
            indexPrices.updateContractIndexPrices(list);
        }else if(msg.type == 320){
            JSONObject jsonObject = (JSONObject)msg.value;
            List<SpotListItemModel> list = tickerCache.parseSpotTickers(jsonObject);
            indexPrices.updateSpotIndexPrices(list);
        }else if (msg.type == 100){
            // A false value is ignored; only a true one resubscribes both ticker feeds and asks
            // FundService for a refresh.
            if(msg.getBoolean()){
                SocketManager.getInstance().subscribeTickers(true,true);
                FundService.getInstance().requestRefresh(true);
            }
        }
    }

    /**
     * Linear search with exact, case-sensitive matching; a null symbol or no match gives null,
     * whereas findSpot below ignores case.
     */
    public ContractListItemModel findContract(String symbol,List<ContractListItemModel> symbolList){
        if(symbol == null){
            return null;
        }
        for(ContractListItemModel item:symbolList){
            if(symbol.equals(item.symbol)){
                return item;
            }
        }
        return null;
    }

    public SpotListItemModel findSpot(String symbol,List<SpotListItemModel> symbolList){
        if(symbol == null){
            return null;
        }
        for(SpotListItemModel item:symbolList){
            if(symbol.equalsIgnoreCase(item.symbol)){
                return item;
            }
        }
        return null;
    }

    /**
     * Uses getIndexPrice, while getSpotIndexPrice asks the same provider through
     * getIndexPriceByName.
     */
    public synchronized double getSpotPrice(String symbol) {
        return indexPrices.getIndexPrice(symbol);
    }


    /**
     * Each call starts another HandlerThread and registers this listener again for types 100, 321
     * and 320 on that thread's looper.
     */
    public void registerListener(){
        HandlerThread thread = new HandlerThread("MarketService");
        // start must come first, since HandlerThread.getLooper returns null for a thread that is
        // not alive.
        thread.start();
        int[] allTypes = {
                100,
                321,
                320
        };
        SocketManager.getInstance().getDispatcher()
                .registerListenerOn(this,"MarketService",allTypes, thread.getLooper());
    }

    // 合约市场相关方法
    public synchronized List<ContractListItemModel> getContractListAll() {
        // Tickers with no product config are kept along with visible ones; only tickers whose
        // config is hidden are dropped before sorting by sortValue.
        List<ContractListItemModel> result = new ArrayList<>();
        for (ContractListItemModel item : tickerCache.contractList) {
            BaseProduct derivativeProduct = MarketInfoCache.getInstance().getPerpetualProduct(item.symbol);
            if (derivativeProduct == null) {
                result.add(item);
            } else if (derivativeProduct.isCanShowInMarket()) {
                result.add(item);
            }
        }
        Collections.sort(result, getComparator(SortType.byDefault));

        // Appended after the sort, these placeholders trail the sorted tickers in config order and
        // carry only a symbol, for visible products that have no ticker yet.
        for(PerpetualProduct config:MarketInfoCache.getInstance().getMarketPerpetualProducts()){
            if(!tickerCache.contractCache.containsKey(config.symbol) && config.isCanShowInMarket()){
                ContractListItemModel item = new ContractListItemModel();
                item.symbol = config.symbol;
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Three outcomes: the cached ticker for a visible configured symbol, null when such a symbol
     * has no ticker yet, and a fresh empty model when the symbol has no config or is hidden.
     * Callers below treat only null as missing.
     */
    public synchronized ContractListItemModel getContractItem(String symbol) {
        BaseProduct config = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if(config != null && config.isCanShowInMarket()){
            return tickerCache.contractCache.get(symbol);
        }else{
            return new ContractListItemModel();
        }
    }

    /**
     * Returns 0 only for a visible symbol with no ticker; an unknown or hidden symbol yields the
     * empty model's lastPrice.
     */
    public double getContractLastPrice(String symbol){
        ContractListItemModel item = getContractItem(symbol);
        if(item == null){
            return 0;
        }else{
            return item.lastPrice;
        }
    }

    public double getContractMarkPrice(String symbol){
        ContractListItemModel item = getContractItem(symbol);
        if(item == null){
            return 0;
        }else{
            return item.markPrice;
        }
    }

    /**
     * Same filter and default order as getContractListAll but without placeholders, so every item
     * comes from the ticker cache.
     */
    public synchronized List<ContractListItemModel> getSortedContractList() {
        List<ContractListItemModel> result = new ArrayList<>();
        for (ContractListItemModel item : tickerCache.contractList) {
            BaseProduct derivativeProduct = MarketInfoCache.getInstance().getPerpetualProduct(item.symbol);
            if (derivativeProduct == null) {
                result.add(item);
            } else if (derivativeProduct.isCanShowInMarket()) {
                result.add(item);
            }
        }
        Collections.sort(result, getComparator(SortType.byDefault));
        return result;
    }

    /**
     * Filters by quote only when quoteName is non-empty and the ticker has config; tickers without
     * config are always kept, and with an empty quoteName every ticker is kept, hidden ones
     * included.
     */
    public synchronized List<ProductItemModel> getContractListByQuote(String quoteName){
        List<ProductItemModel> result = new ArrayList<>();
        for (ContractListItemModel item : tickerCache.contractList) {
            BaseProduct derivativeProduct = MarketInfoCache.getInstance().getPerpetualProduct(item.symbol);
            if (derivativeProduct != null && !TextUtils.isEmpty(quoteName)) {
                if(derivativeProduct.quoteCurrency != null && derivativeProduct.quoteCurrency.equals(quoteName) && derivativeProduct.isCanShowInMarket()){
                    result.add(item);
                }
            }else{
                result.add(item);
            }
        }
        Collections.sort(result, getComparator(SortType.byDefault));
        return result;
    }

    /**
     * Top symbols come first in their given order, skipping those with no cached ticker; they are
     * not checked for visibility or quote. Example: four top symbols, three cached, count 5 gives
     * those three plus the first two non-top sorted items ending in quoteCurrency.
     */
    public synchronized List<ContractListItemModel> getContractListLimited(List<String> topSymbols, String quoteCurrency, int count) {
        List<ContractListItemModel> result = new ArrayList<>();
        for(String symbol : topSymbols){
            ContractListItemModel item = tickerCache.contractCache.get(symbol);
            if(item != null){
                result.add(item);
            }
        }
        // A negative count means no limit and returns only the top items; a count of 0 gives an
        // empty list through the branch below.
        if(count < 0){
            return result;
        }
        if(result.size() >= count){
            // subList returns a view backed by result, not a separate list.
            return result.subList(0,count);
        }else{
            List<ContractListItemModel> list = getSortedContractList();
            for (ContractListItemModel item : list){
                if(!topSymbols.contains(item.symbol) && item.symbol.endsWith(quoteCurrency)){
                    result.add(item);
                }
                if(result.size() >= count){
                    break;
                }
            }
            return result;
        }
    }

    public synchronized ArrayList<ProductItemModel> getItemsForSymbols(List<String> symbols) {
        return tickerCache.getItemsForSymbols(symbols);
    }

    public synchronized ArrayList<ProductItemModel> getFavoriteItems(boolean isSpot) {
        return tickerCache.getFavoriteItems(isSpot);
    }

    /**
     * Null means visible but no ticker yet and is shown as "--"; unknown or hidden symbols return
     * the empty model's markPriceStr.
     */
    public String getContractMarkPriceStr(String symbol){
        ContractListItemModel item = getContractItem(symbol);
        if(item == null){
            return "--";
        }else{
            return item.markPriceStr;
        }
    }

    /**
     * 通用排序比较器方法，支持对 ProductItemModel 的子类（如 SpotListItemModel 或 ContractListItemModel）
     * 进行排序。
     *
     * @param sortType 排序类型，参见 SortType 枚举。
     * @return 一个用于 List.sort 或 Collections.sort 的 Comparator 实现。
     */
    public Comparator<ProductItemModel> getComparator(SortType sortType) {
        // Every comparator puts null items first; Down types order their field descending and Up
        // types ascending, using Double.compare for numbers and String.compareTo on symbol for
        // names.
        if (sortType == SortType.byRiseDown) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o2.changeRate, o1.changeRate);
            };
        } else if (sortType == SortType.byRiseUp) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o1.changeRate, o2.changeRate);
            };
        } else if (sortType == SortType.byVolumeDown) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o2.turnover, o1.turnover);
            };
        } else if (sortType == SortType.byVolumeUp) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o1.turnover, o2.turnover);
            };
        } else if (sortType == SortType.byPriceDown) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o2.lastPrice, o1.lastPrice);
            };
        } else if (sortType == SortType.byPriceUp) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return Double.compare(o1.lastPrice, o2.lastPrice);
            };
        } else if (sortType == SortType.byNameDown) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return o2.symbol.compareTo(o1.symbol);
            };
        } else if (sortType == SortType.byNameUp) {
            return (o1, o2) -> {
                if (o1 == null && o2 == null) return 0;
                if (o1 == null) return -1;
                if (o2 == null) return 1;
                return o1.symbol.compareTo(o2.symbol);
            };
        } else if (sortType == SortType.byListingTime) {
            // 按上线时间排序：优先比较配置里的上架时间，其次按 code 排序
            return new Comparator<ProductItemModel>() {
                @Override
                public int compare(ProductItemModel o1, ProductItemModel o2) {
                    if (o1 == null && o2 == null) return 0;
                    if (o1 == null) return -1;
                    if (o2 == null) return 1;
                    BaseProduct config1;
                    BaseProduct config2;
                    // The spot-or-perpetual choice is made from o1 alone and used for both items,
                    // so o2 is looked up in the same product table as o1.
                    if(MarketInfoCache.getInstance().isSpotProduct(o1.symbol)){
                        config1 = MarketInfoCache.getInstance().getSpotPairProduct(o1.symbol);
                        config2 = MarketInfoCache.getInstance().getSpotPairProduct(o2.symbol);
                    }else{
                        config1 = MarketInfoCache.getInstance().getPerpetualProduct(o1.symbol);
                        config2 = MarketInfoCache.getInstance().getPerpetualProduct(o2.symbol);
                    }
                    // Missing config counts as listTime 0 and code 0, so such items sort after any
                    // with a positive listTime. Example: listTimes 200 and 100 give
                    // Long.compare(100, 200) = -1, putting the newer first item ahead; ties go to
                    // the higher code.
                    long listTime1 = config1 != null ? config1.listTime : 0;
                    long listTime2 = config2 != null ? config2.listTime : 0;
                    int cmp = Long.compare(listTime2, listTime1);
                    if (cmp == 0) {
                        int code1 = config1 != null ? config1.code : 0;
                        int code2 = config2 != null ? config2.code : 0;
                        return Integer.compare(code2, code1);
                    }
                    return cmp;
                }
            };
        }
        // 默认按 sortValue 降序排序
        return (o1, o2) -> {
            // Reached for byDefault and for any sort type not matched above.
            if (o1 == null && o2 == null) return 0;
            if (o1 == null) return -1;
            if (o2 == null) return 1;
            return Double.compare(o2.sortValue, o1.sortValue);
        };
    }

    // 现货市场相关方法
    public synchronized List<SpotListItemModel> getSortedSpotList() {
        // Spot counterpart of getContractListAll: visible or unconfigured tickers sorted by
        // sortValue, then placeholders for visible configured spot products with no ticker.
        List<SpotListItemModel> resultList = new ArrayList<>();
        for (SpotListItemModel item : tickerCache.spotList) {
            SpotProduct derivativeProduct = MarketInfoCache.getInstance().getSpotPairProduct(item.symbol);
            if (derivativeProduct == null) {
                resultList.add(item);
            } else if (derivativeProduct.isCanShowInMarket()) {
                resultList.add(item);
            }
        }
        Collections.sort(resultList, getComparator(SortType.byDefault));

        for (SpotProduct config : MarketInfoCache.getInstance().getMarketSpotProducts()) {
            if (!tickerCache.spotCache.containsKey(config.symbol) && config.isCanShowInMarket()) {
                SpotListItemModel item = new SpotListItemModel();
                item.symbol = config.symbol;
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Same three outcomes as getContractItem, using the spot product table and spotCache.
     */
    public synchronized SpotListItemModel getSpotItem(String symbol) {
        SpotProduct config = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
        if(config != null && config.isCanShowInMarket()){
            return tickerCache.spotCache.get(symbol);
        }else{
            return new SpotListItemModel();
        }
    }

    /**
     * Returns 0 only for a visible symbol with no ticker; an unknown or hidden symbol yields the
     * empty model's lastPrice.
     */
    public double getSpotLastPrice(String symbol){
        ProductItemModel item = getSpotItem(symbol);
        if(item == null){
            return 0;
        }else{
            return item.lastPrice;
        }
    }

    public synchronized double getSpotIndexPrice(String symbol){
        return indexPrices.getIndexPriceByName(symbol);
    }

    /**
     * Spot counterpart of getSortedContractList, with no placeholders.
     */
    public synchronized List<SpotListItemModel> getVisibleSpotList() {
        List<SpotListItemModel> result = new ArrayList<>();
        for (SpotListItemModel item : tickerCache.spotList) {
            SpotProduct derivativeProduct = MarketInfoCache.getInstance().getSpotPairProduct(item.symbol);
            if (derivativeProduct == null) {
                result.add(item);
            } else if (derivativeProduct.isCanShowInMarket()) {
                result.add(item);
            }
        }
        Collections.sort(result, getComparator(SortType.byDefault));
        return result;
    }

    /**
     * Same keep rules as getContractListByQuote: tickers without config, or any ticker when
     * quoteName is empty, are kept unfiltered.
     */
    public synchronized List<ProductItemModel> getSpotListByQuote(String quoteName){
        List<ProductItemModel> result = new ArrayList<>();
        for (SpotListItemModel item : tickerCache.spotList) {
            SpotProduct derivativeProduct = MarketInfoCache.getInstance().getSpotPairProduct(item.symbol);
            if (derivativeProduct != null && !TextUtils.isEmpty(quoteName)) {
                if (derivativeProduct.quoteCurrency.equals(quoteName) && derivativeProduct.isCanShowInMarket()) {
                    result.add(item);
                }
            }else{
                result.add(item);
            }
        }
        Collections.sort(result, getComparator(SortType.byDefault));
        return result;
    }

    /**
     * Like getContractListLimited without the quote filter; the top-up comes from
     * getSortedSpotList, so it can include placeholder items that hold only a symbol.
     */
    public synchronized List<SpotListItemModel> getTopSpotList(List<String> topSymbols, int count) {
        List<SpotListItemModel> result = new ArrayList<>();
        for(String symbol : topSymbols){
            SpotListItemModel item = tickerCache.spotCache.get(symbol);
            if(item != null){
                result.add(item);
            }
        }
        if(count < 0){
            return result;
        }
        if(result.size() >= count){
            return result.subList(0,count);
        }else{
            List<SpotListItemModel> all = getSortedSpotList();
            for(SpotListItemModel item : all){
                // Every top symbol is skipped here, including those that had no cached ticker and
                // so were never added above.
                if(!topSymbols.contains(item.symbol)){
                    result.add(item);
                }
                if(result.size() >= count){
                    break;
                }
            }
            return result;
        }
    }
}
