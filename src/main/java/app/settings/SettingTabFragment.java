/*
 * Hosts the settings screen as five tabs in a TabPageView, built as Views and titled in matching
 * order: account, settings, privacy, identity verification and creator. After building them it
 * pushes the cached user state to the account tab, then fetches fresh user info and pushes the
 * state again on success. EventBus events are routed to whichever tab owns the affected data. The
 * fragment also acts as an image picker, asking for storage permission on older Android versions
 * before opening the system photo picker.
 */
package app.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.setting.account.SettingAccountFragment;
import com.dravadex.pro.ui.setting.creator.CreatorTabFragment;
import com.dravadex.pro.ui.setting.kyc.IdentityVerificationFragment;
import com.dravadex.pro.ui.setting.privacy.SettingPrivacyFragment;
import com.dravadex.pro.ui.setting.settings.SettingSettingFragment;
import com.dravadex.pro.view.base.CommonTopBar;
import com.dravadex.pro.view.container.TabPageView;

import ui.BaseFragment;

import alert.UserManagerProvider;

import app.callback.RequestCallback;

import app.util.DisplayUtils;

import bean.EnabledBean;
import bean.IntBean;
import bean.Placeholder;
import bean.ProfileUpdateEvent;
import bean.StringPair;
import bean.SwitchBean;
import bean.WhiteListBean;

import java.util.ArrayList;
import java.util.List;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import media.MediaPicker;

/**
 * 设置入口
 */
public class SettingTabFragment extends BaseFragment
        implements MediaPicker {

    /**
     * Argument keys read in initTabs: KEY_INDEX selects the starting tab and KEY_TO_500X, when
     * true, scrolls the account tab to its top.
     */
    public static String KEY_INDEX = "key_index";
    public static String KEY_TO_500X = "key_to500x";

    public CommonTopBar topBar;

    public TabPageView tabPageView;

    public BaseActivity hostActivity;

    /**
     * Set to the account tab in initTabs; receives user state both from the cached copy and after
     * each successful refresh.
     */
    public UserStateListener stateListener;

    public List<String> tabTitles = new ArrayList<>();

    public List<View> tabViews = new ArrayList<>();

    public SettingAccountFragment accountFragment;

    public SettingSettingFragment settingFragment;

    public SettingPrivacyFragment privacyFragment;

    public IdentityVerificationFragment identityFragment;

    public CreatorTabFragment creatorFragment;

    /**
     * Set by pickImage and called with the chosen Uri once the picker returns; it keeps only the
     * last caller, so a second pickImage before the result arrives redirects the result.
     */
    public RequestCallback uploadCallback;
    /**
     * Registered as a field initializer because the AndroidX result API requires registration
     * before the fragment is created; a cancelled pick gives a null Uri and only shows an error
     * toast.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> imagePicker = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result == null) {
                        ToastHelper.showError("No media selected");
                        return;
                    }
                    if(uploadCallback != null) {
                        uploadCallback.onSuccess(result);
                    }
                }
            });

    /**
     * @return 当前布局文件的资源ID
     */
    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_setting_tab;
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView(View view) {
        tabPageView = findView(ResourceIds.tab_page_view);
        hostActivity = (BaseActivity) getActivity();
        initTabs();
    }

    /**
     * 初始化设置页面的页签
     */
    private void initTabs() {
        // The account tab is built with this fragment, which implements MediaPicker, and is also
        // registered as the state listener.
        accountFragment = new SettingAccountFragment(getContext(), this);
        setStateListener(accountFragment);
        settingFragment = new SettingSettingFragment(getContext());
        privacyFragment = new SettingPrivacyFragment(getContext());
        identityFragment = new IdentityVerificationFragment(getContext());
        creatorFragment = new CreatorTabFragment(getContext());

        // Order here fixes the page indices: account 0, settings 1, privacy 2, identity 3, creator
        // 4; the titles below must follow the same order.
        tabViews.add(accountFragment);
        tabViews.add(settingFragment);
        tabViews.add(privacyFragment);
        tabViews.add(identityFragment);
        tabViews.add(creatorFragment);

        tabTitles.add(getString(StringIds.tab_account));
        tabTitles.add(getString(StringIds.tab_settings));
        tabTitles.add(getString(StringIds.tab_privacy));
        tabTitles.add(getString(StringIds.tab_identity_verification));
        tabTitles.add(getString(StringIds.tab_creator));

        tabPageView.setTitlesAndPages(tabTitles, tabViews);
        tabPageView.setTabMargins(DisplayUtils.dpToPx(14.0F), 0, DisplayUtils.dpToPx(14.0F), 0);
        tabPageView.setScrollable(true);

        topBar = findView(ResourceIds.top_bar);
        topBar.getLeftImageView().setOnClickListener(this::onBackClick);

        // Pushes the locally held state right away so the account tab has data before the network
        // refresh in loadUserState completes.
        UserStateInfo userState = UserManagerProvider.getInstance().getUserStateInfo();
        if (null != stateListener) {
            stateListener.onStateChanged(userState);
        }

        tabPageView.setPageSelectCallback(new TabPageView.PageSelectListener() {
            @Override
            public void onPageSelected(int page) {
                PointReporter.getInstance().trackButtonClickWithMark("setting_tab", "setting", "" + page);
                // Index 4 is the creator tab, so it is told it is visible only when that page is
                // selected; moving the tab would require changing this number.
                creatorFragment.loadOnVisible(page == 4);
            }
        });

        if (null != getArguments()) {
            // 获取参数
            int index = getArguments().getInt(KEY_INDEX, 0);
            setCurrentTab(index);
            boolean is500 = getArguments().getBoolean(KEY_TO_500X, false);
            if (is500) {
                accountFragment.scrollToTop();
            }
        }

        loadUserState();
    }

    /**
     * 设置当前页签
     */
    public void setCurrentTab(int index) {
        // Calls before initView are ignored because the page view has not been looked up yet.
        if (tabPageView != null) {
            tabPageView.setCurrentIndex(index);
        }
    }

    public void setStateListener(UserStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void loadUserState() {
        // On success it re-reads the state from the user manager rather than from the returned
        // info, posts a ProfileUpdateEvent (which also reaches this fragment's own onMessageEvent
        // while registered), updates the listener and reloads the account tab.
        UserManagerProvider.getInstance().getUserInfo(new RequestCallback<TUserInfo>() {
            @Override
            public void onSuccess(TUserInfo tUserInfo) {
                UserStateInfo userState = UserManagerProvider.getInstance().getUserStateInfo();
                EventBus.getDefault().post(new ProfileUpdateEvent(false, true));
                if (null != stateListener) {
                    stateListener.onStateChanged(userState);
                }
                if (accountFragment != null) {
                    accountFragment.loadUserInfo();
                }
            }

            @Override
            public void onError(DravadexException exception) {
                String message = exception.errorMsg;
            }
        });
    }

    @Override
    public void pickImage(RequestCallback callback) {
        uploadCallback = callback;
        // The permission is only requested below API 33 (TIRAMISU); from API 33 on, or once
        // granted, the photo picker opens directly for images only.
        int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build();
            imagePicker.launch(request);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in pickImage; a denial or an empty result array
        // shows a snackbar and the stored callback is not invoked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();
                imagePicker.launch(request);
            } else {
                DravadexSnackbar.showError("please try again later");
            }
        }
    }


    /**
     * 顶部栏点击
     */
    private void onBackClick(View view) {
        if (null != hostActivity) {
            // Inside MainTabActivity the back button calls closeDrawer(true) instead of
            // finishing the host.
            if (hostActivity instanceof MainTabActivity) {
                ((MainTabActivity) hostActivity).closeDrawer(true);
            } else {
                hostActivity.finish();
            }
        }
    }

    /**
     * Each subscriber checks its tab for null because the fragment registers in onCreate, and
     * events may arrive before initView has built the tabs.
     */
    @Subscribe
    public void onWhiteEvent(WhiteListBean whiteListBean) {
        if (accountFragment != null) {
            accountFragment.updateAddressFlags(whiteListBean.entity);
        }
    }

    @Subscribe
    public void onAutoChange(EnabledBean enableAutoBean) {
        if (settingFragment != null) {
            settingFragment.updateDepositIcons(enableAutoBean.getEnabled());
        }
    }

    @Subscribe
    public void onMessageEvent(ProfileUpdateEvent event) {
        boolean isAvatarUpdated = event.isAvatarChanged();
        boolean isNicknameUpdated = event.isNicknameChanged();
        if (accountFragment != null) {
            accountFragment.onUserInfoUpdated(isAvatarUpdated, isNicknameUpdated);
        }
    }

    @Subscribe
    public void onLimitChange(StringPair stringPair) {
        if (accountFragment != null) {
            accountFragment.setWithdrawalLimit(stringPair.key, stringPair.value);
        }
    }

    @Subscribe
    public void onPasskeyEvent(SwitchBean switchBean) {
        if (accountFragment != null) {
            accountFragment.setHasPasskey(switchBean.switchOn);
        }
    }

    /**
     * EventBus dispatches by parameter type, so this overload of onAutoChange and the EnabledBean
     * one receive different events.
     */
    @Subscribe
    public void onAutoChange(Placeholder placeholder) {
        if (creatorFragment != null) {
            creatorFragment.loadUserRole();
        }
    }

    @Subscribe
    public void onFinishEvent(IntBean intBean) {
        // Only a count of exactly 1 refreshes the account tab's KYC level; other counts are
        // ignored.
        if (intBean.count == 1) {
            if (accountFragment != null) {
                accountFragment.refreshKycLevel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy are paired so the fragment receives
        // events for its whole lifetime and stops receiving them once destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 用户状态回调
     */
    public interface UserStateListener {
        void onStateChanged(UserStateInfo state);
    }
}
