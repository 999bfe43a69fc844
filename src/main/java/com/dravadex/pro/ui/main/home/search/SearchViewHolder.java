/*
 * Row holders for a search results list, one subclass per kind of row: section header, search
 * history tags, action button, market product, creator and article. The base class's bind stores
 * the slot in item, styles the row background from the slot's extra position code, and shows or
 * hides the divider. Each subclass calls super.bind first and then fills its own views from the
 * slot's payload. Click handlers read the shared item field when tapped, and report the chosen
 * value through listener with an index of 0 for a product, 1 for a creator and 2 for an article.
 */
package com.dravadex.pro.ui.main.home.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.bean.social.CreatorData;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.textview.BoldTextView;

import resources.Colors;
import resources.Drawables;
import resources.Strings;
import resources.ViewIds;

import app.callback.IndexedCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.navigation.UrlRouter;
import app.ui.CoinIconLoader;
import app.ui.ImageLoader;
import app.util.DateUtils;
import app.util.DisplayUtils;

import alert.UserManagerProvider;
import model.StringResMapper;
import model.ValueSlot;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.MessageFormat;
import java.util.List;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the itemType passed at construction; ProductViewHolder reads it to set isSpot, while
     * bind picks its branch from the slot's tag instead.
     */
    public int viewType = 0;
    /**
     * Either view can be null when the inflated layout lacks that id, so bind checks each one
     * before using it.
     */
    public final View backgroundView;
    public final View dividerView;
    public Context context;

    /**
     * Slot from the latest bind. The subclasses' click handlers read its payload at tap time, so
     * it stays null until the first bind.
     */
    public ValueSlot item;
    /**
     * Optional; it is null-checked before each call and receives (value, index), for example
     * (symbol, 0) from a product row.
     */
    public IndexedCallback<String> listener;

    public SearchViewHolder(View view, int itemType) {
        super(view);
        this.context = view.getContext();
        this.viewType = itemType;
        this.backgroundView = view.findViewById(ViewIds.itemBackground);
        this.dividerView = view.findViewById(ViewIds.itemDivider);
    }

    // The background depends on where the item sits within its section
    public void bind(ValueSlot slot) {
        this.item = slot;
        View view = this.backgroundView;
        if (view != null) {
            // Position codes: 0 gets the top drawable, 1 a flat themed colour, 2 the bottom
            // drawable, and any other value, such as -1, the general item drawable.
            int position = slot.extra;
            if (position == 1) {
                // Passing the context's theme lets the colour resource resolve theme-dependent
                // values.
                view.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), Colors.searchItemBackground, this.context.getTheme()));
            } else if (position == 0) {
                view.setBackgroundResource(Drawables.bgSearchItemTop);
            } else if (position == 2) {
                view.setBackgroundResource(Drawables.bgSearchItemBottom);
            } else {
                view.setBackgroundResource(Drawables.bgSearchItem);
            }
        }
        // The last item (2) and the -1 case hide the divider because nothing follows them. The
        // divider is shown again for every other position, since holders are reused.
        if (this.dividerView != null && (slot.extra == 2 || slot.extra == -1)) {
            this.dividerView.setVisibility(View.GONE);
        } else if (this.dividerView != null) {
            this.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(IndexedCallback<String> onResult) {
        this.listener = onResult;
    }

    /**
     * Header row: the title depends only on the view type, so it is set once in the constructor,
     * and only the count changes per bind.
     */
    public static class HeaderViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {
        public TextView countView;
        public TextView titleView;

        public HeaderViewHolder(View view, int itemType) {
            super(view, itemType);

            this.titleView = view.findViewById(ViewIds.titleText);
            this.countView = view.findViewById(ViewIds.countText);
            // The view type doubles as the key that selects the section's title string.
            this.titleView.setText(StringResMapper.mapIndexToResId(itemType));
        }
        
        @Override
        public void bind(ValueSlot item) {
            super.bind(item);

            // MessageFormat applies locale number grouping, so a count of 1200 shows as "1,200"
            // followed by the results string in an English locale.
            this.countView.setText(
                    MessageFormat.format(
                            "{0} {1}",
                            item.count,
                            this.context.getResources().getString(Strings.results)
                    )
            );
        }
    }

    public static class TagViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {
        /**
         * Receives history clicks and clear requests; it may be null, so each use is guarded.
         */
        public SearchResultsAdapter.SearchHistoryListener callback;
        public LinearLayout tagsContainer;
        public RelativeLayout rootLayout;
        public ImageView moreButton;

        public TagViewHolder(View view, int index, SearchResultsAdapter.SearchHistoryListener callback) {
            super(view, index);

            rootLayout = view.findViewById(ViewIds.historyHeader);
            tagsContainer = view.findViewById(ViewIds.historyTags);
            moreButton = view.findViewById(ViewIds.clearHistoryButton);
            this.callback = callback;
        }

        @Override
        public void bind(final ValueSlot item) {
            super.bind(item);

            // The payload is cast unchecked to a list of strings; a null or empty list hides both
            // the header and the tag row and skips building tags.
            List<String> history = (List<String>) item.payload;
            if (history == null || history.isEmpty()) {
                this.rootLayout.setVisibility(View.GONE);
                this.tagsContainer.setVisibility(View.GONE);
                return;
            }

            this.rootLayout.setVisibility(View.VISIBLE);
            this.tagsContainer.setVisibility(View.VISIBLE);
            // Holders are reused, so old tags must be removed first; otherwise each bind would
            // append another copy of the history.
            this.tagsContainer.removeAllViews();

            moreButton.setOnClickListener(this::onMoreClicked);
            for (final String tag : history) {
                BoldTextView tagView = new BoldTextView(itemView.getContext());
                tagView.setText(tag);
                // Padding is given in raw pixels here, while the right margin below is converted
                // from dp.
                tagView.setPadding(20, 12, 20, 12);
                tagView.setTextColor(ContextCompat.getColor(itemView.getContext(), Colors.historyTagText));
                tagView.setBackground(ContextCompat.getDrawable(itemView.getContext(), Drawables.bgHistoryTag));
                tagView.setMaxLines(1);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.rightMargin = DisplayUtils.dpToPx(12.0F);
                // Each lambda captures its own tag string, so a tap reports the text of the tag
                // that was touched.
                tagView.setOnClickListener(view -> onTagClicked(tag, view));
                this.tagsContainer.addView(tagView, params);
            }
        }

        // Clears the search history and hides the section
        public final void onMoreClicked(View v) {
            // The view is hidden right away, without waiting for the adapter to rebind this row.
            if (callback != null) {
                callback.onHistoryClear();
            }

            this.rootLayout.setVisibility(View.GONE);
            this.tagsContainer.removeAllViews();
            this.tagsContainer.setVisibility(View.GONE);
        }

        /**
         * Only forwards the tag text; the view argument is not used.
         */
        public final void onTagClicked(final String tag, final View v) {
            if (callback != null) {
                callback.onHistoryClick(tag);
            }
        }
    }

    /**
     * Plain button row: it adds no bind logic, and taps on the action button go to the listener
     * given at construction.
     */
    public static class ButtonViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {

        public View.OnClickListener clickListener;

        public ButtonViewHolder(View view, int itemType, View.OnClickListener clickListener) {
            super(view, itemType);

            this.clickListener = clickListener;

            view.findViewById(ViewIds.actionButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The field is read at tap time, so reassigning clickListener later changes
                    // the target; it is called without a null check, so it must be set.
                    ButtonViewHolder.this.clickListener.onClick(view);
                }
            });
        }
    }

    public static class ProductViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {
        public ImageView iconView;
        public TextView symbolView;
        public TextView turnoverView;
        public TextView priceView;
        public TextView changeRateView;
        public ImageView riseIconView;
        public TextView changeSignView;
        /**
         * True when the holder was created with type 10, the same code that bind tests on the
         * slot's tag.
         */
        public boolean isSpot = false;

        public ProductViewHolder(View view, int type) {
            super(view, type);

            iconView = view.findViewById(ViewIds.productIcon);
            symbolView = view.findViewById(ViewIds.titleText);
            turnoverView = view.findViewById(ViewIds.turnoverText);
            priceView = view.findViewById(ViewIds.priceText);
            changeRateView = view.findViewById(ViewIds.changeRateText);
            riseIconView = view.findViewById(ViewIds.trendIcon);
            changeSignView = view.findViewById(ViewIds.changeSignText);
            isSpot = type == 10;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before the first bind are ignored because item is still null.
                    if (item != null) {
                        // This is the same payload object that bind casts to a spot or contract
                        // model; the chart opens for its symbol before the listener hears of it.
                        ProductItemModel product = (ProductItemModel)item.payload;
                        UrlRouter.openKChart(context, product.symbol);

                        if (listener != null) {
                            listener.onResult(product.symbol, 0);
                        }
                    }
                }
            });
        }

        @Override
        public void bind(ValueSlot item) {
            super.bind(item);

            boolean isRise = false;
            // Tag 10 selects the spot model; every other tag is treated as a contract item.
            if (item.tag == 10) {
                SpotListItemModel spotItem = (SpotListItemModel)item.payload;

                CoinIconLoader.getInstance().loadImage(spotItem.baseCurrency, iconView, context);
                symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(spotItem.symbol));
                priceView.setText(spotItem.priceStr);
                changeRateView.setText(MessageFormat.format("{0}%", spotItem.changeRateStr));
                // The sign comes from isRise, not from the rate string: isRise false with a rate
                // of "2.5" shows "-" and "2.5%".
                changeSignView.setText(spotItem.isRise ? "+" : "-");

                turnoverView.setText(String.format("%s %s", spotItem.turnoverStr, spotItem.quoteCurrency));
                isRise = spotItem.isRise;
            } else {
                ContractListItemModel swapItem = (ContractListItemModel)item.payload;

                CoinIconLoader.getInstance().loadImage(swapItem.baseCurrency, iconView, context);
                symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(swapItem.symbol));
                priceView.setText(swapItem.priceStr);
                changeRateView.setText(MessageFormat.format("{0}%", swapItem.changeRateStr));

                changeSignView.setText(swapItem.isRise ? "+" : "-");
                // Inverse perpetual contracts quote turnover in the base currency; all other
                // contracts use the quote currency.
                boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(swapItem.symbol);
                turnoverView.setText(String.format("%s %s", swapItem.turnoverStr,
                        isInverse ? swapItem.baseCurrency : swapItem.quoteCurrency));
                isRise = swapItem.isRise;
            }

            // Both branches set isRise, so colour and icon are applied once here for either model.
            int trendColor = isRise ? Colors.riseColor : Colors.fallColor;
            changeRateView.setTextColor(ContextCompat.getColor(context, trendColor));
            changeSignView.setTextColor(ContextCompat.getColor(context, trendColor));
            riseIconView.setImageResource(isRise ? Drawables.icTrendRise : Drawables.icTrendFall);
        }
    }

    public static class CreatorViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView followersView;

        public CreatorViewHolder(View v, int itemType) {
            super(v, itemType);

            avatarView = v.findViewById(ViewIds.creatorAvatar);
            nameView = v.findViewById(ViewIds.titleText);
            followersView = v.findViewById(ViewIds.followersText);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to login instead of the profile, and the listener
                    // is not called.
                    if (UserManagerProvider.getInstance().isLoggedIn()) {
                        final CreatorData creatorData = (CreatorData)item.payload;
                        if (creatorData != null) {
                            SocialProfileActivity.start(context, creatorData.nickName, true);

                            if (listener != null) {
                                listener.onResult(creatorData.nickName, 1);
                            }
                        }
                    } else {
                        LoginActivity.startLoginClearTop(context, 0);
                    }
                }
            });
        }

        @Override
        public void bind(ValueSlot item) {
            super.bind(item);

            // Unlike the click handler, bind uses the payload without a null check, so creator
            // slots must carry data.
            final CreatorData creatorData = (CreatorData) item.payload;
            ImageLoader.loadCroppedImage(context ,DomainConfig.resolveImageUrl(creatorData.photoUri), avatarView);
            nameView.setText(creatorData.nickName);
            // A negative follower count shows the hidden-followers string; otherwise MessageFormat
            // formats the number with locale grouping, e.g. 15000 as "15,000".
            followersView.setText(MessageFormat.format("{0}", creatorData.followers < 0 ? context.getString(Strings.followersHidden) : creatorData.followers));
        }
    }

    public static class ArticleViewHolder extends com.dravadex.pro.ui.main.home.search.SearchViewHolder {
        public ImageView coverView;
        public TextView categoryView;
        public TextView dateView;
        public TextView titleView;
        public LinearLayout container;

        public ArticleViewHolder(View view, int type) {
            super(view, type);

            coverView = view.findViewById(ViewIds.articleCover);
            categoryView = view.findViewById(ViewIds.articleCategory);
            dateView = view.findViewById(ViewIds.articleDate);
            titleView = view.findViewById(ViewIds.articleTitle);
            container = view.findViewById(ViewIds.articleContainer);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The article's URL is built from the payload; the listener gets an empty
                    // value with index 2 because there is no symbol or name to report.
                    final ArticleEntity.Article article = (ArticleEntity.Article) item.payload;
                    WebViewActivity.startShare(context, article.getTitle(), DomainConfig.getArticleUrl(article), true);

                    if (listener != null) {
                        listener.onResult("", 2);
                    }
                }
            });
        }

        @Override
        public void bind(ValueSlot item) {
            super.bind(item);

            final ArticleEntity.Article article = (ArticleEntity.Article)item.payload;
            Glide.with(context)
                    .load(article.getCoverImage())
                    .transform(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPxIn(8.0F, context)))
                    .error(Drawables.articleCoverPlaceholder)
                    .into(coverView);

            ArticleEntity.Category category = article.category;
            // A null category writes an empty string, so a reused holder does not keep the
            // previous article's category.
            categoryView.setText(category == null ? "" : category.title);
            // Pattern: abbreviated month name, two-digit day and four-digit year, e.g. "Jan 07,
            // …".
            dateView.setText(DateUtils.formatDate(article.getPublishedAt(), "MMM dd, yyyy"));
            titleView.setText(article.getTitle());
        }
    }
}
