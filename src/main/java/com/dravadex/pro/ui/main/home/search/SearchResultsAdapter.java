/*
 * Turns search results into one flat list of ValueSlot rows for a RecyclerView. The list holds the
 * history row, then, for spots, features, creators (unless hidden) and articles, a header, up to
 * three preview rows and an optional "View All" button. The slot tag doubles as the view type: -1
 * for history, below 10 for headers, 10 to 13 for result rows and 20 and up for buttons;
 * onCreateViewHolder picks a holder by these ranges. setSearchResults shows local results at once
 * with empty creator and article sections, whereas setCreators and setArticles only store data
 * until rebuild regenerates the list.
 */
package com.dravadex.pro.ui.main.home.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.bean.social.CreatorData;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;

import app.callback.IndexedCallback;
import resources.LayoutIds;

import model.ValueSlot;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter
        extends RecyclerView.Adapter<SearchViewHolder> {

    public SearchHistoryListener historyListener;
    public IndexedCallback<String> itemListener;
    public List<CreatorData> creators = new ArrayList<>();
    public List<ArticleEntity.Article> articles = new ArrayList<>();
    /**
     * Flat row list read by getItemCount, getItemViewType and onBindViewHolder. Every build method
     * appends to it, so callers clear it first.
     */
    public List<ValueSlot> items = new ArrayList<>();
    public List<ContractListItemModel> features = new ArrayList<>();
    /**
     * Article total reported by the search response, which can exceed articles.size(). It drives
     * the article header and its View All button.
     */
    public int articleTotal = 0;
    /**
     * Query of the last article result, passed to the blog search that the article View All button
     * opens.
     */
    public String keyword = "";
    /**
     * Rows shown per section while the section is collapsed.
     */
    public final int previewLimit = 3;
    public boolean spotsExpanded;
    public boolean featuresExpanded;
    public boolean creatorsExpanded;
    public boolean articlesExpanded;
    /**
     * Same list object as the activity's history, so its in-place edits show on the next bind.
     */
    public List<String> historyItems;
    public List<SpotListItemModel> spots = new ArrayList<>();
    public Context context;
    public boolean hideCreators;

    public SearchResultsAdapter(
            Context context,
            boolean hideCreators,
            IndexedCallback<String> itemListener,
            SearchHistoryListener historyListener) {
        this.context = context;
        this.hideCreators = hideCreators;
        this.itemListener = itemListener;
        this.historyListener = historyListener;
    }

    /**
     * The header carries articleTotal rather than the list size. Rows stop at previewLimit unless
     * expanded, and View All appears when the total exceeds 3; for example, 2 rows returned with a
     * total of 8 still get the button.
     */
    public final void buildArticleItems() {
        int size = articles.size();
        items.add(new ValueSlot(
                3,
                "Spots",
                articleTotal));
        for (int i = 0; i < size; i++) {
            if (!articlesExpanded && i >= previewLimit) {
                break;
            }
            int position = computeItemPosition(i, size, articlesExpanded);
            items.add(new ValueSlot(
                    13,
                    articles.get(i),
                    position));
        }
        if (!articlesExpanded && articleTotal > previewLimit) {
            items.add(new ValueSlot(23,
                    "View All", 0));
        }
    }

    /**
     * The header carries the loaded creator count. View All appears when more than three creators
     * are loaded, and expanding then shows all of them.
     */
    public final void buildCreatorItems() {
        int size = creators.size();
        items.add(new ValueSlot(
                2,
                "",
                size));
        for (int i = 0; i < size; i++) {
            if (!creatorsExpanded && i >= previewLimit) {
                break;
            }
            int position = computeItemPosition(i, size, creatorsExpanded);
            items.add(new ValueSlot(
                    12,
                    creators.get(i),
                    position));
        }
        if (!creatorsExpanded && size > previewLimit) {
            items.add(new ValueSlot(22,
                    "View All", 0));
        }
    }

    // Position of an item inside its section: -1 single, 0 first, 1 middle, 2 last.
    public final int computeItemPosition(
            int index,
            int total,
            boolean expanded) {
        // Examples with previewLimit 3: a total of 1 gives -1. A collapsed total of 5 gives 0, 1,
        // 1 for the three shown rows, since the section continues. An expanded total of 5 gives 0,
        // 1, 1, 1, 2, and a total of 3 gives 0, 1, 2.
        if (total <= 1) {
            return -1;
        }
        if (index == 0) {
            return 0;
        }
        if (expanded || total <= previewLimit) {
            if (index < total - 1) {
                return 1;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Adds a single row holding the whole history list as its payload; tag -1 selects the tag
     * holder.
     */
    public final void buildHistoryItems() {
        items.add(new ValueSlot(
                -1,
                historyItems,
                0));
    }

    /**
     * Spot and feature headers are always added with their counts, even for an empty section; only
     * the rows and button are skipped then.
     */
    public final void buildSpotAndFeatureItems() {
        int spotCount = spots.size();
        items.add(new ValueSlot(
                0,
                "Spots",
                spotCount));
        if (!spots.isEmpty()) {
            for (int i = 0; i < spotCount; i++) {
                if (!spotsExpanded && i >= previewLimit) {
                    break;
                }
                int position =
                        computeItemPosition(i, spotCount, spotsExpanded);
                items.add(new ValueSlot(
                        10,
                        spots.get(i),
                        position));
            }
            if (!spotsExpanded && spotCount > previewLimit) {
                items.add(new ValueSlot(20,
                        "View All", 0));
            }
        }

        int featureCount = features.size();
        items.add(new ValueSlot(
                1,
                "Features",
                featureCount));
        if (!features.isEmpty()) {
            for (int i = 0; i < featureCount; i++) {
                if (!featuresExpanded && i >= previewLimit) {
                    break;
                }
                int position = computeItemPosition(
                        i,
                        featureCount,
                        featuresExpanded);
                items.add(new ValueSlot(
                        11,
                        features.get(i),
                        position));
            }
            if (!featuresExpanded && featureCount > previewLimit) {
                items.add(new ValueSlot(21,
                        "View All", 0));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The slot tag is the view type, so onCreateViewHolder receives tags such as 10 or 21
     * directly.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).tag;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked in this order: -1, then every tag below 10 as a header, then 20 and up as
        // buttons, then 12 and 13. Any other tag, such as 10 or 11, gets the product holder.
        if (viewType == -1) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.search_tag_item, parent, false);
            return new SearchViewHolder.TagViewHolder(view,
                    viewType,
                    historyListener);
        }
        if (viewType < 10) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.search_header_item, parent, false);
            return new SearchViewHolder.HeaderViewHolder(view, viewType);
        }
        if (viewType >= 20) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.search_button_item, parent, false);
            return new SearchViewHolder.ButtonViewHolder(view,
                    viewType,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Buttons 20 to 22 expand their section so that rebuild shows all of
                            // its rows. Button 23 instead opens the blog search with the last
                            // article keyword, and rebuild still runs.
                            if (viewType == 20) {
                                spotsExpanded = true;
                            } else if (viewType == 21) {
                                featuresExpanded = true;
                            } else if (viewType == 22) {
                                creatorsExpanded = true;
                            } else if (viewType == 23) {
                                BlogSearchActivity.start(context, keyword);
                            }
                            rebuild();
                        }
                    });
        }
        if (viewType == 12) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.search_creator_item, parent, false);
            SearchViewHolder holder = new SearchViewHolder.CreatorViewHolder(view, viewType);
            holder.setListener(itemListener);
            return holder;
        }
        if (viewType == 13) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.search_article_item, parent, false);
            SearchViewHolder holder = new SearchViewHolder.ArticleViewHolder(view, viewType);
            holder.setListener(itemListener);
            return holder;
        }
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.search_product_item, parent, false);
        SearchViewHolder holder = new SearchViewHolder.ProductViewHolder(view, viewType);
        holder.setListener(itemListener);
        return holder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void rebuild() {
        items.clear();
        buildHistoryItems();
        buildSpotAndFeatureItems();
        if (!hideCreators) {
            buildCreatorItems();
        }
        buildArticleItems();
        notifyDataSetChanged();
    }

    /**
     * Copies the rows, so a null result throws from the ArrayList constructor. Nothing is redrawn
     * until rebuild runs.
     */
    public void setArticles(
            List<ArticleEntity.Article> result,
            int total,
            String keyword) {
        articles = new ArrayList<>(result);
        this.articleTotal = total;
        this.keyword = keyword;
    }

    /**
     * Stores a copy only; the creator rows appear on the next rebuild.
     */
    public void setCreators(List<CreatorData> result) {
        this.creators = new ArrayList<>(result);
    }

    /**
     * Starts the view for a new query. It copies the local results, collapses every section and
     * zeroes articleTotal before building, so the placeholder article header shows 0 and
     * resetToEmpty clears the previous creators and articles.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSearchResults(
            List<SpotListItemModel> spotsResult,
            List<ContractListItemModel> featuresResult) {
        this.spots = new ArrayList<>(spotsResult);
        this.features = new ArrayList<>(featuresResult);
        items.clear();
        articlesExpanded = false;
        creatorsExpanded = false;
        featuresExpanded = false;
        spotsExpanded = false;
        articleTotal = 0;
        buildHistoryItems();
        buildSpotAndFeatureItems();
        resetToEmpty();
        notifyDataSetChanged();
    }

    /**
     * If the first row is already the history slot, it is replaced and only row 0 is refreshed.
     * Otherwise a history slot is appended and the whole list is redrawn. On an empty list, as on
     * the activity's first call, the new slot becomes row 0.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setHistory(List<String> history) {
        historyItems = history;
        if (items.isEmpty() || items.get(0).tag != -1) {
            buildHistoryItems();
            notifyDataSetChanged();
        } else {
            items.set(0, new ValueSlot(
                    -1,
                    historyItems,
                    0));
            notifyItemChanged(0);
        }
    }

    /**
     * Adds empty creator (unless hidden) and article headers and clears both lists, so a rebuild
     * before the loads finish shows nothing left from the previous query.
     */
    public final void resetToEmpty() {
        if (!hideCreators) {
            items.add(new ValueSlot(
                    2,
                    "",
                    0));
        }
        // Uses articleTotal, which setSearchResults has just set to 0.
        items.add(new ValueSlot(
                3,
                "Spots",
                articleTotal));
        creators.clear();
        articles.clear();
    }

    /**
     * Implemented by the activity: a history click fills the search box with that entry, and clear
     * empties both the history and its stored prefs.
     */
    public interface SearchHistoryListener {
        void onHistoryClick(String item);
        void onHistoryClear();
    }
}
