/*
 * Shows two article lists, questions and academy articles. Each list is first cut to a short
 * preview and can be expanded to the full list with its view-all button. A mode field tracks the
 * layout: 0 shows both previews, 1 shows all questions and 2 shows all academy articles. Back
 * returns from 1 or 2 to 0 and otherwise closes the screen. When the launching intent's from extra
 * is HOMEPAGE, only the academy list is fetched, the screen opens straight into mode 2, and back
 * finishes at once. Each change of mode posts a delayed scroll, which either restores the earlier
 * position or starts at the top.
 */
package com.dravadex.pro.ui.setting.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import adapter.BaseRecyclerAdapter;
import app.analytics.BrazeEventLogger;
import app.article.ui.ArticleAdapter;
import app.article.ui.ArticleTitleAdapter;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;
import app.util.DisplayUtils;
import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: Most Asked Questions page, opened either from the homepage or from elsewhere.
 */

public class AskedQuestionsActivity extends BaseActivity {
    // List Display Element
    public RecyclerView recyclerViewMain;
    public RelativeLayout articlesContainer;
    public RecyclerView recyclerViewHome;
    public TextView viewAllFirstButton;
    public TextView titleView;
    public CommonTopBar topBar;
    public TextView viewAllSecondButton;
    public RelativeLayout moreContainer;
    public NestedScrollView scrollView;
    /**
     * The full fetched lists. In preview mode the adapters get trimmed copies; in full mode they
     * get these lists themselves. Both fields are replaced, not changed in place, when a fetch
     * succeeds.
     */
    public List<ArticleEntity.Article> articles = new ArrayList<>();
    public List<ArticleEntity.Article> homeArticles = new ArrayList<>();

    public ArticleTitleAdapter articleAdapter;
    public ArticleAdapter homeAdapter;
    /**
     * Set by the show-all methods and by the homepage path of loadHomeArticles, and set back to 0
     * by back.
     */
    public int mode = 0;

    public Drawable placeholderDrawable;
    public int imageWidth;
    public int imageHeight;
    public String fromPage = "";

    /**
     * A list longer than its preview count is cut to its first items, and its view-all button is
     * shown. With 7 questions, the preview shows 5 and the button is visible; with exactly 5, the
     * button is hidden.
     */
    public static int previewCountMain = 5;
    public static int previewCountHome = 3;
    /**
     * Scroll offset captured just before a full-list mode is entered, so going back to both
     * previews can return to it.
     */
    public int savedScrollY = 0;

    public Handler scrollRestoreHandler = new Handler();
    /**
     * In modes 1 and 2 this scrolls to the top of the full list; in mode 0 it restores
     * savedScrollY. It is posted with a 30 ms delay, which gives the changed lists time to lay out
     * before the scroll.
     */
    public Runnable restoreScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, mode ==2||mode == 1 ? 0 : savedScrollY);
        }
    };



    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // A homepage launch has no preview layout to return to, so back closes the screen.
        if(fromPage.equals("HOMEPAGE")){
            finish();
        }
      else{
           if(mode == 1){
               viewAllFirstButton.setVisibility(View.VISIBLE);
               titleView.setText(StringRes.asked_questions_overview);
               // Copies the sublist into a new ArrayList, so the adapter is not given a view
               // backed by articles.
               articleAdapter.setData(new ArrayList<>(articles.size() > previewCountMain ? articles.subList(0, previewCountMain) : articles));
               recyclerViewHome.setVisibility(View.VISIBLE);
               viewAllSecondButton.setVisibility(View.VISIBLE);
               moreContainer.setVisibility(View.VISIBLE);
               // This decides the button's final state after the VISIBLE just above: it stays
               // visible only when there are more than 3 academy articles.
               viewAllSecondButton.setVisibility(homeArticles.size() > previewCountHome ? View.VISIBLE : View.GONE);
               // mode is still 1 when this is posted, but it becomes 0 before the runnable runs,
               // so the runnable restores savedScrollY instead of scrolling to the top.
               scrollRestoreHandler.postDelayed(restoreScrollRunnable, 30);
               mode = 0;
           }else if(mode == 2){
               viewAllSecondButton.setVisibility(View.VISIBLE);
               titleView.setText(StringRes.asked_questions_overview);
               viewAllFirstButton.setVisibility(View.VISIBLE);
               recyclerViewMain.setVisibility(View.VISIBLE);
               homeAdapter.setData(new ArrayList<>(homeArticles.size() > previewCountHome ? homeArticles.subList(0, previewCountHome) : homeArticles));
               articlesContainer.setVisibility(View.VISIBLE);
               // As in mode 1, the list size decides the button's final visibility, and mode
               // becomes 0 before the posted scroll runs.
               viewAllFirstButton.setVisibility(articles.size() > previewCountMain ? View.VISIBLE : View.GONE);
               scrollRestoreHandler.postDelayed(restoreScrollRunnable, 30);
               mode = 0;

           }else finish();
       }

    }

    /**
     * Adds no from extra, so fromPage stays empty and both lists are loaded.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AskedQuestionsActivity.class);
        context.startActivity(intent);
    }

    // Loads both lists; the question list is skipped when opened from the homepage.
    private void loadInitialData() {
        // A homepage launch skips the questions fetch, so its loading dialog never appears.
        if (!fromPage.equals("HOMEPAGE")) {
            loadArticles();
        }
        loadHomeArticles();
    }

    //Binding Id and init
    private void bindViews() {
        recyclerViewMain = findViewById(ResourceIds.questions_list);
        recyclerViewHome = findViewById(ResourceIds.academy_list);
        viewAllFirstButton = findViewById(ResourceIds.questions_view_all);
        viewAllSecondButton = findViewById(ResourceIds.academy_view_all);
        topBar = findViewById(ResourceIds.common_top_bar);
        titleView = topBar.getTitleTextView();
        titleView.setText(StringRes.asked_questions_title);
        articlesContainer = findViewById(ResourceIds.questions_container);
        moreContainer = findViewById(ResourceIds.academy_container);
        scrollView = findViewById(ResourceIds.questions_scroll);

        // The adapter starts on the initially empty list; loadArticles later replaces the field
        // and passes the new rows to the adapter through setData.
        articleAdapter = new ArticleTitleAdapter(this, articles);
        recyclerViewMain.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        recyclerViewMain.setAdapter(articleAdapter);
        articleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {
             // Ignores clicks past the end of the list. A position indexes the full list, and this
             // also fits the preview, because the preview is the list's first items.
             if(articles.size() < position+1) return;
                ArticleEntity.Article article = articles.get(position);
                WebViewActivity.startShare( AskedQuestionsActivity.this, article.getTitle(), DomainConfig.getArticleLinkUrl(article),true);


            }
        });

        homeAdapter = new ArticleAdapter(this, homeArticles,false);
        recyclerViewHome.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        recyclerViewHome.setAdapter(homeAdapter);
        homeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {
                if(homeArticles.size() < position+1) return;
                ArticleEntity.Article article = homeArticles.get(position);
                WebViewActivity.startShare( AskedQuestionsActivity.this, article.getTitle(), DomainConfig.getArticleLinkUrl(article),true);

            }
        });

        viewAllFirstButton.setOnClickListener((v) -> {
            showAllArticles(v);
        });

        viewAllSecondButton.setOnClickListener((v) -> {
            showAllHomeArticles(v);
        });

        topBar.getLeftImageView().setOnClickListener((v) -> {
            onBackClick(v);
        });
        float dpX = 30.0F;
        // Width is the screen width minus 30 dp, and height keeps a 362:200 ratio. On a 1080 px
        // screen at 3x density, the width is 1080 − 90 = 990 px and the height is (990·200)/362.0
        // ≈ 546.96, truncated to 546.
        this.imageWidth = DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dpToPxIn(dpX, this);
        this.imageHeight = (int) ((imageWidth * 200) / 362.0);
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.article_placeholder);
        // The placeholder is scaled once to the card size; the final false turns off filtering
        // while scaling.
        Bitmap scaledPlaceholder = Bitmap.createScaledBitmap(placeholderBitmap, imageWidth, imageHeight, false);
        placeholderDrawable = new BitmapDrawable(getResources(), scaledPlaceholder);

        BitmapDrawable placeholder = (BitmapDrawable) placeholderDrawable;
        if (homeAdapter != null) {
            // Only the academy adapter gets a placeholder and an image size; the question adapter
            // gets neither.
            homeAdapter.setPlaceholder(placeholder);
            homeAdapter.setImageSize(imageHeight, imageWidth);
        }

    }



    private void showAllArticles(View view) {
        // mode is set to 1 before the scroll is posted, so the runnable scrolls to the top of the
        // full question list.
        mode = 1;
        viewAllFirstButton.setVisibility(View.GONE);
        titleView.setText(StringRes.asked_questions_all);
        // Passes the full list itself rather than a copy.
        articleAdapter.setData(articles);
        recyclerViewHome.setVisibility(View.GONE);
        viewAllSecondButton.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);
        // Captured before the posted scroll moves the view; back restores this value.
        savedScrollY = scrollView.getScrollY();
        scrollRestoreHandler.postDelayed(restoreScrollRunnable, 30);
    }

    private void showAllHomeArticles(View view) {
        // Same steps as showAllArticles, with the roles of the two lists swapped.
        mode = 2;
        viewAllSecondButton.setVisibility(View.GONE);
        titleView.setText(StringRes.academy_articles);
        viewAllFirstButton.setVisibility(View.GONE);
        recyclerViewMain.setVisibility(View.GONE);
        homeAdapter.setData(homeArticles);
        articlesContainer.setVisibility(View.GONE);
        savedScrollY = scrollView.getScrollY();
        scrollRestoreHandler.postDelayed(restoreScrollRunnable, 30);
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_asked_questions);
        // The from extra has to be read before loadInitialData, which branches on fromPage.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("from")) {
                fromPage = intent.getStringExtra("from");
            }
        }
        // Views and adapters must exist before loading starts, because the fetch callbacks write
        // into them.
        bindViews();
        loadInitialData();
    }

    public final void loadHomeArticles() {
        // Requests shareImage as well as the fields used by the question fetch.
        String[] fields = {"locale", "slug", "title", "summary", "shareImage"};
        UserSettingManager.getInstance().fetchArticle(fields, "65211fa027573664c4e0f672",
                new RequestCallback<ArticleEntity>() {
                    @Override
                    public void onSuccess(ArticleEntity entity) {
                        BrazeEventLogger.getInstance().logEvent("academy_article_viewed", new HashMap<>());
                        // Replaces the field with the response rows. The adapter then gets a
                        // trimmed copy, or the full list on a homepage launch.
                        homeArticles = entity. getRows();
                        viewAllSecondButton.setVisibility(homeArticles.size() > previewCountHome ? View.VISIBLE : View.GONE);
                        moreContainer.setVisibility(View.VISIBLE);
                        homeAdapter.setData(new ArrayList<>(homeArticles.size() > previewCountHome ? homeArticles.subList(0, previewCountHome) : homeArticles));
                        // A homepage launch goes straight into mode 2 without saving a scroll
                        // offset or posting a scroll.
                        if (fromPage.equals("HOMEPAGE")) {
                            mode = 2;
                            viewAllSecondButton.setVisibility(View.GONE);
                            titleView.setText(StringRes.academy_articles);
                            viewAllFirstButton.setVisibility(View.GONE);
                            recyclerViewMain.setVisibility(View.GONE);
                            homeAdapter.setData(homeArticles);
                            articlesContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(DravadexException e) {
                        // Only this fetch reports its error to the user; the question fetch only
                        // closes its dialog.
                        DravadexSnackbar.showError(e.errorMsg);
                    }
                });
    }

    public final void loadArticles() {
        // The dialog is dismissed in both the success and the error callback.
        showLoadingDialog();
        String[] fields = {"locale", "slug", "title", "summary"};
        UserSettingManager.getInstance().fetchArticle(fields, "65211f8d27573664c4e0f669",
                new RequestCallback<ArticleEntity>() {
                    @Override
                    public void onSuccess(ArticleEntity entity) {
                        dismissLoadingDialog();
                        articles = entity.getRows();
                        // If the fetch fails, none of this runs and the question adapter keeps its
                        // empty list.
                        viewAllFirstButton.setVisibility(articles.size() > previewCountMain ? View.VISIBLE : View.GONE);
                        articlesContainer.setVisibility(View.VISIBLE);
                        articleAdapter.setData(new ArrayList<>(articles.size() > previewCountMain ? articles.subList(0, previewCountMain) : articles));
                    }

                    @Override
                    public void onError(DravadexException e) {
                        dismissLoadingDialog();
                    }
                });
    }
}
