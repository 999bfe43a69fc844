/*
 * Stacks three category lists of articles (featured, crypto and latest posts). Each list is
 * fetched separately and can expand into a view that shows only that category. A refresh, at start
 * or by pull-to-refresh, sends all three fetches together, and the responses fill the lists in
 * whatever order they arrive. onResult, the StringCallback this screen passes to each list, hides
 * the other two lists and the tab bar and scrolls to the top. Back from that view restores all
 * three lists, the tabs and the earlier scroll offset; back from the full view closes the screen.
 */
package com.dravadex.pro.ui.setting.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.app.DravadexActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import androidx.annotation.NonNull;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.article.ui.ArticleAdapter;
import app.callback.RequestCallback;
import app.profile.filter.StringCallback;
import app.resources.ColorRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Article Page.
 */
public class BlogActivity extends BaseActivity implements StringCallback {
    /**
     * Built in code in bindViews rather than found in the layout. Each has a name that onResult
     * and loadCategory match on.
     */
    public FeaturedListView  featuredList,latestList,cryptoList;

    public NestedScrollView scrollView;
    public LinearLayout listContainer;
    public SmartRefreshLayout refreshLayout;
    public RelativeLayout tabBar;
    public TextView latestTab,featuredTab,cryptoTab;
    public TextView titleText ;
    /**
     * Category keys sent with the search request; refreshContent pairs each key with a list name.
     */
    public String featuredCategory = "65253d9ff90955b877ab150a";
    public String   cryptoCategory= "6524234b0c95ee55a284e8cf";
    public String   latestCategory = "652423600c95ee55a284e8d2";
    public String fromPage;
    /**
     * True while one category is shown alone. Back and refreshContent both branch on it, and
     * categoryName records which category is open.
     */
    public boolean inCategoryMode = false;
    public String categoryName = "";
    public CommonTopBar topBar;
    public List<ArticleEntity.Article> featuredArticles;
    public List<ArticleEntity.Article> latestArticles;
    public List<ArticleEntity.Article> cryptoArticles;
    public int pendingOffset = 0;
    /**
     * Saved when a category is opened and restored by the posted runnable on back.
     */
    public int savedScrollY = 0;
    public int contentWidth;
    public int imageHeight;
    public View headerView;
    public Context context;

    public Handler scrollRestoreHandler = new Handler();
    /**
     * Posted with a 30 ms delay after the hidden lists are shown again, which gives them time to
     * lay out before the scroll.
     */
    public Runnable restoreScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, savedScrollY);
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, BlogActivity.class);
        context.startActivity(intent);
    }

    /**
     * onCreate reads the page name into fromPage.
     */
    public static void launchWithPage(Context context,String page){
        Intent intent = new Intent(context, BlogActivity.class);
        intent.putExtra("fromPage",page);
        context.startActivity(intent);
    }

    @Override
    public void configureWindow(DravadexActivity.WindowOptions windowOptions) {
        super.configureWindow(windowOptions);
        Resources resources = getResources();
        // The window background and the status bar use the same color.
        windowOptions.setBackgroundColor(resources.getColor(ColorRes.blog_background))
                .setStatusBarColor(resources.getColor(ColorRes.blog_background));
    }

    private void refreshContent(boolean fromEvent) {

        if(!fromEvent){
            // Only the first load from onCreate shows the loading dialog; pull-to-refresh passes
            // true and skips it.
            showLoadingDialog();
        }
        // The names passed here must match the ones loadCategory's callback checks and the ones
        // each list was built with.
        this.loadCategory(featuredCategory,"FEATURED");
        this.loadCategory(cryptoCategory,"CRYPTO");
        this.loadCategory(latestCategory,"LATEST_POSTS");
        // Reapplies the single-category layout so a refresh does not bring back the hidden
        // sections. onResult scrolls to the top; the offset saved for back is kept.
        if(inCategoryMode){
            int keptScrollY = savedScrollY;
            onResult(categoryName);
            savedScrollY = keptScrollY;
        }else{
            // Outside category mode, all three lists are made visible again.
            featuredList.setVisibility(View.VISIBLE);
            latestList.setVisibility(View.VISIBLE);
            cryptoList.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
          headerView = findViewById(ResourceIds.blog_header);
          topBar = findViewById(ResourceIds.common_top_bar);

         // Each list gets this screen as its callback and a name that onResult matches.
         featuredList = new FeaturedListView(context,this,3,"FEATURED");
         featuredList.onItemClicked(headerView);

        latestList = new FeaturedListView(context,this,3,"LATEST_POSTS");
        latestList.onItemClicked(headerView);

        cryptoList = new FeaturedListView(context,this,3,"CRYPTO");
        cryptoList.onItemClicked(headerView);
        listContainer = findViewById(ResourceIds.blog_list_container);

        // The order of these calls, featured, crypto, latest, sets the order of the lists in the
        // container.
        listContainer.addView(featuredList);
        listContainer.addView(cryptoList);
        listContainer.addView(latestList);

        scrollView = findViewById(ResourceIds.blog_scroll);
        refreshLayout = findViewById(ResourceIds.blog_refresh);
        tabBar = findViewById(ResourceIds.blog_tabs);
        latestTab  = findViewById(ResourceIds.blog_latest_tab);
        featuredTab  = findViewById(ResourceIds.blog_featured_tab);
        cryptoTab = findViewById(ResourceIds.blog_crypto_tab);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshContent(true);
            }
        });
        latestTab.setOnClickListener((v)->{
            scrollToLatest(v);
        });

        featuredTab.setOnClickListener((v)->{
            scrollToFeatured(v);
        });
        cryptoTab.setOnClickListener((v)->{
            scrollToCrypto(v);
        });
        topBar.getLeftImageView().setOnClickListener((v)->{
            onBackClick(v);
        });

        titleText = topBar.getTitleTextView();
        float dp24= 24.0F;
        // Card width is the screen width minus 24 dp, and image height keeps a 369:200 ratio. At
        // 1080 px and 3x density, the width is 1080 − 72 = 1008 px and the height is
        // (1008·200)/369.0 ≈ 546.3, truncated to 546.
        this.contentWidth =  DisplayUtils.getScreenWidthPixels(this)- DisplayUtils.dpToPxIn(dp24, this);
        this.imageHeight = (int) ((contentWidth * 200) / 369.0);
        if (featuredList != null) {
            ArrayList<ArticleEntity.Article> emptyFeaturedList = new ArrayList<>();
            // Only the featured adapter is built with true. All three start empty and get rows
            // through setData when their fetch returns.
            ArticleAdapter featuredAdapter = new ArticleAdapter(this, emptyFeaturedList, true);
            featuredAdapter.setImageSize(imageHeight, contentWidth);
            featuredList.setAdapter(featuredAdapter);
        }

        if (latestList != null) {
            ArrayList<ArticleEntity.Article> emptyLatestList = new ArrayList<>();
            ArticleAdapter latestAdapter = new ArticleAdapter(this, emptyLatestList, false);
            latestAdapter.setImageSize(imageHeight, contentWidth);
            latestList.setAdapter(latestAdapter);
        }

        if (cryptoList != null) {
            ArrayList<ArticleEntity.Article> emptyCryptoList = new ArrayList<>();
            ArticleAdapter cryptoAdapter = new ArticleAdapter(this, emptyCryptoList, false);
            cryptoAdapter.setImageSize(imageHeight, contentWidth);
            cryptoList.setAdapter(cryptoAdapter);
        }


    }

    private void scrollToLatest(View view) {
        // Scrolls to the list's top offset within its parent container.
        scrollView.scrollTo(0,latestList.getTop());
    }

    private void scrollToFeatured(View view) {
        scrollView.scrollTo(0,featuredList.getTop());
    }

    private void scrollToCrypto(View view) {
        scrollView.scrollTo(0,cryptoList.getTop());
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onResult(String name) {
        // Show only the chosen category.
        savedScrollY = scrollView.getScrollY();
        // The offset was saved on the line above so back can return to it; refreshContent restores
        // that value after calling this method.
        inCategoryMode = true;
        categoryName = name;
        // A name that matches none of the three leaves the lists unchanged, but it still hides the
        // tabs and sets category mode.
        if(name.equals("FEATURED")){
            featuredList.showSearch();
            featuredList.setVisibility(View.VISIBLE);
            latestList.setVisibility(View.GONE);
            cryptoList.setVisibility(View.GONE);
            titleText.setText("Featured");
        }else if(name.equals("CRYPTO")){
            cryptoList.showSearch();
            featuredList.setVisibility(View.GONE);
            latestList.setVisibility(View.GONE);
            cryptoList.setVisibility(View.VISIBLE);
            titleText.setText("Crypto in a minute");
        }else  if(name.equals("LATEST_POSTS")){
            latestList.showSearch();
            featuredList.setVisibility(View.GONE);
            latestList.setVisibility(View.VISIBLE);
            cryptoList.setVisibility(View.GONE);
            titleText.setText("Latest Posts");
        }
        // Tabs are hidden while a single category is shown.
        tabBar.setVisibility(View.GONE);
        // The single-category view always opens at the top.
        scrollView.scrollTo(0,0);

    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Back from a single category returns to the full list.
        if(inCategoryMode){
            // Undoes onResult for all three lists, whichever one was opened.
            inCategoryMode = false;
            featuredList.hideSearch();
            latestList.hideSearch();
            cryptoList.hideSearch();
            tabBar.setVisibility(View.VISIBLE);
            featuredList.setVisibility(View.VISIBLE);
            latestList.setVisibility(View.VISIBLE);
            cryptoList.setVisibility(View.VISIBLE);
            titleText.setText(StringRes.blog_title);
            // Posted rather than run at once, so the lists shown again can lay out before the view
            // scrolls back to savedScrollY.
            scrollRestoreHandler.postDelayed(restoreScrollRunnable, 30);

        }else finish();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_blog);
        // context must be set before bindViews, which builds the lists with it.
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            // Null when the screen is started through launch, which adds no extra.
            fromPage = intent.getStringExtra("fromPage");
        }
        bindViews();

        refreshContent(false);
    }



    public final void loadCategory(String category, String from){
        String[] fields = {"locale", "slug", "title", "summary", "shareImage", "coverImage" };

        // Each call passes its own category key; from tells the shared callback which list the
        // rows belong to.
        UserSettingManager.getInstance().searchArticles(false,fields, category, 100, 1, "", new RequestCallback<ArticleEntity>() {
            @Override
            public void onSuccess(ArticleEntity data) {
                // Any successful response closes the pull-to-refresh header, so the header closes
                // on the first of the three to arrive.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.closeHeaderOrFooter();
                }
                // The three responses can arrive in any order. The featured response dismisses the
                // dialog; crypto and latest rows are shown as they arrive.
                if(from.equals("FEATURED")) {
                    featuredArticles = data.getRows();
                      dismissLoadingDialog();
                    if(featuredList != null){
                         featuredList.setData(featuredArticles);
                    }
                    // Applies crypto and latest rows again if they arrived before the featured
                    // response.
                    if(cryptoList !=null && cryptoArticles !=null)   cryptoList.setData(cryptoArticles);
                    if(latestList != null && latestArticles !=null)  latestList.setData(latestArticles);
                }
                if(from.equals("CRYPTO")) {
                    cryptoArticles = data.getRows();
                     // Crypto and latest rows are shown as soon as they arrive, whether or not the
                     // featured response succeeds.
                     if(cryptoList != null) cryptoList.setData(cryptoArticles);
                }

                if(from.equals("LATEST_POSTS")) {
                    latestArticles = data.getRows();
                    if(latestList!= null) latestList.setData(latestArticles);
                }
            }

            @Override
            public void onError(DravadexException e) {
                // if error  ,hide the loading dialog
                dismissLoadingDialog();
                if(refreshLayout.isRefreshing()){
                    refreshLayout.closeHeaderOrFooter();
                }

            }

        });
    }
}
