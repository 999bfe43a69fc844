package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.view.kline.KLineEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.kline2.KLineIndicators;

/** The chart's indicators on a steady rise: closes 1..30, each candle 1 above and below its close. */
public class IndicatorMathTest {

    private static List<KLineEntity> rising() {
        List<KLineEntity> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            KLineEntity e = new KLineEntity();
            e.Open = i;
            e.Close = i + 1;
            e.High = i + 2;
            e.Low = i;
            e.Volume = 10 * (i + 1);
            list.add(e);
        }
        KLineIndicators.calculateAll(list);
        return list;
    }

    @Test(timeout = 120000)
    public void movingAveragesAndBollingerBands() {
        List<KLineEntity> list = rising();
        assertEquals(0, list.get(3).MA5Price, 0);       // warm-up
        assertEquals(4, list.get(5).MA5Price, 1e-5);     // closes 2..6
        assertEquals(10.5, list.get(19).MA20Price, 1e-5); // closes 1..20
        assertEquals(30, list.get(4).MA5Volume, 1e-4);  // volumes 10..50
        // Bands: the closes' spread around MA20 (squares summing to 665, over 19), twice.
        KLineEntity e = list.get(19);
        assertEquals(10.5, e.mb, 1e-5);
        assertEquals(2 * Math.sqrt(665.0 / 19), e.up - e.mb, 1e-3);
        assertEquals(e.up - e.mb, e.mb - e.dn, 1e-4);
        assertEquals(0, list.get(18).up, 0);
    }

    @Test(timeout = 120000)
    public void oscillatorsOnARise() {
        List<KLineEntity> list = rising();
        KLineEntity last = list.get(29);
        assertEquals(0, list.get(12).rsi, 0);  // warm-up
        assertEquals(100, last.rsi, 1e-3);      // every move a gain
        assertTrue(last.dif > 0 && last.macd != 0);
        // Williams %R over 15 candles: high 16, low 0, close 15 at index 14.
        assertEquals(-100f / 16, list.get(14).r, 1e-4);
        assertEquals(-10, list.get(12).r, 0);
        // KDJ: the close sits near the window's top, so K climbs above 50 and J leads it.
        assertTrue(last.k > 50 && last.j > last.k && last.k > last.d);
        assertEquals(0, list.get(13).d, 0);
    }
}
