/*
 * Builds chart data for klines. Raw JSON points are parsed into candles, which are folded into
 * longer periods when the requested period is built from a shorter base period, then sorted
 * ascending. The candles are then converted to chart entities. Fresh pages are spliced onto
 * existing history by matching the last old timestamp. The newest entity is patched with the live
 * quote, and mark-price entries are paired with last-price closes. Every method is static. Parsing
 * reads period settings from the TimeConfig singleton and quotes from MarketListManager.
 */
package kline;

import com.dravadex.pro.manager.ws.kline.item.KChartParamsType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.manager.ws.kline.tool.KlineCandle;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.view.kline.KLineEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.market.MarketListManager;

import json.JsonMapper;

import org.json.JSONArray;

public class KlineUtils {

    /**
     * Output keeps input order; originDate keeps the candle timestamp in seconds for later
     * matching.
     */
    public static List<KLineEntity> toKLineEntities(List<KlineCandle> candles) {
        List<KLineEntity> entities = new ArrayList<>(candles.size());
        for (KlineCandle candle : candles) {
            final KLineEntity entity = new KLineEntity();

            entity.Close = (float) candle.close;
            entity.Open = (float) candle.open;
            entity.High = (float) candle.high;
            entity.Low = (float) candle.low;
            entity.Volume = (float) candle.volume;
            entity.Date = candle.dateString;
            entity.originDate = candle.timestamp;

            entities.add(entity);
        }
        return entities;
    }

    /**
     * Picks the spot or contract quote by request.isSpot and divides its time by 1000 to compare
     * in seconds with originDate. Only a quote later than the candle start moves Close and widens
     * High or Low. With no listed item, the entity comes back untouched; otherwise it is changed
     * in place and returned.
     */
    public static KLineEntity applyLastPrice(KLineEntity entity, KlineRequest request) {

        ProductItemModel item;
        if (request.isSpot) {
            item = MarketListManager.getInstance().getSpotItem(request.symbol);
        }else{
            item = MarketListManager.getInstance().getContractItem(request.symbol);
        }

        if (item == null) return entity;

        if (item.timeStamp / 1000 > entity.originDate) {
            entity.Close = (float) item.lastPrice;
            entity.High = (float) Math.max(item.lastPrice, entity.High);
            entity.Low = (float) Math.min(item.lastPrice, entity.Low);
        }

        return entity;
    }

    /**
     * Folds base candles into groups of N intervals aligned to multiples of N times the candle
     * interval, in list order. The input list itself is returned for N of 1 or less or an empty
     * list. Volume is summed and high and low widened, and a group's open becomes the previous
     * group's close when that is positive.
     */
    public static List<KlineCandle> aggregateCandles(List<KlineCandle> intervalCandles, int N, KChartParamsType paramsType) {
        if (N <= 1 || intervalCandles.isEmpty()) return intervalCandles;

        List<KlineCandle> mergedCandles = new ArrayList<>();

        long startTime = 0;
        KlineCandle mergedCandle = null;
        double prevClose = 0;
        for (KlineCandle candle : intervalCandles) {
            final int intervalSeconds = candle.interval;
            final int groupInterval = N * intervalSeconds;
            // E.g. N = 3 and 60-second candles give 180-second groups: 1080 maps to itself and
            // starts a group, while 1140 and 1200 map to 1080 and join it.
            long newStartTime = (candle.timestamp / (groupInterval)) * groupInterval;
            if (mergedCandle == null || newStartTime == candle.timestamp) {

                // New start time
                startTime = newStartTime;
                prevClose = mergedCandle != null ? mergedCandle.close : 0;
                mergedCandle = new KlineCandle(candle, startTime, paramsType);
                if (prevClose > 0) {
                    mergedCandle.open = prevClose;
                }
                mergedCandles.add(mergedCandle);

            } else {
                //同一KLine周期进行融合
                mergedCandle.volume += candle.volume;
                if (mergedCandle.high < candle.high) {
                    mergedCandle.high = candle.high;
                }
                if (mergedCandle.low > candle.low) {
                    mergedCandle.low = candle.low;
                }
                // Close comes only from the group's final slot: for 1200, a gap of 120 reaches 180
                // - 60. A group lacking that slot keeps the close it was created with.
                long gap = candle.timestamp - newStartTime;
                if (gap >= groupInterval - intervalSeconds) {
                    mergedCandle.close = candle.close;
                }
            }
        }

        return mergedCandles;
    }

    /**
     * Walks both lists from their ends, assuming each ascends by originDate. The side with the
     * later timestamp steps back, so for 300 vs 360 j moves back. On equal times the last-price
     * Close is copied into markPrice, and only markPrices entries change.
     */
    public static void applyMarkPrices(List<KLineEntity> lastSelectPrices, List<KLineEntity> markPrices) {
        // 双指针
        int i = lastSelectPrices.size() - 1;
        int j = markPrices.size() - 1;
        while (i >= 0 && j >= 0) {
            long t1 = lastSelectPrices.get(i).originDate;
            long t2 = markPrices.get(j).originDate;
            if (t1 < t2) {
                j--;
            } else if (t1 > t2) {
                i--;
            } else {
                // t1 == t2
                KLineEntity model1 = lastSelectPrices.get(i);
                KLineEntity model2 = markPrices.get(j);
                model2.markPrice = model1.Close;
                i--;
                j--;
            }
        }
    }

    /**
     * An empty or null history, or an old last timestamp outside the page's range, yields the page
     * itself. Otherwise the matching page entry overwrites the old last entry's OHLCV and newer
     * page entries are appended. If no entry matches exactly, history comes back unchanged. newOne
     * must be non-empty once history is.
     */
    public static List<KLineEntity> mergeHistory(List<KLineEntity> newOne, List<KLineEntity> oldOnes, final KlineRequest request) {
        if (oldOnes == null || oldOnes.isEmpty()) {
            return newOne;
        }
        long lastTimestamp = oldOnes.get(oldOnes.size() - 1).originDate;
        if (lastTimestamp < newOne.get(0).originDate || lastTimestamp > newOne.get(newOne.size() - 1).originDate) {
            return newOne;
        } else {
            for (int i = newOne.size() - 1; i >= 0; i--) {
                KLineEntity model = newOne.get(i);
                if (model.originDate == lastTimestamp) {
                    KLineEntity oldModel = oldOnes.get(oldOnes.size() - 1);
                    oldModel.Open = model.Open;
                    oldModel.Close = model.Close;
                    oldModel.High = model.High;
                    oldModel.Low = model.Low;
                    oldModel.Volume = model.Volume;
                    oldOnes.set(oldOnes.size() - 1, oldModel);

                    if (i != newOne.size() - 1) {
                        // A subList is a view, so copying detaches the appended entries from
                        // newOne.
                        oldOnes.addAll(new ArrayList<>(newOne.subList(i + 1, newOne.size())));
                    }
                    break;
                }
            }
        }
        return oldOnes;
    }

    /**
     * Like mergeHistory, but a page starting exactly one base interval after the old last entry is
     * appended whole, e.g. last 1000 and first 1300 under M5. On a match, High, Low and Volume
     * keep the larger range and volume.
     */
    public static List<KLineEntity> mergeHistoryWithGap(List<KLineEntity> newOne, List<KLineEntity> oldOnes, final KlineRequest request) {
        if (oldOnes == null || oldOnes.isEmpty()) {
            return newOne;
        }
        long lastTimestamp = oldOnes.get(oldOnes.size() - 1).originDate;
        if (lastTimestamp < newOne.get(0).originDate && newOne.get(0).originDate - lastTimestamp == TimeConfig.getInstance().getIntervalSeconds(request.baseTimeType)) {
            oldOnes.addAll(newOne);
            return oldOnes;
        }
        if (lastTimestamp < newOne.get(0).originDate || lastTimestamp > newOne.get(newOne.size() - 1).originDate) {
            return newOne;
        } else {
            for (int i = newOne.size() - 1; i >= 0; i--) {
                KLineEntity model = newOne.get(i);
                if (model.originDate == lastTimestamp) {
                    KLineEntity oldModel = oldOnes.get(oldOnes.size() - 1);
                    oldModel.Open = model.Open;
                    oldModel.Close = model.Close;
                    oldModel.High = Math.max(oldModel.High, model.High);
                    oldModel.Low = Math.min(oldModel.Low, model.Low);
                    oldModel.Volume = Math.max(oldModel.Volume, model.Volume);
                    oldOnes.set(oldOnes.size() - 1, oldModel);

                    if (i != newOne.size() - 1) {
                        oldOnes.addAll(new ArrayList<>(newOne.subList(i + 1, newOne.size())));
                    }
                    break;
                }
            }
        }
        return oldOnes;
    }

    /**
     * Stops at the first candle reaching lastTimestamp, so later points are never read.
     * Unparseable entries are skipped. Each open is chained to the previous positive close before
     * calculate runs.
     */
    public static List<KlineCandle> parseAscending(JSONArray klinePoints, KlineRequest request, long lastTimestamp, List<String> candleKeys) {

        final TimeType baseTimeType = request.baseTimeType;
        List<KlineCandle> candles = new ArrayList<>(klinePoints.length());
        double prevClose = 0;
        for (int i = 0; i < klinePoints.length(); i++) {
            JSONArray klinePoint = klinePoints.optJSONArray(i);
            KlineCandle candle = JsonMapper.parse(klinePoint, candleKeys, KlineCandle.class);
            if (candle != null) {
                if (candle.timestamp >= lastTimestamp) break;
                if (prevClose > 0) {
                    candle.open = prevClose;
                }
                candle.calculate(request.symbol, baseTimeType);
                prevClose = candle.close;
                candles.add(candle);
            }
        }

        List<KlineCandle> aggregated = aggregateCandles(candles, TimeConfig.getInstance().getMergeFactor(baseTimeType), TimeConfig.getInstance().createParams(baseTimeType).chartType);
        // Returns only the sign, so the long difference is never narrowed to int.
        Collections.sort(aggregated, (o1, o2) -> {
            if (o1.timestamp == o2.timestamp) return 0;
            return (o1.timestamp - o2.timestamp) > 0 ? 1 : -1;
        });
        return aggregated;
    }

    public static List<KlineCandle> parseDescending(JSONArray klinePoints, List<String> candleKeys, KlineRequest request) {
        final TimeType baseTimeType = request.baseTimeType;

        List<KlineCandle> candles = new ArrayList<>(klinePoints.length());

        // Reading from the last element means a newest-first array enters aggregation
        // oldest-first; there is no time bound and no open chaining here.
        for (int i = klinePoints.length() - 1; i >= 0; i--) {
            JSONArray klinePoint = klinePoints.optJSONArray(i);
            KlineCandle candle = JsonMapper.parse(klinePoint, candleKeys, KlineCandle.class);

            if (candle != null) {
                candle.calculate(request.symbol, baseTimeType);
                candles.add(candle);
            }

        }

        List<KlineCandle> aggregated = aggregateCandles(candles, TimeConfig.getInstance().getMergeFactor(baseTimeType), TimeConfig.getInstance().createParams(baseTimeType).chartType);
        Collections.sort(aggregated, (o1, o2) -> {
            if (o1.timestamp == o2.timestamp) return 0;
            return (o1.timestamp - o2.timestamp) > 0 ? 1 : -1;
        });
        return aggregated;


    }

}
