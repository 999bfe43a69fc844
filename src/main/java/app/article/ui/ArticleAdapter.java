/*
 * Binds article entries into RecyclerView rows, with the base adapter supplying the layout and
 * calling createHolder and bindItem for each row. Each bind sizes the cover, loads it with Glide,
 * fills title, summary, category and date, and shows the summary and expanded area only while
 * showSummary is on. setImageSize should be called before rows bind, because bind copies
 * imageWidth and imageHeight, which start at 0, straight into the cover's layout params.
 */
package app.article.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;

import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dravadex.pro.bean.setting.ArticleEntity;


import java.util.List;


public class ArticleAdapter extends BaseRecyclerAdapter<ArticleEntity.Article, ArticleAdapter.ArticleViewHolder> {

    public Drawable placeholderDrawable;
    public int imageHeight;
    public int imageWidth;
    public String filter;
    public boolean showImage;
    /**
     * Read by every bind; change it through setShowSummary so that rows already on screen pick up
     * the new value.
     */
    public boolean showSummary = false;

    public ArticleAdapter(Context context, List<ArticleEntity.Article> files, boolean showImage) {
        super(context, files, Layouts.itemArticle);
        this.showImage = showImage;
    }

    @Override
    public void bindItem(ArticleViewHolder articleViewHolder, ArticleEntity.Article article, int position) {
        articleViewHolder.bind(article);
        attachItemClick(articleViewHolder);
    }

    @Override
    public ArticleViewHolder createHolder(View view) {
        return new ArticleViewHolder(view);
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public View expandedArea;
        public ImageView coverImage;
        public TextView categoryText;
        public TextView titleText;
        public TextView summaryText;
        public TextView dateText;

        public ArticleViewHolder(View view) {
            super(view);
            this.coverImage = view.findViewById(ResourceIds.articleCover);
            this.titleText =  view.findViewById(ResourceIds.articleTitle);
            this.summaryText =  view.findViewById(ResourceIds.articleSummary);
            this.categoryText =  view.findViewById(ResourceIds.articleCategory);
            this.dateText =  view.findViewById(ResourceIds.articleDate);
            this.expandedArea =  view.findViewById(ResourceIds.articleExpanded);
        }

        public void bind(ArticleEntity.Article article) {
            // Editing layout params in place does not relayout the view, so requestLayout below is
            // what applies the new size.
            this.coverImage.getLayoutParams().width = imageWidth;
            this.coverImage.getLayoutParams().height = imageHeight;
            this.coverImage.requestLayout();
            RequestBuilder<Drawable> request = Glide.with(ArticleAdapter.this.context).load(article.getCoverImage());
            // CenterCrop runs before RoundedCorners, so the 16dp corners are cut from the cropped
            // image; any load failure shows the default cover instead.
            request.transform(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPxIn(16.0f, ArticleAdapter.this.context)))
                    .error(Drawables.articleCoverDefault).into(this.coverImage);
            // INVISIBLE keeps the row's space for a blank title, so rows stay the same height.
            this.titleText.setVisibility(StringUtils.isBlank(article.getTitle()) ? View.INVISIBLE : View.VISIBLE);
            this.summaryText.setVisibility(StringUtils.isBlank(article.getSummary()) ? View.INVISIBLE : View.VISIBLE);
            this.titleText.setText(article.getTitle());
            this.summaryText.setText(article.getSummary());
            // publishedAt is unboxed here, so it must not be null; the pattern gives, for example,
            // a full month name, day and year.
            this.dateText.setText(DateUtils.formatDate(article.getPublishedAt().longValue(), "MMMM dd, yyyy"));
            ArticleEntity.Category category = article.category;
            // A missing category shows empty text rather than leaving the text from the item this
            // holder showed before.
            this.categoryText.setText(category == null ? "" : category.title);
            // This replaces the blank-based visibility set above, and GONE removes the summary's
            // space when the flag is off.
            this.summaryText.setVisibility(ArticleAdapter.this.showSummary ? View.VISIBLE : View.GONE);
            this.expandedArea.setVisibility(!showSummary ? View.GONE : View.VISIBLE);
        }
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
        // Rebinds every row, since bind is the only place the flag is applied.
        notifyDataSetChanged();
    }

    /**
     * Height comes first, unlike the usual width-then-height order.
     */
    public void setImageSize(int height, int width) {
        this.imageHeight = height;
        this.imageWidth = width;
    }

    public void setPlaceholder(Drawable drawable) {
        this.placeholderDrawable = drawable;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
