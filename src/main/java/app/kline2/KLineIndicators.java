package app.kline2;

import com.dravadex.view.kline.KLineEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Candle-math helpers for the kline chart.
 *
 * Every method works in place on a {@code List<KLineEntity>} and writes its
 * indicator values into the entities; the class keeps no state between calls.
 */
public class KLineIndicators
{
	// -------------------------------------------------------------------------
	//  Convenience: run all indicators in one shot
	// -------------------------------------------------------------------------

	/**
	 * Recomputes every indicator on {@code list} in-place.
	 *
	 * Internally calls: calculateMovingAverages, calculateMACD, calculateBollinger,
	 * calculateRSI, calculateKDJ, calculateWilliamsR, calculateVolumeMovingAverages.
	 */
	public static void calculateAll(List<KLineEntity> list)
	{
		// Moving averages must run before calculateBollinger, which reads getMA20Price for its
		// band centre. The other calls read only prices and volume, so their order is free.
		calculateMovingAverages(list);
		calculateMACD(list);
		calculateBollinger(list);
		calculateRSI(list);
		calculateKDJ(list);
		calculateWilliamsR(list);
		calculateVolumeMovingAverages(list);
	}

	// -------------------------------------------------------------------------
	//  Bollinger bands
	//
	// Window: 20 candles
	// Index guard: index < 19 → warm-up, set 0
	// Formula: MB=MA20, UP=MB+2*SD, DN=MB-2*SD (SD divides by 19)
	// -------------------------------------------------------------------------

	public static void calculateBollinger(List<KLineEntity> list)
	{
		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity = list.get(index);
			float sum        = 0;
			float closePrice = 0;

			// Matches the MA20 warm-up: MA20Price stays 0 until index 19, the first index with 20
			// closes.
			if (index < 19)
			{
				// warm-up: the first 19 candles have no BOLL
				entity.mb = 0;
				entity.up = 0;
				entity.dn = 0;
				continue;
			}

			// Squares the deviations of the 20 closes index-19..index from the current candle's
			// MA20, not from each candle's own average.
			for (int i = index - 19; i <= index; i++)
			{
				closePrice = list.get(i).getClosePrice();
				sum += (closePrice - entity.getMA20Price())
						* (closePrice - entity.getMA20Price());
			}

			// Divides by 19, one less than the window. Example: squared deviations summing to 76
			// give std 2, so up = mb + 4 and dn = mb - 4.
			float std = (float) Math.sqrt(sum / 19);

			entity.mb = entity.getMA20Price();
			entity.up = entity.mb + std * 2;
			entity.dn = entity.mb - std * 2;
		}
	}

	/**
	 * Copies {@code source} entities into fresh instances, back-fills
	 * {@code markPrice} into any entity that has no mark price, runs
	 * {@link #calculateAll}, then returns only the entities starting at
	 * {@code visibleStart}.
	 *
	 * The result is a new ArrayList holding the visible portion.
	 *
	 * @param source       source entity list
	 * @param visibleStart start index of the candles to display
	 * @param markPrice    mark price for candles lacking one
	 */
	public static List<KLineEntity> buildVisibleEntities(
			List<KLineEntity> source, int visibleStart, float markPrice)
	{
		// 1. Copy each entity so the indicator math does not touch the source entities
		List<KLineEntity> working = new ArrayList<>(source.size());
		// Indicators run over the whole list before slicing, so candles before visibleStart feed
		// the warm-up windows of visible ones. Only the fields copied here carry over; indicator
		// fields are recomputed. visibleStart must lie in 0..source.size() or subList throws.
		// Example: 30 out of 100 returns 70 candles.
		for (KLineEntity src : source)
		{
			KLineEntity e = new KLineEntity();
			e.Open        = src.Open;
			e.Close       = src.Close;
			e.High        = src.High;
			e.Low         = src.Low;
			e.Volume      = src.Volume;
			e.originDate  = src.originDate;
			e.Date        = src.Date;
			// A mark price of 0 or below counts as missing.
			e.markPrice   = src.markPrice;
			// Back-fill a missing mark price
			if (e.markPrice <= 0f)
				e.markPrice = markPrice;
			working.add(e);
		}

		// 2. Populate all indicator values (MA, MACD, BOLL, RSI, KDJ, WR, volume MA)
		calculateAll(working);

		// 3. Return a sublist copy so the caller's List is independent of 'working'
		return new ArrayList<>(working.subList(visibleStart, working.size()));
	}

	// -------------------------------------------------------------------------
	//  KDJ
	//
	// Range: high/low over index-13..index
	// Index guard: index < 13 → warm-up (0/0/0); index 13 and 14 → K only
	// Formula: RSV=(close-minLow)*100/(maxHigh-minLow), K=(RSV+2K)/3, D=(2D+K)/3
	// -------------------------------------------------------------------------

	public static void calculateKDJ(List<KLineEntity> list)
	{
		float k  = 0f;
		float d  = 0f;
		float rs = 0f;

		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity     = list.get(index);
			// Float.MIN_VALUE is the smallest positive float, not the most negative, so the
			// maximum starts just above zero; highs are taken to be positive.
			float highPrice = Float.MIN_VALUE;
			float lowPrice  = Float.MAX_VALUE;
			float closePrice = entity.getClosePrice();

			// Up to 14 candles, index-13..index, with fewer near the start of the list.
			for (int l = Math.max(0, index - 13); l <= index; l++)
			{
				highPrice = Math.max(highPrice, list.get(l).getHighPrice());
				lowPrice  = Math.min(lowPrice,  list.get(l).getLowPrice());
			}

			rs = (closePrice - lowPrice) * 100 / (highPrice - lowPrice);
			// A flat window, where high equals low and close sits on it, gives 0/0; the resulting
			// NaN becomes 0.
			if (Float.valueOf(rs).isNaN()) rs = 0;

			// K and D are seeded at 50 on the first candle, whatever its RSV.
			if (index == 0)
			{
				k = 50;
				d = 50;
			}
			else
			{
				// K and D carry over every iteration, including warm-up candles that display 0,
				// and D uses the new K. Example: rs 80 after k 50 gives k 60; d 50 becomes 53.33,
				// and j is 73.33.
				k = (rs + 2 * k) / 3;
				d = (2 * d + k) / 3;
			}

			// Only the output is masked here; the smoothing above has already advanced.
			if (index < 13)
			{
				entity.k = 0;
				entity.d = 0;
				entity.j = 0;
			}
			else if (index == 13 || index == 14)
			{
				// only K is shown for the first two candles after warm-up
				entity.k = k;
				entity.d = 0;
				entity.j = 0;
			}
			else
			{
				entity.k = k;
				entity.d = d;
				entity.j = 3 * k - 2 * d;
			}
		}
	}

	// -------------------------------------------------------------------------
	//  Moving averages
	//
	// Windows: MA5=5, MA10=10, MA20=20 candles
	// Index guard: first window-1 candles set 0 (warm-up)
	// -------------------------------------------------------------------------

	public static void calculateMovingAverages(List<KLineEntity> list)
	{
		// Running window sums in float. Each candle adds its close, and once a window is full the
		// candle leaving it is subtracted.
		float closeSum5  = 0;
		float closeSum10 = 0;
		float closeSum20 = 0;

		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity = list.get(index);

			closeSum5  += entity.getClosePrice();
			closeSum10 += entity.getClosePrice();
			closeSum20 += entity.getClosePrice();

			// MA5 — window 5, warm-up stops at index 4
			if (index == 4)
				entity.MA5Price = closeSum5 / 5;
			else if (index > 4)
			{
				// Example: closes 1..6 give sum 15 and MA5 3 at index 4; at index 5 the sum is 21
				// - 1 = 20, so MA5 is 4.
				closeSum5 -= list.get(index - 5).getClosePrice();
				entity.MA5Price = closeSum5 / 5;
			}
			else
				entity.MA5Price = 0;

			// MA10 — window 10, warm-up stops at index 9
			if (index == 9)
				entity.MA10Price = closeSum10 / 10;
			else if (index > 9)
			{
				closeSum10 -= list.get(index - 10).getClosePrice();
				entity.MA10Price = closeSum10 / 10;
			}
			else
				entity.MA10Price = 0;

			// MA20 — window 20, warm-up stops at index 19
			if (index == 19)
				entity.MA20Price = closeSum20 / 20;
			else if (index > 19)
			{
				closeSum20 -= list.get(index - 20).getClosePrice();
				entity.MA20Price = closeSum20 / 20;
			}
			else
				entity.MA20Price = 0;
		}
	}

	// -------------------------------------------------------------------------
	//  MACD
	//
	// Formula: DIF = EMA(12) - EMA(26), DEA = EMA(9) of DIF, MACD = (DIF-DEA)*2
	// Also stores EMA(5), EMA(10), EMA(20)
	// EMA seed: every EMA = close at index 0
	// -------------------------------------------------------------------------

	public static void calculateMACD(List<KLineEntity> list)
	{
		float ema5    = 0;
		float ema10   = 0;
		float ema20   = 0;
		float ema12   = 0;
		float ema26   = 0;
		float dif     = 0;
		float dea     = 0;
		float macd    = 0;

		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity = list.get(index);
			float closePrice = entity.getClosePrice();

			// All EMAs start at the first close, so dif is 0 on the first candle.
			if (index == 0)
			{
				ema5    = closePrice;
				ema10   = ema5;
				ema20   = ema10;
				ema12   = ema20;
				ema26   = ema12;
			}
			else
			{
				// Each EMA uses weight 2/(n+1). EMA5 keeps 4/6 of the previous value and adds 2/6
				// of the close; EMA12 keeps 11/13.
				ema5    = 4  * ema5   / 6  + 2 * closePrice / 6;
				ema10   = 9  * ema10  / 11 + 2 * closePrice / 11;
				ema20   = 19 * ema20  / 21 + 2 * closePrice / 21;
				ema12   = 11 * ema12  / 13 + 2 * closePrice / 13;
				ema26   = 25 * ema26  / 27 + 2 * closePrice / 27;
			}

			dif = ema12 - ema26;
			// DEA is EMA9 of dif, since 2/10 = 2/(9+1), starting from 0. With dif 0 on the first
			// candle, it stays 0 there.
			dea  = dea  * 8 / 10 + dif * 2 / 10;
			macd = (dif - dea) * 2;

			entity.dif = dif;
			entity.dea = dea;
			entity.macd = macd;
			entity.ema5 = ema5;
			entity.ema10 = ema10;
			entity.ema20 = ema20;
		}
	}

	// -------------------------------------------------------------------------
	//  RSI
	//
	// Windows: RSI14=14, RSI20=20 candles
	// Index guard: index < 13 → warm-up (RSI); index < 19 → warm-up (RSI20)
	// Formula: RSI = EMA-up / (EMA-up + EMA-dn) * 100
	// -------------------------------------------------------------------------

	public static void calculateRSI(List<KLineEntity> list)
	{
		float rsi      = 0;
		float rsi20    = 0;
		float upRsi    = 0;
		float downRsi  = 0;
		float upRsi20  = 0;
		float dnRsi20  = 0;

		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity = list.get(index);
			float closePrice = entity.getClosePrice();

			if (index == 0)
			{
				upRsi   = 0;
				downRsi = 0;
				dnRsi20 = 0;
				upRsi20 = 0;
			}
			else
			{
				// Rmax is the gain and Rmax2 the absolute move, so RSI is average gain over
				// average move, in the range 0..100.
				float Rmax  = Math.max(0, closePrice - list.get(index - 1).getClosePrice());
				float Rmax2 = Math.abs(closePrice - list.get(index - 1).getClosePrice());

				// Smoothing with weight 1/14, starting from 0 at index 0 rather than from a simple
				// average of the first moves.
				upRsi      = (Rmax  + upRsi   * 13) / 14;
				downRsi  = (Rmax2 + downRsi * 13) / 14;
				// With no price change yet this is 0/0, and the NaN is mapped to 0 below. Example:
				// average gain 0.5 over average move 1 gives 50.
				rsi = (upRsi / downRsi) * 100;

				upRsi20 = (Rmax  + upRsi20 * 19) / 20;
				dnRsi20 = (Rmax2 + dnRsi20 * 19) / 20;
				rsi20 = (upRsi20 / dnRsi20) * 100;
			}

			// Only the stored value is zeroed; upRsi and downRsi keep accumulating, and rsi is
			// recomputed on the next candle.
			if (index < 13) rsi = 0;
			if (Float.valueOf(rsi).isNaN()) rsi = 0;
			entity.rsi = rsi;

			if (index < 19) rsi20 = 0;
			if (Float.valueOf(rsi20).isNaN()) rsi20 = 0;
			entity.rsi20 = rsi20;
		}
	}

	// -------------------------------------------------------------------------
	//  Volume moving averages
	//
	// Windows: MA5=5, MA10=10 candles
	// Stores back into entity.MA5Volume / entity.MA10Volume
	// -------------------------------------------------------------------------

	public static void calculateVolumeMovingAverages(List<KLineEntity> list)
	{
		float ma5Volume  = 0;
		float ma10Volume = 0;

		for (int index = 0; index < list.size(); index++)
		{
			KLineEntity entity = list.get(index);
			// Same running-sum scheme as calculateMovingAverages, applied to volume.
			ma5Volume += entity.getVolume();
			ma10Volume += entity.getVolume();

			if (index == 4)
				entity.MA5Volume = ma5Volume / 5;
			else if (index > 4)
			{
				ma5Volume -= list.get(index - 5).getVolume();
				entity.MA5Volume = ma5Volume / 5;
			}
			else
				entity.MA5Volume = 0;

			if (index == 9)
				entity.MA10Volume = ma10Volume / 10;
			else if (index > 9)
			{
				ma10Volume -= list.get(index - 10).getVolume();
				entity.MA10Volume = ma10Volume / 10;
			}
			else
				entity.MA10Volume = 0;
		}
	}

	// -------------------------------------------------------------------------
	//  WilliamsR %R
	//
	// Range: r uses index-14..index, wr20 uses index-20..index
	// Index guard: first 13 candles → r = -10; first 19 → wr20 = -10
	// Formula: wr = (maxHigh - close) * -100 / (maxHigh - minLow)
	// -------------------------------------------------------------------------

	public static void calculateWilliamsR(List<KLineEntity> list)
	{
		float wr20 = 0f;
		float wr   = 0f;

		// --- pass 1: r ---
		for (int index = 0; index < list.size(); index++)
		{
			// Same Float.MIN_VALUE start as in calculateKDJ.
			float highPrice = Float.MIN_VALUE;
			float lowPrice  = Float.MAX_VALUE;
			KLineEntity entity = list.get(index);

			// Up to 15 candles, index-14..index. Index 13, the first one computed, still sees only
			// 14.
			for (int i = Math.max(0, index - 14); i <= index; i++)
			{
				highPrice = Math.max(highPrice, list.get(i).getHighPrice());
				lowPrice  = Math.min(lowPrice,  list.get(i).getLowPrice());
			}

			// Warm-up candles are marked with -10 rather than 0.
			if (index < 13)
				entity.r = -10;
			else
			{
				// Range is -100..0. Example: high 110, low 90 and close 105 give 5 * -100 / 20 =
				// -25. A flat window gives NaN, which is stored as 0.
				wr = (highPrice - list.get(index).getClosePrice()) * -100 / (highPrice - lowPrice);
				if (Float.valueOf(wr).isNaN()) wr = 0;
				entity.r = wr;
			}
		}

		// --- pass 2: wr20 ---
		for (int index = 0; index < list.size(); index++)
		{
			float highPrice = Float.MIN_VALUE;
			float lowPrice  = Float.MAX_VALUE;
			KLineEntity entity = list.get(index);

			// Up to 21 candles, index-20..index. Index 19, the first one computed, sees 20.
			for (int i = Math.max(0, index - 20); i <= index; i++)
			{
				highPrice = Math.max(highPrice, list.get(i).getHighPrice());
				lowPrice  = Math.min(lowPrice,  list.get(i).getLowPrice());
			}

			if (index < 19)
				entity.wr20 = -10;
			else
			{
				wr20 = (highPrice - list.get(index).getClosePrice()) * -100 / (highPrice - lowPrice);
				if (Float.valueOf(wr20).isNaN()) wr20 = 0;
				entity.wr20 = wr20;
			}
		}
	}
}
