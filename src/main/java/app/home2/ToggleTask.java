/*
 * Runnable posted by AccountViewHolder row clicks; it flips one currency's saved expansion flag
 * and applies the new state to that holder's detail panel and toggle icon.
 */
package app.home2;

import android.view.View;

import app.resources.ResourceIdsA;

import app.prefs.PrefsRegistry;
import compat.ColorUtil;

public class ToggleTask implements Runnable {

    public final AccountViewHolder holder;
    public final String currency;


    public ToggleTask(AccountViewHolder holder, String currency) {
        this.holder = holder;
        this.currency = currency;
    }

    /**
     * State is read when the task runs, not when clicked, so two quick clicks flip it twice; the
     * views use the inverse of the old value, which matches what was just saved.
     */
    @Override
    public void run() {
        // 是否展开
        boolean expanded = PrefsRegistry
                .getDefaultPrefs().getBoolean("show_futures" + currency, false);
        // 切换状态
        PrefsRegistry.getDefaultPrefs().putBoolean("show_futures" + currency, !expanded);

        // 按新的展开状态切换toggle图标
        AccountViewHolder.getToggleIcon(holder)
                .setImageDrawable(ColorUtil
                        .getDrawable(holder.itemView.getContext(),
                                !expanded ? ResourceIdsA.ic_expanded : ResourceIdsA.ic_collapsed));
        // 展开详细内容
        AccountViewHolder.getDetailLayout(holder).setVisibility(!expanded ? View.VISIBLE : View.GONE);
    }
}
