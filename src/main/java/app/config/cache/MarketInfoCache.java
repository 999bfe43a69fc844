/*
 * Answers market lookups such as precision, tick size, names, settlement currency, risk tiers and
 * fees by reading the maps and config held by the shared ProductConfigManager. marketDataStore is
 * only assigned in start, so start must run before any query. start also preloads cached product,
 * position and trading config on a one-shot background thread, then puts periodic market-data and
 * trading-config refreshes on a Timer. Most lookups return a fixed default for an empty or unknown
 * symbol, such as 2 decimals, a 0.1 tick or the symbol itself. Precision and tick queries choose
 * spot or perpetual data depending on whether the symbol is a spot pair.
 */
package app.config.cache;

import android.text.TextUtils;

import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.config.item.DefaultFeeRate;
import com.dravadex.pro.manager.config.item.MarginConfig;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.manager.config.item.RiskLimitConfig.RiskLimitItem;
import com.dravadex.pro.manager.config.item.SpotProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 市场信息缓存
 * 负责管理所有市场相关的配置信息和各种属性查询
 * 
 * 功能：
 * - 产品精度查询（价格、数量）
 * - 风险等级管理
 * - 货币信息查询
 * - 杠杆配置管理
 * - 费率查询
 */
public class MarketInfoCache {
    /** 缓存刷新间隔 */
    public static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    public final HashMap<String, Integer> symbolPrecisions = new HashMap<>(),
                                          currencyPrecisions = new HashMap<>();
    /** 单例实例 */
    public static volatile MarketInfoCache instance;
    /** 数据存储管理器 */
    public ProductConfigManager marketDataStore;
    /** 定时刷新 Timer */
    public Timer refreshTimer;
    /** 仓位缓存 */
    public PositionCache positionCache;

    //==================== 单例获取 ====================
    
    /**
     * 获取单例实例（双重检查锁定）
     */
    public static MarketInfoCache getInstance() {
        // The unsynchronized check keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from each creating an instance. Because instance is
        // volatile, other threads see a fully built object.
        if (instance == null) {
            synchronized (MarketInfoCache.class) {
                if (instance == null) {
                    instance = new MarketInfoCache();
                }
            }
        }
        return instance;
    }

    //==================== 初始化 ====================

    public void start() {
        marketDataStore = ProductConfigManager.getInstance();
        positionCache = PositionCache.getInstance();
        // Preloading runs on its own single thread so start returns at once. shutdown lets the
        // queued preload task finish and then ends that thread.
        ExecutorService preloadExecutor = Executors.newSingleThreadExecutor();
        preloadExecutor.execute(MarketInfoCache.this::preloadAll);
        preloadExecutor.shutdown();
        // Cancelling the earlier timer means a second call to start replaces the schedule instead
        // of adding a second set of refresh tasks.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();

        // Both tasks first run 5 seconds after start on the Timer's one background thread. Market
        // data then refreshes every 5 minutes, and trading config every 10 minutes
        // (REFRESH_INTERVAL_MS * 2).
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MarketInfoCache.this.refreshMarketData();
            }
        }, 5000, REFRESH_INTERVAL_MS);
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TradingConfigCache.getInstance().fetchAllConfigs();
            }
        }, 5000, REFRESH_INTERVAL_MS * 2);
    }

    //==================== 产品信息查询 ====================

    /**
     * 获取 spotPairs 中的产品
     * @param symbol 交易对
     * @return 产品信息，不存在返回 null
     */
    public SpotProduct getSpotPairProduct(String symbol) {
        if (isEmptySymbol(symbol)) return null;
        if (marketDataStore.spotPairs.containsKey(symbol)) {
            return marketDataStore.spotPairs.get(symbol);
        }
        return null;
    }

    /**
     * 获取交易对别名
     */
    public String getSymbolDisplayName(String symbol) {
        // Returns the symbol unchanged when it is null, empty or has no non-empty entry in
        // displayNames.
        if (!isEmptySymbol(symbol)) {
            String name = marketDataStore.displayNames.get(symbol);
            if (!TextUtils.isEmpty(name)) return name;
        }
        return symbol;
    }

    /**
     * 检查是否现货币对
     */
    public boolean isSpotProduct(String symbol) {
        if (isEmptySymbol(symbol)) return false;
        SpotProduct product = marketDataStore.spotPairs.get(symbol);
        // A symbol present in spotPairs still counts as non-spot unless its isSpot flag is set.
        // The precision and tick getters below rely on this to send such symbols to the perpetual
        // branch.
        return product != null && product.isSpot;
    }

    /**
     * 刷新市场数据
     */
    public void reloadConfig() {
        marketDataStore.ensureLoaded();
    }
    /**
     * 刷新所有市场配置
     */
    public void refreshMarketData() {
        marketDataStore.checkUpdate();
    }

    /**
     * 获取币种名称
     */
    public String getCoinName(String currency) {
        if (isEmptySymbol(currency)) return currency;
        return marketDataStore.getCurrencyName(currency);
    }

    /**
     * 获取所有币种名称列表
     */
    public List<String> getAllCoinNames() {
        // This builds a new list from the keys of quoteCurrencies, not from the currencies config
        // that getAllCurrencyNames reads, so the two lists can differ.
        return new ArrayList<>(marketDataStore.quoteCurrencies.keySet());
    }

    /**
     * 获取货币小数位精度
     */
    public int getCurrencyDisplayPrecision(String currency) {
        // Two decimal places is the fallback for an empty or unconfigured currency.
        if (isEmptySymbol(currency)) return 2;
        Currencies cur = marketDataStore.configData.currencies.get(currency);
        if (cur == null) return 2;
        return cur.displayPrecision;
    }

    /**
     * 检查是否可划转到合约账户
     */
    public boolean isTransferToPerpEnabled(String currency) {
        // Scans every currency instead of looking up the map by key. There is no break, so the
        // last entry whose currency equals the argument wins. A null argument matches nothing and
        // gives false.
        List<Currencies> list = MarketInfoCache.getInstance().getAllCurrencies();
        Currencies currencies = null;
        for (Currencies cur : list) {
            if (cur.currency.equals(currency)) {
                currencies = cur;
            }
        }
        if (currencies == null) return false;
        return currencies.enableTransfer2Perp;
    }

    /**
     * 获取默认手续费率
     */
    public DefaultFeeRate getDefaultFeeRate() {
        return marketDataStore.configData.defaultFeeRate;
    }

    /**
     * 获取产品名称
     */
    public String getUnderlyingAsset(String symbol) {
        // An empty symbol is returned as is, but a symbol missing from perpPairs gives an empty
        // string.
        if (isEmptySymbol(symbol)) return symbol;
        PerpetualProduct product = marketDataStore.perpPairs.get(symbol);
        if (product != null) {
            return product.underlyingAssets;
        }
        return "";
    }

    /**
     * 获取产品别名
     */
    public String getMarkSymbol(String symbol) {
        // Empty or unknown symbols map to themselves.
        if (!isEmptySymbol(symbol)) {
            PerpetualProduct product = marketDataStore.perpPairs.get(symbol);
            if (product != null) return product.markSymbol;
        }
        return symbol;
    }

    /**
     * Copies the currency config values into a new list.
     */
    public List<Currencies> getAllCurrencies() {
        return new ArrayList<Currencies>(marketDataStore.configData.currencies.values());
    }

    /**
     * 获取币种别名
     */
    public String getCoinAlias(String symbol) {
        if (!isEmptySymbol(symbol)) {
            // The store's base currency for the symbol serves as the alias, with the symbol itself
            // as the fallback when that is null or empty.
            String ccyAlis = marketDataStore.getBaseCurrency(symbol);
            if (ccyAlis != null && !ccyAlis.isEmpty()) return ccyAlis;
        }
        return symbol;
    }

    /**
     * 获取合约结算货币
     */
    public String getSettleCoin(String symbol) {
        // An unknown perpetual symbol settles in USDT by default, while an empty symbol is
        // returned as is.
        if (isEmptySymbol(symbol)) return symbol;
        PerpetualProduct product = marketDataStore.perpPairs.get(symbol);
        if (product != null) return product.settleCurrency;
        return "USDT";
    }

    /**
     * 检查是否反向合约
     */
    public boolean isInversePerpetual(String symbol) {
        if (isEmptySymbol(symbol)) return false;
        PerpetualProduct product = marketDataStore.perpPairs.get(symbol);
        if (product != null) return product.inverse;
        return false;
    }


    //==================== 内部方法 ====================

    /**
     * 检查 symbol 是否为空
     */
    public final boolean isEmptySymbol(String symbol) {
        return symbol == null || symbol.isEmpty();
    }


    /**
     * 获取价格精度
     */
    public int getPricePrecision(String symbol) {
        // Example: a spot pair with pricePrecision 4 gives 4. A symbol in neither map takes the
        // perpetual branch, finds nothing and gives 2.
        if (isEmptySymbol(symbol)) return 2;
        if (isSpotProduct(symbol)) {
            SpotProduct spotProduct = getSpotPairProduct(symbol);
            return (spotProduct == null) ? 2 : spotProduct.pricePrecision;
        } else {
            PerpetualProduct perpProduct = getPerpetualProduct(symbol);
            return (perpProduct == null) ? 2 : perpProduct.pricePrecision;
        }
    }

    /**
     * 获取价格步进
     */
    public double getPriceTickSize(String symbol) {
        // 1d/10 is the 0.1 default tick for empty or unknown symbols.
        if (isEmptySymbol(symbol)) return 1d/10;
        if (isSpotProduct(symbol)) {
            SpotProduct spotProduct = getSpotPairProduct(symbol);
            return (spotProduct == null) ? 1d/10 : spotProduct.priceTickSize;
        } else {
            PerpetualProduct perpProduct = getPerpetualProduct(symbol);
            return (perpProduct == null) ? 1d/10 : perpProduct.priceTickSize;
        }
    }

    public String getMarketTitle(String symbol) {
        // Inverse perpetuals are titled by looking the whole symbol up in quoteCurrencies, falling
        // back to the symbol. All other symbols use the product description, or an empty string
        // when unknown.
        if (isInversePerpetual(symbol)) {
            return getCoinDisplayName(symbol);
        }
        return getProductTitle(symbol);
    }

    /**
     * 获取产品标题，不存在返回空串
     */
    public String getProductTitle(String symbol) {
        if (isEmptySymbol(symbol)) return symbol;
        PerpetualProduct product = marketDataStore.perpPairs.get(symbol);
        if (product != null) return product.description;
        return "";
    }

    /**
     * 获取基础货币数量精度
     */
    public int getPerpetualBasePrecision(String symbol) {
        if (isEmptySymbol(symbol)) return 2;
        PerpetualProduct perpProduct = marketDataStore.perpPairs.get(symbol);
        if (perpProduct != null) {
            // Inverse contracts report 0 base decimals, meaning whole-number quantities; linear
            // contracts use the product's basePrecision.
            if (perpProduct.inverse) {
                return 0;
            }
            return perpProduct.basePrecision;
        }
        return 2;
    }

    public String getCoinDisplayName(String coinNetworkName) {
        if (isEmptySymbol(coinNetworkName)) return coinNetworkName;
        // The argument is used directly as the quoteCurrencies key, and a missing entry returns
        // the key itself.
        String name = marketDataStore.quoteCurrencies.get(coinNetworkName);
        if (name != null) return name;
        return coinNetworkName;
    }

    /**
     * 获取报价精度
     */
    public int getQuotePrecision(String symbol) {
        // Uses the same spot-or-perpetual routing and default of 2 as getPricePrecision, reading
        // quotePrecision instead.
        if (isEmptySymbol(symbol)) return 2;
        if (isSpotProduct(symbol)) {
            SpotProduct spotProduct = getSpotPairProduct(symbol);
            return (spotProduct == null) ? 2 : spotProduct.quotePrecision;
        } else {
            PerpetualProduct perpProduct = getPerpetualProduct(symbol);
            return (perpProduct == null) ? 2 : perpProduct.quotePrecision;
        }
    }

    /**
     * 获取交易对的仓位级别配置
     * @param symbol 交易对
     * @param value 仓位价值
     * @return 级别信息
     */
    public RiskLimitItem findRiskLimit(String symbol, double value) {
        // mmr starts at 1, so when value exceeds every lastOption, step 2 compares risk limits
        // against 1.
        double mmr = 1;
        ArrayList<MarginConfig> list = getRiskTiers();
        // A null tier list gives null. Step 1 takes the lowest-index tier whose lastOption is at
        // least value. Example: lastOption [1000, 5000] with initMarginRate [0.01, 0.02] and value
        // 3000 gives mmr 0.02.
        if (list == null) return null;

        //查询默认上限mmr
        for (int i = 0; i < list.size(); i++) {
            MarginConfig vLimit = list.get(i);
            if (value <= vLimit.lastOption) {
                mmr = vLimit.initMarginRate;
                break;
            }
        }

        //查询实际上限mmr
        ArrayList<RiskLimitItem> vdList = getRiskLimits(symbol);
        // getRiskLimits gives an empty list for an unknown symbol, but a config's own list may be
        // null. Both cases return null here.
        if (vdList == null || vdList.isEmpty()) return null;
        // Step 2 walks the risk limits from the last index down and returns the first whose
        // maintMarginRate is at most mmr. Example: maintMarginRate [0.005, 0.01, 0.025] with mmr
        // 0.02 gives the 0.01 item. If none qualifies, the first item is returned.
        for (int i = vdList.size() - 1; i >= 0; i--) {
            RiskLimitItem vLimit = vdList.get(i);
            if (vLimit.maintMarginRate <= mmr) {
                return vLimit;
            }
        }
        return vdList.get(0);
    }

    /**
     * 获取交易对的仓位级别配置
     * @param symbol 交易对
     * @return 级别信息列表
     */
    public ArrayList<RiskLimitItem> getRiskLimits(String symbol) {
        // Empty or unknown symbols get a new empty list rather than null. A found config hands
        // back its own list, so a caller that changes it changes the cached config.
        if (TextUtils.isEmpty(symbol)) return new ArrayList<>();
        RiskLimitConfig config = marketDataStore.configData.riskLimits.get(symbol);
        if (config == null) return new ArrayList<>();
        return config.riskLimits;
    }

    /**
     * 获取杠杆风险等级配置列表
     * @return 杠杆配置列表
     */
    public ArrayList<MarginConfig> getRiskTiers() {
        // Returns the cached list itself, which may be null; findRiskLimit checks for that.
        return marketDataStore.configData.leverages;
    }

    /**
     * 获取数量精度
     */
    public int getPerpetualAmountPrecision(String symbol) {
        if (isEmptySymbol(symbol)) return 2;
        PerpetualProduct perpProduct = marketDataStore.perpPairs.get(symbol);
        if (perpProduct != null) {
            // This is the reverse of getPerpetualBasePrecision: inverse pairs use basePrecision and all
            // others use quotePrecision.
            if (perpProduct.inverse) {
                return perpProduct.basePrecision;
            }
            return perpProduct.quotePrecision;
        }
        return 2;
    }

    /**
     * 获取 perpPairs 中的产品，不存在返回 null
     */
    public PerpetualProduct getPerpetualProduct(String symbol) {
        if (isEmptySymbol(symbol)) return null;
        if (marketDataStore.perpPairs.containsKey(symbol)) {
            return marketDataStore.perpPairs.get(symbol);
        }
        return null;
    }

    /**
     * 获取合约乘数
     */
    public double getContractSize(String symbol) {
        if (isEmptySymbol(symbol)) return 1d;
        PerpetualProduct perpProduct = marketDataStore.perpPairs.get(symbol);
        if (perpProduct != null) return perpProduct.contractSize;
        return 1d;
    }

    public int getSettleSign(String symbol) {
        if (isEmptySymbol(symbol)) return 1;
        PerpetualProduct perpProduct = marketDataStore.perpPairs.get(symbol);
        if (perpProduct != null) return perpProduct.settleSign;
        return 1;
    }

    public double getDefaultLeverage(String symbol) {
        // The symbol must be in perpPairs. Otherwise getPerpetualProduct returns null and the field
        // access throws.
        return getPerpetualProduct(symbol).defaultLeverage;
    }

    /**
     * 获取可在市场展示的 perpPairs 产品
     */
    public ArrayList<PerpetualProduct> getMarketPerpetualProducts() {
        ArrayList<PerpetualProduct> products = new ArrayList<>();
        // Keeps only products that pass isCanShowInMarket. getPerpetualSymbols lists every product
        // regardless.
        for (PerpetualProduct product : marketDataStore.configData.perpPairList) {
            if (product.isCanShowInMarket()) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * 获取交易对名称列表
     */
    public ArrayList<String> getPerpetualSymbols() {
        ArrayList<String> symbols = new ArrayList<>();
        for (PerpetualProduct product : marketDataStore.configData.perpPairList) {
            symbols.add(product.symbol);
        }
        return symbols;
    }

    public com.dravadex.pro.manager.config.item.Currencies getCurrency(String coinNetworkName) {
        return marketDataStore.configData.currencies.get(coinNetworkName);
    }

    /**
     * 获取币种价值精度
     */
    public int getCurrencyValuePrecision(String coin) {
        // Gives the same result as getCurrencyValueScale, which also returns 2 when configData or
        // its currency map is null.
        if (isEmptySymbol(coin)) return 2;
        Currencies currencies = marketDataStore.configData.currencies.get(coin);
        if (currencies ==null) return 2;
        return currencies.valuePrecision;
    }


    /**
     * 获取可在市场展示的 spotPairs 产品
     */
    public ArrayList<SpotProduct> getMarketSpotProducts() {
        ArrayList<SpotProduct> products = new ArrayList<>();
        for (SpotProduct product : marketDataStore.configData.spotPairList) {
            // Works like getMarketPerpetualProducts but for spot pairs, keeping only those whose
            // isCanShowInMarket is true.
            if (product.isCanShowInMarket()) products.add(product);
        }
        return products;
    }

    /**
     * 获取所有币种名
     */
    public ArrayList<String> getAllCurrencyNames() {
        // Keys of the currencies config, copied into a new list.
        return new ArrayList<>(marketDataStore.configData.currencies.keySet());
    }

    /**
     * 获取币种价值精度
     * @param coin 币种
     * @return 精度（默认 2）
     */
    public int getCurrencyValueScale(String coin) {
        if (isEmptySymbol(coin)) return 2;
        ConfigData config = marketDataStore.configData;
        if (config == null || config.currencies == null) return 2;
        Currencies currencies = config.currencies.get(coin);
        return currencies == null ? 2 : currencies.valuePrecision;
    }

    /**
     * 获取 spotPairs 交易对列表
     */
    public ArrayList<String> getSpotSymbols() {
        ArrayList<String> products = new ArrayList<>();
        // Lists every spot pair's symbol with no market-visibility filter.
        for (SpotProduct product : marketDataStore.configData.spotPairList) {
            products.add(product.symbol);
        }
        return products;
    }

    /**
     * 获取基础币种精度
     */
    public int getBasePrecision(String symbol) {
        if (isEmptySymbol(symbol)) return 2;
        // An inverse perpetual here reports its stored basePrecision, whereas
        // getPerpetualBasePrecision gives 0 for it.
        if (isSpotProduct(symbol)) {
            SpotProduct spotProduct = getSpotPairProduct(symbol);
            return (spotProduct == null) ? 2 : spotProduct.basePrecision;
        }
        PerpetualProduct perpProduct = getPerpetualProduct(symbol);
        return (perpProduct == null) ? 2 : perpProduct.basePrecision;
    }

    /**
     * 获取数量步进
     */
    public double getBaseTickSize(String symbol) {
        // Falls back to the same 0.1 default step as getPriceTickSize.
        if (isEmptySymbol(symbol)) return 1d/10;
        if (isSpotProduct(symbol)) {
            SpotProduct spotProduct = getSpotPairProduct(symbol);
            return (spotProduct == null) ? 1d/10 : spotProduct.baseTickSize;
        } else {
            PerpetualProduct perpProduct =getPerpetualProduct(symbol);
            return (perpProduct == null) ? 1d/10 : perpProduct.baseTickSize;
        }
    }

    //==================== 费率查询 ====================

    public double calcTakerFeeFactorMinus(double ammo) {
        // ammo is clamped to at least 1, so quote is at most 1 and a zero or negative ammo cannot
        // divide by zero. Example: ammo 0.5 is treated as 1.
        double quote = Math.pow(Math.max(ammo, 1), -1);
        DefaultFeeRate result = getDefaultFeeRate();
        // When no default fee rate is loaded, a taker rate of 0.0006 is used.
        double rate = (result != null)?result.perpTakerFeeRate:0.0006;
        // Example: ammo 10 and rate 0.0006 give 0.0012 + 0.1 - 0.00006 = 0.10114.
        return 2 * rate + quote - rate/Math.max(ammo, 1);
    }

    public double calcTakerFeeFactorPlus(double ammo) {
        double quote = Math.pow(Math.max(ammo, 1), -1);
        DefaultFeeRate result = getDefaultFeeRate();
        double rate = (result != null)?result.perpTakerFeeRate:0.0006;
        // This differs from the minus variant only by adding rate/ammo. The same inputs give
        // 0.0012 + 0.1 + 0.00006 = 0.10126.
        return 2 * rate + quote + rate/Math.max(ammo, 1);
    }

    //==================== 刷新方法 ====================

    /**
     * 刷新所有配置
     */
    public void refreshAll() {
        // Triggers both refreshes together, the same work the two timer tasks in start schedule
        // separately.
        refreshMarketData();
        TradingConfigCache.getInstance().fetchAllConfigs();
    }

    /**
     * 重置所有市场配置
     */
    public void resetMarketData() {
        marketDataStore.reload();
    }

    public final void preloadAll() {
        // Runs on the preload thread from start, which sets marketDataStore and positionCache
        // before submitting this task. Calling it before start would find both null.
        marketDataStore.loadCachedConfig();
        positionCache.loadFromStorage();
        TradingConfigCache.getInstance().loadFromStorage();
    }
}
