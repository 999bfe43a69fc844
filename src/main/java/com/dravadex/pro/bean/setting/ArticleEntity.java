package com.dravadex.pro.bean.setting;

import java.util.List;

/**
 * A page of articles from the content service (`/articles/find`): the rows asked for (only the
 * fields that the request names are filled) and the total count of matching articles.
 */
public class ArticleEntity {
    public List<Article> rows;
    public int total;

    public List<Article> getRows() {
        return rows;
    }

    /** One article; publishedAt is in epoch milliseconds. */
    public static class Article {
        public String locale;
        public String slug;
        public String title;
        public String summary;
        public String shareImage;
        public String coverImage;
        public Long publishedAt;
        public Category category;

        public String getLocale() {
            return locale;
        }

        public String getSlug() {
            return slug;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getShareImage() {
            return shareImage;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public Long getPublishedAt() {
            return publishedAt;
        }
    }

    /** The article's category, populated with its title only. */
    public static class Category {
        public String title;
    }
}
