/*
 * Kept bean pairing a show-deposit flag with a list of UI settings, each with an app page, web
 * page, content and position.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class HomeDepositShow {
    public boolean isShowDeposit;
    public List<UiSetting> uiSettings;

    @Keep
    public class UiSetting {
        public String appPage;
        public String content;
        public String position;
        public String webPage;
    }
}
