/*
 * Link span styled by the fragment's themed span; a tap opens the quests URL in a web view titled
 * "Quests" on the fragment's stored context. The qualified super call supplies the enclosing
 * fragment the inner base class needs.
 */
package app.rewards;

import android.view.View;

import androidx.annotation.NonNull;

import com.dravadex.pro.ui.web.WebViewActivity;

import app.config.DomainConfig;

public class QuestsLinkSpan extends RewardsTabsFragment.ThemedLinkSpan {
    public final RewardsTabsFragment tabsFragment;

    public QuestsLinkSpan(RewardsTabsFragment rewardsTabsFragment) {
        rewardsTabsFragment.super();
        tabsFragment = rewardsTabsFragment;
    }

    @Override
    public void onClick(@NonNull View textView) {
        String url = DomainConfig.getQuestsUrl();
        WebViewActivity.start(RewardsTabsFragment.getHostContext(tabsFragment), "Quests", url);

    }


}
