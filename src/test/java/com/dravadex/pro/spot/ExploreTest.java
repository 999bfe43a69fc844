package com.dravadex.pro.spot;

import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.module.trade.SingleOrderBookView;
import com.dravadex.pro.ui.main.spot.tab.BraviBexPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        Spot.awaitProducts();
        MainTabActivity activity = Spot.openSpot();
        BraviBexPage page = Spot.find(activity.getWindow().getDecorView(), BraviBexPage.class).get(0);
        TextView lastPrice = page.findViewById(R.id.last_price);
        SingleOrderBookView asks = page.findViewById(R.id.ask_book);
        SingleOrderBookView bids = page.findViewById(R.id.bid_book);
        com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView tob = page.findViewById(R.id.trade_order_book_view);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (i % 10 == 0) System.out.println("EXP asks=" + asks.getData().size() + " bids=" + bids.getData().size() + " last=" + lastPrice.getText()
                + " askVis=" + asks.getVisibility() + " w=" + asks.getWidth() + " item=" + app.market.MarketListManager.getInstance().getSpotItem("sBTCUSDT").priceStr + " ask0=" + asks.getData().get(0).priceStr + "/" + asks.getData().get(0).sizeStr);
        }
    }
}
