/*
 * Robolectric tests that reach the FAQ and blog screens by routing a page name from the settings
 * screen. They wait for the article lists to load, then check row titles, the blog search filter
 * and the web page that a tapped row opens. The shared route helper logs in a new user, resolves
 * the route from SettingActivity, checks which activity the route would start, and builds that
 * activity from the same intent. Each test therefore starts from the screen exactly as routing
 * opens it.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.profile.AskedQuestionsActivity;
import com.dravadex.pro.ui.setting.profile.BlogActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.article.ui.ArticleAdapter;
import app.article.ui.ArticleTitleAdapter;
import app.config.DomainConfig;
import app.navigation.UrlRouter;

@RunWith(RobolectricTestRunner.class)
public class FaqAndBlogTest {

    /** The activity that the route (followed from the settings screen) starts, built. */
    static <T extends android.app.Activity> T route(String page, Class<T> type) {
        // Logs in before any activity is built, so both the settings screen and the routed screen
        // are created with this user's session.
        SocialTesting.login(SocialTesting.nick("curious"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UrlRouter.routePath(settings, page, "", null);
        // The route only asks the settings activity to start something; Robolectric records that
        // request and returns it here. If nothing was started the intent is null and the next line
        // throws.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target from the routed intent rather than a fresh one, so it receives
        // whatever extras the route put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test(timeout = 120000)
    public void faqListsTheQuestionsAndAcademyAndOpensAnArticle() {
        AskedQuestionsActivity faq = route("profileFAQ", AskedQuestionsActivity.class);
        // Polls until both lists hold the expected counts of four questions and two academy
        // articles. Reading the rows before that would find an empty or partly bound list.
        await(() -> faq.articles.size() == 4 && faq.homeArticles.size() == 2);
        ArticleTitleAdapter.ArticleTitleViewHolder row =
                (ArticleTitleAdapter.ArticleTitleViewHolder) SocialTesting.holder(faq.recyclerViewMain, 1);
        assertEquals("How do I deposit crypto?", row.titleText.getText().toString());

        row.itemView.performClick();
        Intent web = shadowOf(faq).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The opened URL is the site base plus the article's own path. This shows that the tapped
        // row mapped to its own FAQ entry and not to a fixed page.
        assertEquals(DomainConfig.webBase + "/en/faq-deposit", web.getStringExtra("url_address"));
    }

    @Test(timeout = 120000)
    public void blogShowsEachCategoryAndItsSearchFilters() {
        BlogActivity blog = route("profileBlog", BlogActivity.class);
        // Waits for all three blog sections, since each loads its articles separately and the row
        // read below comes from the crypto section.
        await(() -> blog.featuredList.articles.size() == 1 && blog.latestList.articles.size() == 2
                && blog.cryptoList.articles.size() == 1);
        ArticleAdapter.ArticleViewHolder row = (ArticleAdapter.ArticleViewHolder) SocialTesting.holder(blog.cryptoList.recyclerView, 0);
        assertEquals("Bitcoin halving, in short", row.titleText.getText().toString());

        // Clicks the section's title before typing, then types into that section's own search
        // input. The filter below is per section.
        blog.latestList.titleView.performClick();
        blog.latestList.searchInput.setText("nothing like this");
        // Lets 1000 ms pass before reading the adapter, so the filtered result is in place. A
        // query that matches nothing leaves zero rows.
        SocialTesting.pass(1000);
        assertEquals(0, blog.latestList.adapter.getItemCount());
        // The upper-case "RECAP" still matches "Weekly market recap", so the filter is expected to
        // ignore case.
        blog.latestList.searchInput.setText("RECAP");
        SocialTesting.pass(1000);
        assertEquals(1, blog.latestList.adapter.getItemCount());
        // The row that the search shows opens its own article, not the section's first.
        row = (ArticleAdapter.ArticleViewHolder) SocialTesting.holder(blog.latestList.recyclerView, 0);
        row.itemView.performClick();
        Intent web = shadowOf(blog).getNextStartedActivity();
        assertEquals("Weekly market recap", web.getStringExtra("url_title"));
        assertEquals(DomainConfig.webBase + "/en/blog-weekly-recap", web.getStringExtra("url_address"));
    }
}
