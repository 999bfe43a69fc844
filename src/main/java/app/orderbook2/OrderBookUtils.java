/*
 * Prepares order book levels for display by grouping raw levels into price buckets, merging
 * incremental updates into a sorted side and trimming levels that cross the other side's best
 * price. It also formats price and size strings and computes cumulative bar widths from the side
 * totals that sumSizes returns. The methods work in place on the BookModel lists and objects
 * passed in, so callers see their inputs changed.
 */
package app.orderbook2;

import com.dravadex.pro.manager.ws.orderbook.item.BookModel;
import com.dravadex.pro.manager.ws.orderbook.item.OrderBookModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

/**
 * Utilities to help process the order book data.
 */
public class OrderBookUtils {

    /**
     * Aggregates the data into buckets depending on tick size and precision.
     */
    public static OrderBookModel aggregateOrderBook(OrderBookModel model, OrderBookSettings bookSettings) {
        // Prices are scaled to integers at the display precision so that bucketing can work on
        // longs. The tick is cut down to a leading digit times a power of ten: precision 2 and
        // tickSize 0.5 give factor 100 and aux 50, and the loop leaves aux 5 and power 10, so the
        // tick is 50.
        long precisionFactor = (long) Math.pow(10, bookSettings.precision);
        double aux = bookSettings.tickSize * precisionFactor;
        long power = 1;
        int digit;
        while (aux >= 10){
            aux /= 10;
            power *= 10;
        }
        digit = (int) aux;
        // The input levels are scaled in place; only the aggregated results are divided back
        // afterwards.
        for (BookModel single : model.asks) {
            single.price *= precisionFactor;
        }
        for (BookModel single : model.bids) {
            single.price *= precisionFactor;
        }
        // Only the leading digit survives: a tick of 0.25 at precision 2 scales to 25, which
        // becomes 20.
        long tickSize = power * digit;

        // Asks round up and bids round down to a bucket edge. Example with tick 50: price 101.37
        // scales to 10137, which falls in bid bucket 10100 (101.00) and ask bucket 10150 (101.50).
        List<BookModel> asks = aggregateLevels(model.asks, tickSize, false);
        List<BookModel> bids = aggregateLevels(model.bids, tickSize, true);

        for (BookModel single : asks) {
            single.price /= precisionFactor;
        }
        for (BookModel single : bids) {
            single.price /= precisionFactor;
        }

        // The model's own lists are refilled, and the same model is returned.
        model.asks.clear();
        model.asks.addAll(asks);

        model.bids.clear();
        model.bids.addAll(bids);

        return model;
    }

    /**
     * Aggregates the order book data into groups.
     */
    public static List<BookModel> aggregateLevels(ArrayList<BookModel> originalLevels, long tickSize, boolean bids) {
        // Empty input, or a tick of 1 or less, returns the same list object without grouping.
        if (originalLevels.isEmpty() || tickSize <= 1) return originalLevels;

        List<BookModel> aggregatedLevels = new ArrayList<>();
        double price, size, accumulated = 0;
        long id, previousId = -1;
        // Only consecutive levels in the same bucket are summed, so the input must already be
        // ordered by price. Example with tick 50: bids at 10137 size 1, 10120 size 2 and 10090
        // size 4 give 10100 size 3 and 10050 size 4.
        for (BookModel single : originalLevels) {
            price = single.price / tickSize;
            id = ((long)(bids ? Math.floor(price) : Math.ceil(price))) * tickSize;

            if (id == previousId) {
                accumulated += single.size;
            } else {
                // -1 marks that no bucket is open yet, so the first level does not flush an empty
                // group.
                if (previousId != -1) {
                    aggregatedLevels.add(new BookModel(previousId, accumulated, accumulated));
                }
                accumulated = single.size;
                previousId = id;
            }
        }

        // The last open bucket is flushed after the loop; the empty check at the top ensures one
        // exists.
        aggregatedLevels.add(new BookModel(previousId, accumulated, accumulated));
        return aggregatedLevels;
    }

    /**
     * Compute the sum of sizes in the asks and bids list.
     */
    public static double[] sumSizes(List<BookModel> asks, List<BookModel> bids) {
        // These are raw sums, so negative sizes lower a side's total.
        double askSum = 0d, bidSum = 0d;
        for (BookModel single : asks) {
            askSum += single.size;
        }
        for (BookModel single : bids) {
            bidSum += single.size;
        }
        return new double[]{askSum, bidSum};
    }

    /**
     * Transforms a double price and size into a fancy formatted OrderBook model.
     */
    public static BookModel toBookModel(Double price, double size, OrderBookSettings bookSettings) {
        String priceStr = StringUtils.formatTruncatedWithSeparators(price, bookSettings.precision);
        String sizeStr = NumberFormatUtils.formatAbbreviatedNoThousands(
                size, bookSettings.volumeDecimals
        );

        // Abbreviated sizes ending in T, B or M skip thousands separators; plain numbers get them.
        // The same string fills both size text fields.
        if (!sizeStr.endsWith("T") && !sizeStr.endsWith("B") && !sizeStr.endsWith("M"))
            sizeStr = StringUtils.addThousandsSeparators(sizeStr);

        return new BookModel(price, size, priceStr, sizeStr, sizeStr);
    }

    /**
     * Removes from the target list every level priced at or below the highest non-empty price
     * of the best list.
     */
    public static void removeAtOrBelowBest(List<BookModel> bestList, List<BookModel> targetList) {
        // A null or empty best list leaves the target untouched.
        if (bestList == null || bestList.size() <= 0) return;

        // Zero-size levels are ignored when finding the best price; if none remain, the start
        // value 0 survives and nothing is removed. Example: highest non-empty best price 100
        // removes target levels at 99.5 and 100 and keeps 100.5.
        double bestPrice = 0;
        for (int i = 0; i < bestList.size(); i++) {
            if (bestList.get(i).size != 0) {
                bestPrice = Math.max(bestPrice, bestList.get(i).price);
            }
        }
        if (bestPrice == 0) return;

        ListIterator<BookModel> iterator = targetList.listIterator();
        while (iterator.hasNext()) {
            BookModel model = iterator.next();
            if (model.price <= bestPrice) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes from the target list every level priced at or above the lowest non-empty price
     * of the best list.
     */
    public static void removeAtOrAboveBest(List<BookModel> bestList, List<BookModel> targetList) {
        if (bestList == null || bestList.size() <= 0) return;

        // 1e10 is a sentinel: if no non-empty level is below it, nothing is removed.
        double bestPrice = Math.pow(10, 10);
        for (int i = 0; i < bestList.size(); i++) {
            if (bestList.get(i).size != 0) {
                bestPrice = Math.min(bestPrice, bestList.get(i).price);
            }
        }
        if (bestPrice == Math.pow(10, 10)) return;

        ListIterator<BookModel> iterator = targetList.listIterator();
        while (iterator.hasNext()) {
            BookModel model = iterator.next();
            if (model.price >= bestPrice) {
                iterator.remove();
            }
        }
    }

    /**
     * Merge an order book update into the current order book data.
     */
    public static List<BookModel> mergeUpdates(List<BookModel> updates, List<BookModel> target, boolean inverse, OrderBookSettings bookSettings) {
        // Each update is matched against the target by exact double equality on price, using a
        // linear scan.
        if (updates.isEmpty()) return target;

        for (int i = 0; i < updates.size(); i++) {
            BookModel modelUpdate = updates.get(i);
            String operation = "insert";

            ListIterator<BookModel> iterator = target.listIterator();
            while (iterator.hasNext()) {
                BookModel model = iterator.next();
                if (modelUpdate.price == model.price) {
                    operation = "update";

                    // With mergeSizes the update carries a delta: the new size is increaseSize
                    // plus the existing size, so existing 3 with increase -3 gives 0 and the level
                    // disappears. The update object itself replaces the old one.
                    if (bookSettings.mergeSizes) {
                        modelUpdate.size = modelUpdate.increaseSize + model.size;
                    }

                    // Removing and then adding through the iterator puts the replacement at the
                    // same position; a zero size only deletes the level.
                    iterator.remove();
                    if (modelUpdate.size != 0) {
                        iterator.add(modelUpdate);
                    }

                    break;
                }
            }

            // Unmatched updates with size zero are dropped; others are appended and then placed by
            // the sort below.
            if ("insert".equals(operation) && modelUpdate.size != 0) {
                target.add(modelUpdate);
            }
        }

        // inverse sorts ascending by price; otherwise the sort is descending.
        if (inverse) {
            Collections.sort(target, (x, y) -> Double.compare(x.price, y.price));
        } else {
            Collections.sort(target, (x, y) -> Double.compare(y.price, x.price));
        }

        return target;
    }

    /**
     * Method to compute the size widths needed by bars when rendering the order book bars.
     */
    public static void computeSizeWidths(List<BookModel> asks, List<BookModel> bids, int availableWidth) {
        // Both sides are scaled by the larger total so that bar lengths compare across sides.
        double[] values = sumSizes(asks, bids);
        double askSum = values[0], bidSum = values[1];
        // check if it's possible to compute. if not, return
        if (availableWidth <= 0 || (askSum <= 0 && bidSum <= 0)) {
            return;
        }

        // now compute the real values
        double maxAccum = Math.max(askSum, bidSum);
        double auxAccumulate = 0;
        int startIndex = 0;
        int finalIndex = asks.size();

        for (int i = startIndex; i < finalIndex; i++) {
            // Widths are cumulative: each level gets its running share of maxAccum times
            // availableWidth, capped at availableWidth. Example: asks 2 and 3, a bid of 5 and
            // width 100 give asks 40 and 100 and the bid 100. Levels of size 0 or less get width
            // 0, yet their absolute size still adds to the running total.
            auxAccumulate += Math.abs(asks.get(i).size * 1.d * availableWidth / maxAccum);
            asks.get(i).sizeWidth = asks.get(i).size <= 0 ? 0 : Math.min(availableWidth, (int) auxAccumulate);
        }

        auxAccumulate = 0;
        finalIndex = bids.size();
        for (int i = 0; i < finalIndex; i++) {
            auxAccumulate += Math.abs(bids.get(i).size * 1.d * availableWidth / maxAccum);
            bids.get(i).sizeWidth = bids.get(i).size <= 0 ? 0 : Math.min(availableWidth, (int) auxAccumulate);
        }
    }

    /**
     * Rebuilds the levels in the target list from the data in the update, using the book settings.
     */
    public static void rebuildLevels(List<BookModel> targetList, List<BookModel> dataList, OrderBookSettings bookSettings) {
        // The target is rebuilt from scratch with formatted models, and the first non-zero
        // occurrence of each price wins; a zero-size first occurrence does not block a later
        // non-zero one.
        targetList.clear();

        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            BookModel model = dataList.get(i);
            double size = model.size;
            if (!prices.contains(model.price)) {
                if (size != 0) {
                    prices.add(model.price);
                    targetList.add(toBookModel(model.price, model.size, bookSettings));
                }
            }
        }
    }

    /**
     * Computes the bar widths scaled by the ask total, the bid total (mode 2) or the larger of
     * both (mode 1). Asks accumulate from the last level, bids from the first.
     */
    public static void computeSizeWidthsByMode(List<BookModel> asks, List<BookModel> bids, int groupMode, int availableWidth) {
        double[] values = sumSizes(asks, bids);
        double askSum = values[0], bidSum = values[1];
        // check if it's possible to compute. if not, return
        if (availableWidth <= 0 || (askSum <= 0 && bidSum <= 0)) {
            return;
        }

        // Any mode other than 1 or 2 scales by the ask total.
        double maxAccum = askSum;
        if (2 == groupMode) {
            maxAccum = bidSum;
        } else if (1 == groupMode) {
            maxAccum = Math.max(askSum, bidSum);
        }
        double auxAccumulate = 0;
        int startIndex = 0;
        int finalIndex = asks.size() - 1;

        // Asks run from the last index backwards, so the running total grows toward the front of
        // the list.
        for (int i = finalIndex; i >= startIndex; i--) {
            auxAccumulate += Math.abs(asks.get(i).size * 1.d * availableWidth / maxAccum);
            asks.get(i).sizeWidth = asks.get(i).size <= 0 ? 0 : Math.min(availableWidth, (int) auxAccumulate);
        }

        auxAccumulate = 0;
        finalIndex = bids.size();
        for (int i = 0; i < finalIndex; i++) {
            auxAccumulate += Math.abs(bids.get(i).size * 1.d * availableWidth / maxAccum);
            bids.get(i).sizeWidth = bids.get(i).size <= 0 ? 0 : Math.min(availableWidth, (int) auxAccumulate);
        }
    }

}
