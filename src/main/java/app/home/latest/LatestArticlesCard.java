/*
 * Shows a home card with the latest articles of one section. bindViews must run before refresh,
 * because it creates the adapter, list and buttons that the load callback writes to. A load
 * fetches selected article fields and sorts them newest first. It hides the whole container when
 * there are none and gives the adapter a fresh list of at most limit rows. Tapping a row opens the
 * article URL in a web view and reports the tap with its position. The more button opens the blog
 * page.
 */
package app.home.latest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.profile.BlogActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import com.dravadex.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.point.PointReporter;

public class LatestArticlesCard {

    public Context context;

    public LinearLayout container;
    public RecyclerView recyclerView;
    public LinearLayout moreButton;
    public ArticleAdapter adapter;

    /**
     * Replaced by each successful load. The click handler indexes into it, and its positions match
     * the adapter's because the adapter shows the head of this same list.
     */
    public List<ArticleEntity.Article> articles = new ArrayList<>();

    /**
     * Largest number of rows shown. For example, 10 fetched articles give subList(0, 4), and 3
     * give all 3.
     */
    public int limit = 4;
    public String sectionId = "652423600c95ee55a284e8d2";

    public LatestArticlesCard(Context context) {
        this.context = context;
    }

    public void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recyclerView);
        moreButton = root.findViewById(R.id.latest_article_more_button);
        container = root.findViewById(R.id.latest_article_container);

        adapter = new ArticleAdapter(context, articles);
        // A vertical grid with a span count of 1 lays out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A position past the end of the current list is ignored rather than letting
                // articles.get throw.
                if (position >= articles.size()) {
                    return;
                }
                ArticleEntity.Article article = articles.get(position);
                WebViewActivity.startShare(context, article.getTitle(), DomainConfig.getArticleUrl(article), true);
                // The tap is reported with its row position, as a string, for its mark.
                PointReporter.getInstance().trackButtonClickWithMark("home_latest_events", "home", "" + position);
            }
        });

        moreButton.setOnClickListener(this::onMoreClick);
    }

    public final void onMoreClick(View view) {
        BlogActivity.launchWithPage(context, "");
        PointReporter.getInstance().trackButtonClick("home_latest_events_more", "home");
    }

    public void refresh() {
        loadArticles();
    }

    public final void loadArticles() {
        // Limits the response to these properties. The sort below needs publishedAt.
        String[] fields = new String[] { "locale", "slug", "title", "summary", "shareImage", "createdAt", "updatedAt", "publishedAt" };
        UserSettingManager.getInstance().fetchArticle(fields, sectionId, new RequestCallback<ArticleEntity>() {
            @Override
            public void onSuccess(ArticleEntity articleEntity) {
                articles = articleEntity.getRows();
                // Newest first: comparing second against first reverses the natural order. Every row
                // needs a non-null publishedAt, and the list from getRows is sorted in place.
                Collections.sort(articles, new Comparator<ArticleEntity.Article>() {
                    @Override
                    public int compare(ArticleEntity.Article first, ArticleEntity.Article second) {
                        return second.getPublishedAt().compareTo(first.getPublishedAt());
                    }
                });
                container.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
                // The head of the list is copied into a new ArrayList so the adapter does not hold
                // a subList view backed by articles. An empty result gives an empty adapter and a
                // GONE container.
                adapter.setData(new ArrayList<>(articles.size() > limit ? articles.subList(0, limit) : articles));
            }

            @Override
            public void onError(DravadexException dravadexException) {

            }
        });
    }
}
