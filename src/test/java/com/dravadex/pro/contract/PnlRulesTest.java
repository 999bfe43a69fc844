package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.futures.RiskMath;

@RunWith(RobolectricTestRunner.class)
public class PnlRulesTest {

    static TPositionModel position(String symbol, String side, double size, double entry) {
        TPositionModel p = new TPositionModel();
        p.symbol = symbol;
        p.side = side;
        p.size = size;
        p.avgEntryPrice = entry;
        p.posMode = "Hedged";
        p.marginMode = "Isolated";
        p.calculate();
        return p;
    }

    /** Unrealised PnL: linear in the quote coin, inverse (coin-margined) in the base coin. */
    @Test(timeout = 120000)
    public void unrealisedPnlOfLinearAndInversePositions() {
        Perp.configLoaded();
        assertEquals(1000, position("BTCUSDT", "Buy", 0.5, 60000).getUPNLByPrice(62000), 1e-9);
        assertEquals(-1000, position("BTCUSDT", "Sell", 0.5, 60000).getUPNLByPrice(62000), 1e-9);
        // 1,000 USD contracts long from 50,000 to 62,500: 1000 × (1/50000 − 1/62500) = 0.004 BTC.
        assertEquals(0.004, position("cBTCUSD", "Buy", 1000, 50000).getUPNLByPrice(62500), 1e-12);
        assertEquals(-0.004, position("cBTCUSD", "Sell", 1000, 50000).getUPNLByPrice(62500), 1e-12);
        // A mark price of 0 keeps the last value.
        TPositionModel p = position("BTCUSDT", "Buy", 1, 100);
        p.getUPNLByPrice(110);
        assertEquals(10, p.getUPNLByPrice(0), 1e-9);
    }

    /**
     * Isolated liquidation price: where the margin less the maintenance margin (0.5% tier) and
     * the taker fee is lost. Long 1 BTC at 50,000 with 5,000 margin: (50000 − 4750) / 0.9994.
     */
    @Test(timeout = 120000)
    public void isolatedLiquidationPrices() {
        Perp.configLoaded();
        TPositionModel lng = position("BTCUSDT", "Buy", 1, 50000);
        lng.posBalance = 5000;
        assertEquals(45250 / 0.9994, RiskMath.calcLiquidationPrice(lng, 0), 1e-6);
        TPositionModel shrt = position("BTCUSDT", "Sell", 1, 50000);
        shrt.posBalance = 5000;
        assertEquals(54750 / 1.0006, RiskMath.calcLiquidationPrice(shrt, 0), 1e-6);
        // Margin added to the long moves its liquidation price down by as much (before fee).
        assertEquals(45150 / 0.9994, RiskMath.calcLiquidationPrice(lng, 100), 1e-6);
    }
}
