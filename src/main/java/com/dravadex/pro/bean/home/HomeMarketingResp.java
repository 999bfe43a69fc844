/*
 * Kept bean grouping a list of marketing banners with a show-deposit flag; both are reached only
 * through the getters and setters.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class HomeMarketingResp {
    /**
     * No initializer, so this stays null until setBanners is called or the field is filled from
     * outside.
     */
    private List<HomeMarketingBannerResp> banners;
    private boolean showDeposit;

    public List<HomeMarketingBannerResp> getBanners() {
        return this.banners;
    }

    public boolean isShowDeposit() {
        return this.showDeposit;
    }

    public void setBanners(List<HomeMarketingBannerResp> banners) {
        this.banners = banners;
    }

    public void setShowDeposit(boolean showDeposit) {
        this.showDeposit = showDeposit;
    }
}
