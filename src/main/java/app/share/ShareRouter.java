package app.share;

import android.app.Activity;
import android.content.Context;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;

import app.position.PositionCardView;

import logging.AppLog;

/**
 * Shares a position as a position card when called from an activity.
 */
public class ShareRouter {
    public static void sharePosition(Context activity, TPositionModelWrapper position, String source) {
        // Only an Activity context can show the card. A null context, a non-Activity context, a
        // null position or a null source returns without showing anything.
        if (activity == null || !(activity instanceof Activity) || position == null) return;
        if (source == null) return;

        AppLog.withTag("ShareRouter").debug(
                "sharePosition, model=%s", position
        );

        // Build / show the position card.
        new PositionCardView(activity, position).show();
    }
}
