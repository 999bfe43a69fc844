package app.profile.filter;

import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.ui.setting.profile.FeaturedListView;

import java.util.function.Predicate;

/** Matches articles against a keyword through FeaturedListView. */
public final class ArticleTagFilter implements Predicate<ArticleEntity.Article> {
    public final String keyword;
    public ArticleTagFilter(String keyword) { this.keyword = keyword; }

    @Override
    public boolean test(ArticleEntity.Article article) {
        // Delegates to matchesTitle with the keyword as stored. This class adds no
        // trimming or case handling.
        return FeaturedListView.matchesTitle(
                keyword, article);
    }
}
