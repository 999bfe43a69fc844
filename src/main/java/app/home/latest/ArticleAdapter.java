/*
 * Binds each article in the list to a row showing a cover image with rounded corners, a title and
 * a summary. The base adapter is given the row layout, builds holders through createHolder and
 * calls bindItem for each position. bindItem fills the holder, then hands it to attachItemClick
 * for the base adapter's click handling.
 */
package app.home.latest;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.dravadex.pro.bean.setting.ArticleEntity;

import com.dravadex.pro.R;

import adapter.BaseRecyclerAdapter;

import java.util.List;

import app.util.DisplayUtils;
import app.util.StringUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ArticleAdapter extends BaseRecyclerAdapter<ArticleEntity.Article, ArticleAdapter.ArticleViewHolder> {

    public ArticleAdapter(Context context, List<ArticleEntity.Article> articleList) {
        super(context, articleList, R.layout.latest_articles_item);
    }

    @Override
    public void bindItem(ArticleViewHolder holder, ArticleEntity.Article article, final int position) {
        holder.bindArticle(article);
        attachItemClick(holder);
    }

    @Override
    public ArticleViewHolder createHolder(View view) {
        return new ArticleViewHolder(view);
    }

    public class ArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView summary;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            title = itemView.findViewById(R.id.tv_title);
            summary = itemView.findViewById(R.id.tv_summary);
        }

        public void bindArticle(ArticleEntity.Article article) {
            // The image is decoded as RGB_565, which uses half the memory of ARGB_8888 but has no
            // alpha. Its corner radius of 12dp is converted to pixels for the screen density of
            // the context.
            Glide.with(context)
                    .load(article.getShareImage())
                    .format(DecodeFormat.PREFER_RGB_565)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPxWithContext(context, 12))))
                    .into(image);
            summary.setText(article.getSummary());
            title.setText(article.getTitle());
            // INVISIBLE rather than GONE keeps the row height fixed, so a blank title or summary
            // leaves an empty gap instead of collapsing the row. Both fields are set and checked
            // on every bind, so a recycled holder never keeps the previous article's visibility.
            title.setVisibility(StringUtils.isBlank(article.getTitle()) ? View.INVISIBLE : View.VISIBLE);
            summary.setVisibility(StringUtils.isBlank(article.getSummary()) ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
