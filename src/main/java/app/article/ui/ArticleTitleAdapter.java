/*
 * Shows articles as plain title and summary rows, with the base adapter inflating itemArticleTitle
 * and calling createHolder and bindItem. Replacing the data through setData always triggers a full
 * refresh afterwards, so visible rows rebind with the new list.
 */
package app.article.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;

import app.resources.Layouts;
import app.resources.ResourceIds;

import com.dravadex.pro.bean.setting.ArticleEntity;

import java.util.List;

public class ArticleTitleAdapter extends BaseRecyclerAdapter<ArticleEntity.Article, ArticleTitleAdapter.ArticleTitleViewHolder> {

    public ArticleTitleAdapter(Context context, List<ArticleEntity.Article> files) {
        super(context, files, Layouts.itemArticleTitle);
    }

    @Override
    public void setData(List<ArticleEntity.Article> list) {
        super.setData(list);
        // Runs after the base has stored the list, so the rebind reads the new items.
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ArticleTitleViewHolder articleTitleViewHolder, ArticleEntity.Article article, int position) {
        articleTitleViewHolder.bind(article);
        attachItemClick(articleTitleViewHolder);
    }

    @Override
    public ArticleTitleViewHolder createHolder(View view) {
        return new ArticleTitleViewHolder(view);
    }

    public class ArticleTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView summaryText;
        public TextView titleText;

        public ArticleTitleViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(ResourceIds.articleTitle);
            // The summary goes into the view with the articleDescription id, not articleSummary.
            this.summaryText = view.findViewById(ResourceIds.articleDescription);
        }

        public void bind(ArticleEntity.Article article) {
            this.titleText.setText(article.getTitle());
            this.summaryText.setText(article.getSummary());
        }
    }
}
