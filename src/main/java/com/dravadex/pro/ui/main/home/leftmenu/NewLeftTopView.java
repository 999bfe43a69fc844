/*
 * Builds the top block of the side menu. It inflates its layout and asks the user manager whether
 * someone is logged in. A logged-in user sees their avatar, nickname and UID with profile, rename
 * and copy actions; anyone else sees sign-up and login links. For a logged-in user it also
 * resolves the VIP level: getVip applies a cached self-VIP record and fetches a fresh one, then
 * loadVipList builds a map from level number to list entry, from a cached level list or one
 * fetched from the public levels endpoint. updateVipView and updateVipLevelView set the level icon
 * and name from that map, and the fields selfVip, vipList and vipItemMap carry this state between
 * the steps.
 */
package com.dravadex.pro.ui.main.home.leftmenu;

import alert.UserManagerProvider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.vip.VipIcons;
import ui2.DravadexSnackbar;
import app.prefs.PrefsRegistry;
import res.R_string;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.ui.AmountFormatter;
import app.ui.ImageLoader;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.manager.VipManager;

import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.ChangeNameActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;

import java.util.HashMap;

/**
 * 侧边栏顶栏
 */
public class NewLeftTopView extends LinearLayout {

    public ImageView avatarView;
    public TextView nickNameView;
    public TextView uidView;
    public ImageView copyUidButton;

    public ImageView changeNameButton;

    public ImageView levelIcon;
    public ImageView vipLevelIcon;
    public TextView vipNameText;
    public TextView subtitleText;
    public TextView tipText;
    public LinearLayout loggedInLayout;
    public LinearLayout loggedOutLayout;
    public LinearLayout infoLayout;
    public LinearLayout vipLayout;
    public LinearLayout settingLayout;

    public TextView signUpText;
    public TextView loginText;
    public TextView statusText;
    /**
     * Read once in init and used by bindViews to choose which layouts to show; setIsLogin does not
     * write it.
     */
    public boolean isLogin = false;
    public UserStateInfo userInfo;
    public SelfVipModel selfVip;
    public VipListModel vipList;
    /**
     * Maps a VIP level number to its list entry; each loadVipList call replaces it with an empty
     * map, and updateVipView fills it.
     */
    public HashMap<Integer, VipListModel.VipItemModel> vipItemMap;
    /**
     * Preference key for the raw JSON of the public VIP level list, written by fetchVipLevels and
     * read by loadVipList.
     */
    public static String VIP_LEVEL_JSON_KEY = "KEY_VIP_LEVEL_JSON";
    public final int largeLimit = 1000;
    public final int smallLimit = 10;
    public Context context;
    
    public NewLeftTopView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        // Login state must be known before bindViews runs, because bindViews branches on it to
        // pick the visible layouts.
        isLogin = UserManagerProvider.getInstance().isLoggedIn();
        // Inflating with this view as root attaches the layout as its children, so the
        // findViewById calls in bindViews resolve against it.
        LayoutInflater.from(context).inflate(ResourceIdsB.layout_new_left_top, this);
        bindViews();
        
        if (isLogin) {
            // On a new view selfVip is still null, so getVip runs; the else branch redraws from a
            // record that is already loaded.
            if (selfVip == null) {
                getVip();
            } else {
                loadVipList(selfVip);
                updateVipLevelView();
            }
        }
    }

    public final void bindViews() {
        // 头像
        avatarView = findViewById(ResourceIds.iv_avatar);
        // 昵称
        nickNameView = findViewById(ResourceIds.tv_nickname);
        // UID
        uidView = findViewById(ResourceIds.tv_uid);
        // 复制按钮
        copyUidButton = findViewById(ResourceIds.iv_copy_uid);
        changeNameButton = findViewById(ResourceIds.iv_change_name);

        // 等级图标
        levelIcon = findViewById(ResourceIds.iv_level);
        // vip文字
        vipNameText = findViewById(ResourceIds.tv_vip_name);
        vipLevelIcon = findViewById(ResourceIds.iv_vip_level);
        // 顶部布局
        loggedInLayout = findViewById(ResourceIds.ll_user_info);
        // vip布局
        vipLayout = findViewById(ResourceIds.ll_vip);
        // 注册登录布局
        loggedOutLayout = findViewById(ResourceIds.ll_login_sign);

        signUpText = findViewById(ResourceIds.tv_sign_up);
        loginText = findViewById(ResourceIds.tv_login);

        // 副标题
        subtitleText = findViewById(ResourceIds.tv_subtitle);
        // 提示文字
        tipText = findViewById(ResourceIds.tv_tip);
        vipLayout.setOnClickListener(this::onVipClick);

        // 底部布局
        statusText = findViewById(ResourceIds.tv_status);
        settingLayout = findViewById(ResourceIds.ll_setting);
        infoLayout = findViewById(ResourceIds.ll_info);

        // The logged-in branch shows the user, VIP and info blocks and hides sign-up/login;
        // showLoggedOutMenu does the reverse.
        if (isLogin) {
            loggedInLayout.setVisibility(VISIBLE);
            vipLayout.setVisibility(VISIBLE);
            infoLayout.setVisibility(VISIBLE);
            loggedOutLayout.setVisibility(GONE);
            showLoggedInInfo();
        } else {
            showLoggedOutMenu();
        }
    }

    /**
     * 显示未登录状态的菜单
     */
    public final void showLoggedOutMenu() {
        loggedInLayout.setVisibility(GONE);
        vipLayout.setVisibility(GONE);
        loggedOutLayout.setVisibility(VISIBLE);
        infoLayout.setVisibility(GONE);

        // The sign-up and login listeners are attached only here, so they exist only once the
        // logged-out menu has been shown.
        signUpText.setOnClickListener(this::onSignUpClick);
        loginText.setOnClickListener(this::onLoginClick);
    }

    public final void onVipClick(View view) {
        VipActivity.startVipActivity(context);
    }

    /**
     * Only false has an effect: it switches to the logged-out menu. True leaves the current layout
     * as it is.
     */
    public void setIsLogin(boolean isLogin) {
        if (!isLogin) {
            showLoggedOutMenu();
        }
    }

    public void setStatusText(String statusStr) {
        statusText.setText(statusStr);
        // The settings row gets its click listener only when a status text is set, so it does not
        // respond before this call.
        settingLayout.setOnClickListener(this::onSettingClick);
    }

    /**
     * 显示已登录用户信息
     */
    public final void showLoggedInInfo() {
        // The user state must be non-null here because its fields are read directly; the stored
        // userInfo is also what onCopyUidClick copies.
        userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        // 加载头像
        ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
        // 设置昵称
        nickNameView.setText(userInfo.nickName);
        // 设置UID
        uidView.setText("UID: " + userInfo.userId);

        // 复制UID按钮点击事件
        copyUidButton.setOnClickListener(this::onCopyUidClick);
        // A tap anywhere on the user block opens the social profile and passes whether the user is
        // a creator.
        loggedInLayout.setOnClickListener(this::onProfileClick);
        changeNameButton.setOnClickListener(this::onChangeNameClick);
    }

    /**
     * Re-reads the user state and redraws the avatar and nickname only when an avatar is set and
     * the views are bound; the UID text is left as it was.
     */
    public void refreshUserInfo() {
        userInfo = UserManagerProvider.getInstance().getUserStateInfo();

        if (userInfo.avatar != null && nickNameView != null) {
            // 加载头像
            ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
            // 设置昵称
            nickNameView.setText(userInfo.nickName);
        }

    }

    public void getVip() {
        // A cached record is applied first so the level can show at once. The network fetch below
        // still runs and replaces it on success. An empty string means nothing is cached.
        String vipJson = PrefsRegistry.getDefaultPrefs().getString("VIP_data", "");
        if (!StringUtils.isBlank(vipJson)) {
            selfVip = JsonUtils.fromJson(vipJson, SelfVipModel.class);
            loadVipList(selfVip);
        }

        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {

            @Override
            public void onSuccess(SelfVipModel result) {
                // The icon is set straight from the fresh level, so it changes even before the
                // level list is available for the name.
                vipLevelIcon.setImageResource(VipIcons.getIconRes(result.vipLevel));

                selfVip = result;
                loadVipList(selfVip);
            }

            // Fetch errors are ignored, and whatever record was applied earlier stays on screen.
            @Override
            public void onError(DravadexException e) {

            }
        });

    }

    public final void loadVipList(SelfVipModel selfVip) {
        // While the level list is being fetched, this fresh map stays empty, so lookups return
        // null until the fetch succeeds and updateVipView fills it.
        vipItemMap = new HashMap<>();
        String vipListStr = PrefsRegistry.getDefaultPrefs().getString(VIP_LEVEL_JSON_KEY, "");

        // With no cached list, the fetch both caches the list and calls updateVipView when it
        // succeeds; otherwise the cached list is parsed and applied right away.
        if (StringUtils.isBlank(vipListStr)) {
            fetchVipLevels(selfVip);
        } else {
            vipList = JsonUtils.fromJson(vipListStr, VipListModel.class);
            updateVipView(selfVip);
        }
    }

    public final void updateVipView(SelfVipModel selfVip) {
        // Later rows with a duplicate level overwrite earlier ones. For example, rows for levels
        // 0, 1 and 2 give keys 0, 1 and 2, and a self level of 2 takes its name from row 2. If
        // vipList is null the map stays empty and no name is set.
        if (vipList != null) {
            for (VipListModel.VipItemModel vipItemModel : vipList.rows) {
                vipItemMap.put(vipItemModel.vipLevel, vipItemModel);
            }
        }

        if (vipItemMap.get(selfVip.vipLevel) != null) {
            vipNameText.setText(vipItemMap.get(selfVip.vipLevel).subName);
            vipLevelIcon.setImageResource(VipIcons.getIconRes(this.selfVip.vipLevel));
        }
        updateVipLevelView();
    }

    public final void updateVipLevelView() {
        // selfVip must be non-null here because its level is read directly; the icon is set even
        // when the level has no list entry.
        vipLevelIcon.setImageResource(VipIcons.getIconRes(selfVip.vipLevel));
        // 等级不在列表中时不显示名称
        VipListModel.VipItemModel vipItem = vipItemMap.get(selfVip.vipLevel);
        if (vipItem != null) {
            vipNameText.setText(vipItem.subName);
        }
    }

    public final void onProfileClick(View view) {
        SocialProfileActivity.startAsCreator(context, SocialManager.getInstance().isCreator());
    }

    public final void onChangeNameClick(View view) {
        ChangeNameActivity.start(context);
    }

    /**
     * 设置按钮
     */
    public final void onSettingClick(View view) {
        // Opens the settings screen at tab index 3.
        SettingActivity.launchAtTab(context, 3);
    }

    /**
     * 注册按钮
     */
    public final void onSignUpClick(View view) {
        // Opens sign-up with source value 0, then reports the click under the "menu" page.
        SignUpActivity.startFromSource(context, 0);
        PointReporter.getInstance().trackButtonClick("menu_signup","menu");

    }

    /**
     * 登录按钮
     */
    public final void onLoginClick(View view) {
        // Opens login with value 0 through the clear-top launcher, then reports the click.
        LoginActivity.startLoginClearTop(context, 0);
        PointReporter.getInstance().trackButtonClick("menu_login","menu");

    }

    /**
     * 复制UID
     */
    public final void onCopyUidClick(View view) {
        // Appending an empty string turns the numeric UID into text for the clipboard; a success
        // snackbar follows.
        AmountFormatter.copyText(context, userInfo.userId + "");
        DravadexSnackbar.showInfo(context.getString(R_string.copy_success));
    }

    public void fetchVipLevels(SelfVipModel finalSelfVip) {
        String url = DomainConfig.resolveApiUrl("service-user-manage/vip/public/levels");
        HttpRequests.get(url, new JsonResponseCallback<VipListModel>() {
            @Override
            public VipListModel parseData(String jsonData) {
                // parseData runs before onSuccess. It caches the raw JSON only when it is
                // non-empty, so a later loadVipList can skip the network, and it sets vipList,
                // which updateVipView reads.
                if (!jsonData.isEmpty()) {
                    PrefsRegistry.getDefaultPrefs().putString(VIP_LEVEL_JSON_KEY, jsonData);
                }
                vipList = JsonUtils.fromJson(jsonData, VipListModel.class);
                return vipList;
            }

            @Override
            public void onSuccess(VipListModel data, int total) {
                // Fills the map from vipList and uses the record that was passed when the fetch
                // began.
                updateVipView(finalSelfVip);
            }

            // On error nothing is cached, so the next loadVipList call fetches again.
            @Override
            public void onError(DravadexException exception) {


            }
        });
    }
}
