/*
 * Shows either the signed-in user's name, UID, avatar and account items or a guest layout, and
 * turns taps into navigation plus click tracking. loggedIn is read at construction; initViews
 * binds user data when it is true or shows the guest state when false, and loadProfile then
 * refreshes user info and the creator badge from the server. After confirmation, logout starts a
 * server logout, a Google sign-out and a 3 second ProfileRefreshTask together, and finishLogout,
 * guarded by logoutProcessed, switches to guest mode once for whichever path arrives first.
 * ProfileUpdateEvents from the default EventBus refresh avatar and nickname.
 */
package com.dravadex.pro.ui.setting.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.DomainConfig;
import app.util.PackageUtils;
import dialog.ActionDialog;
import bean.ProfileUpdateEvent;
import events.EventLogger;
import app.resources.ColorRes;
import res.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import res.StringIds;
import app.navigation.UrlRouter;
import ui2.DravadexSnackbar;
import alert.UserManagerProvider;
import app.ui.ImageLoader;
import app.ui.ClipboardUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.UserRole;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.sidebar.SidebarActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.view.setting.SettingItemView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseActivity {
   public Context context;

   public ImageView avatarView;
   public TextView nicknameView;
   public TextView uidView;
   public TextView nicknameHint;
   public ImageView serviceIcon;
   public ImageView uidCopyIcon;
   public ImageView creatorBadge;
   public SettingItemView securityItem;
   public SettingItemView settingsItem;
   public SettingItemView faqItem;
   public SettingItemView storeItem;
   public SettingItemView blogItem;
   public SettingItemView myProfileItem;
   public LinearLayout loggedInLayout;
   public LinearLayout accountSection;
   public TextView loginButton;
   public TextView signUpButton;
   public TextView logoutButton;
   public TextView subtitleView;
   public RelativeLayout vipLayout;
   public RelativeLayout rewardsLayout;
   public View securityDivider;
   public View settingsDivider;
   public LinearLayout footerLayout;
   public View bottomDivider;
   public View dividerView;
   /**
    * Set only by bindUserInfo while logged in; the UID copy, the avatar reload and the event
    * handler read it and expect it to be set.
    */
   public UserStateInfo userInfo;

   /**
    * Runs the delayed logout task; onDestroy drops its pending callbacks.
    */
   public Handler handler = new Handler();

   /**
    * Read once when the activity is created; later changes come only from finishLogout.
    */
   public boolean loggedIn = UserManagerProvider.getInstance().isLoggedIn();
   /**
    * Lets finishLogout act only once, although both the server success callback and
    * ProfileRefreshTask call it.
    */
   public boolean logoutProcessed = false;
   /**
    * Written by loadProfile and fetchUserRole; the badge itself is shown through showCreatorBadge.
    */
   public boolean creator = false;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.activity_profile);
      // Registered before loadProfile starts, so ProfileUpdateEvents posted from its callback
      // reach onMessageEvent.
      EventBus.getDefault().register(this);

      // context must be set before initViews, because bindUserInfo passes it to the image loader.
      context = this;
      initViews();

      loadProfile();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Passing null removes every pending callback and message, including a ProfileRefreshTask
      // from onLogoutConfirmed that has not run yet.
      handler.removeCallbacksAndMessages(null);
   }

   private void initViews() {
      avatarView = findViewById(ResourceIds.iv_avatar);
      nicknameView = findViewById(ResourceIds.tv_nickname);
      uidView = findViewById(ResourceIds.tv_uid);
      serviceIcon = findViewById(ResourceIds.iv_service);
      securityItem = findViewById(ResourceIds.item_security);
      settingsItem = findViewById(ResourceIds.item_settings);
      faqItem = findViewById(ResourceIds.item_faq);
      storeItem = findViewById(ResourceIds.item_store);
      uidCopyIcon = findViewById(ResourceIds.iv_copy_uid);
      loggedInLayout = findViewById(ResourceIds.ll_login);
      loginButton = findViewById(ResourceIds.tv_login);
      signUpButton = findViewById(ResourceIds.tv_sign_up);
      securityDivider = findViewById(ResourceIds.divider_security);
      settingsDivider = findViewById(ResourceIds.divider_settings);
      nicknameHint = findViewById(ResourceIds.tv_nickname_hint);
      accountSection = findViewById(ResourceIds.ll_account);
      rewardsLayout = findViewById(ResourceIds.rl_rewards);
      vipLayout = findViewById(ResourceIds.rl_vip);
      blogItem = findViewById(ResourceIds.item_blog);
      footerLayout = findViewById(ResourceIds.ll_footer);
      blogItem.setOnClickListener(v -> onBlogClicked(v));
      serviceIcon.setOnClickListener(v -> onServiceClicked(v));
      storeItem.setOnClickListener(v -> onStoreClicked(v));
      securityItem.setOnClickListener(v -> onSecurityClicked(v));
      settingsItem.setOnClickListener(v -> onSettingsClicked(v));
      faqItem.setOnClickListener(v -> onFaqClicked(v));
      logoutButton = findViewById(ResourceIds.tv_logout);
      subtitleView = findViewById(ResourceIds.tv_subtitle);
      dividerView = findViewById(ResourceIds.divider);
      myProfileItem = findViewById(ResourceIds.item_my_profile);
      creatorBadge = findViewById(ResourceIds.iv_creator);
      bottomDivider = findViewById(ResourceIds.divider_bottom);

      // Does anything only while loggedIn is true, and needs the name, UID, copy icon and avatar
      // views found above.
      bindUserInfo();

      logoutButton.setOnClickListener(v -> onLogoutClicked(v));
      vipLayout.setOnClickListener(v -> onVipClicked(v));
      rewardsLayout.setOnClickListener(v -> onRewardsClicked(v));
      // Returns at once when logged in; it touches logoutButton, bottomDivider and creatorBadge,
      // so it must stay after those lookups.
      showGuestState();
      myProfileItem.setOnClickListener(v -> onMyProfileClicked(v));
      avatarView.setOnClickListener(v -> onAvatarClicked(v));
   }

   /**
    * Reloads the avatar and re-reads nickName from the held userInfo object, which is not fetched
    * again here, for whichever flags the event sets; an event with both flags false changes
    * nothing.
    */
   @Subscribe
   public void onMessageEvent(ProfileUpdateEvent event) {
      // userInfo is only set when logged in, so events are ignored while it is still null.
      if (userInfo == null) return;
      boolean avatarChanged = event.isAvatarChanged();
      boolean nicknameChanged = event.isNicknameChanged();
      if (avatarChanged) {
         loadAvatar();
      }
      if (nicknameChanged) {
         nicknameView.setText(userInfo.nickName);
      }
   }

   /**
    * Fetches the current UserStateInfo from the user manager and fills the name, "UID: " plus the
    * id, and the avatar; it does nothing while loggedIn is false, and skips the avatar once the
    * activity is finishing. loadProfile calls it again after each successful fetch.
    */
   public final void bindUserInfo() {
      if (loggedIn) {
         userInfo = UserManagerProvider.getInstance().getUserStateInfo();
         nicknameView.setText(userInfo.nickName);
         uidView.setText("UID: " + userInfo.userId);
         uidCopyIcon.setOnClickListener(v -> onCopyUidClicked(v));
         if (!isFinishing()) {
            ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
         }
      }
   }

   public final void onCopyUidClicked(View v) {
      // userId + "" turns the id into its string form; this listener is attached only by
      // bindUserInfo while logged in, so userInfo is set here.
      ClipboardUtils.copyText(context, userInfo.userId + "");
      DravadexSnackbar.showInfo(getString(StringIds.copied));
   }

   public final void loadAvatar() {
      // Returns early once the activity is destroyed, so a late event loads no image.
      if (isDestroyed()) return;
      ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
   }

   /**
    * Clears local login state and switches the screen to guest mode.
    */
   private void finishLogout() {
      if (logoutProcessed) return;

      logoutProcessed = true;
      // loggedIn must be false before showGuestState, which returns at once while it is true.
      loggedIn = false;

      showGuestState();

      // The local session, the analytics login state and the currency are reset only after the
      // screen has switched to guest mode.
      UserManagerProvider.getInstance().logout();
      EventLogger.setLoginState(false);
      ExchangeService.getInstance().setCurrency("USD");
   }

   /**
    * Static entry point so ProfileRefreshTask, a separate class, can reach the private
    * finishLogout.
    */
   public static void finishLogoutFor(ProfileActivity activity) {
      activity.finishLogout();
   }

   private void loadProfile() {
      // Guests skip both the profile request and the creator lookup.
      if (!loggedIn) return;

      UserManagerProvider.getInstance().getUserInfo(new RequestCallback<TUserInfo>() {
         @Override
         public void onError(DravadexException error) {
            // A failed request leaves the screen as initViews bound it.
            String msg = error.errorMsg;
         }

         @Override
         public void onSuccess(TUserInfo data) {
            UserManagerProvider.getInstance().getUserStateInfo();
            // Posts a ProfileUpdateEvent built with both arguments false, then rebinds, which
            // re-reads UserStateInfo from the user manager.
            EventBus.getDefault().post(new ProfileUpdateEvent(false, false));
            bindUserInfo();
         }
      });

      // A creator flag already cached in SocialManager shows the badge without a request;
      // otherwise the role list is fetched.
      if (SocialManager.getInstance().isCreator()) {
         creator = true;
         showCreatorBadge();
      } else {
         fetchUserRole();
      }
   }

   private void showGuestState() {
      // Runs only for guests; for logged-in users the layout is left as inflated.
      if (loggedIn) return;
      loggedInLayout.setVisibility(View.VISIBLE);
      uidCopyIcon.setVisibility(View.GONE);

      avatarView.setImageResource(DrawableIds.default_avatar);
      loginButton.setOnClickListener(v -> onLoginClicked(v));
      signUpButton.setOnClickListener(v -> onSignUpClicked(v));
      nicknameView.setText(StringIds.guest_nickname);
      uidView.setText(StringIds.guest_hint);

      // Hides every account-only item, including a creator badge that showCreatorBadge may have
      // made visible.
      securityItem.setVisibility(View.GONE);
      settingsItem.setVisibility(View.GONE);
      logoutButton.setVisibility(View.GONE);
      securityDivider.setVisibility(View.GONE);
      settingsDivider.setVisibility(View.GONE);
      nicknameHint.setVisibility(View.GONE);
      accountSection.setVisibility(View.GONE);
      bottomDivider.setVisibility(View.GONE);
      creatorBadge.setVisibility(View.GONE);
   }

   private void onRewardsClicked(View v) {
      SidebarActivity.start(this, 3);
      // Each tracked tap sends its own button key together with the page name "profile".
      PointReporter.getInstance().trackButtonClick("profile_rewards", "profile");
   }

   private void onVipClicked(View v) {
      VipActivity.startVipActivity(context);
      PointReporter.getInstance().trackButtonClick("profile_vip", "profile");
   }

   public final void onLoginClicked(View v) {
      LoginActivity.startLoginClearTop(this, 0);
   }

   public final void onSignUpClicked(View v) {
      SignUpActivity.startFromSource(this, 0);
   }

   private void onBlogClicked(View v) {
      BlogActivity.launch(context);
      PointReporter.getInstance().trackButtonClick("profile_blog", "profile");
   }

   private void onServiceClicked(View v) {
      UrlRouter.openHelp(context);
      PointReporter.getInstance().trackButtonClick("profile_service", "profile");
   }

   public final void onAvatarClicked(View v) {
      // Opens the social profile in creator mode when SocialManager's cached flag is set; the My
      // Profile item does the same and logs the same key.
      SocialProfileActivity.startAsCreator(context, SocialManager.getInstance().isCreator());
      PointReporter.getInstance().trackButtonClick("profile_myProfile", "profile");
   }

   private void onMyProfileClicked(View v) {
      SocialProfileActivity.startAsCreator(context, SocialManager.getInstance().isCreator());
      PointReporter.getInstance().trackButtonClick("profile_myProfile", "profile");
   }

   private void onStoreClicked(View v) {
      openAppStore();
   }

   public void openAppStore() {
      try {
         Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
         Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
         }
         // Any exception thrown here, such as no activity for the link, is caught and dropped, so
         // the tap then does nothing.
         context.startActivity(intent);
      } catch (Exception e) {
      }
   }

   private void onSecurityClicked(View v) {
      openSettings(0);
      PointReporter.getInstance().trackButtonClick("profile_security", "profile");
   }

   private void onSettingsClicked(View v) {
      openSettings(1);
      PointReporter.getInstance().trackButtonClick("profile_settings", "profile");
   }

   /**
    * Tab 0 is opened by the security item and tab 1 by the settings item.
    */
   public final void openSettings(int position) {
      SettingActivity.launchAtTab(this, position);
   }

   private void onFaqClicked(View v) {
      AskedQuestionsActivity.launch(context);
      PointReporter.getInstance().trackButtonClick("profile_faq", "profile");
   }

   private void onLogoutClicked(View v) {
      PointReporter.getInstance().trackButtonClick("profile_logOut", "profile");
      // The tap is tracked before the dialog is built; the logout steps are started from the
      // builder's cancelListener.
      Dialog dialog = new ActionDialog.ActionDialogBuilder(this)
              .content(getString(StringIds.logout_message))
              .confirmText(getString(StringIds.logout_confirm))
              .confirmColor(ColorUtil.getColor(context, ColorRes.dialog_confirm))
              .cancelColor(ColorUtil.getColor(context, ColorRes.dialog_cancel))
              .cancelText(getString(StringIds.logout_cancel))
              .cancelListener(action -> onLogoutConfirmed(action))
              .build();
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
      dialog.show();
   }

   /**
    * Starts the server logout and the Google sign-out together and, independently, schedules
    * finishLogout 3000 ms later, so local state is cleared after about 3 seconds even if the
    * server call fails, unless the activity is destroyed first.
    */
   public final void onLogoutConfirmed(ActionDialog action) {
      requestLogout();

      startGoogleSignOut();

      handler.postDelayed(new ProfileRefreshTask(this), 3000);
   }

   private void startGoogleSignOut() {
      // The same client id string is passed for both the ID token and the server auth code; these
      // options are used only to get a client for sign-out.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestEmail()
              .requestIdToken(getString(StringIds.google_client_id))
              .requestServerAuthCode(getString(StringIds.google_client_id))
              .requestId()
              .build();

      GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);
      // Access is revoked once sign-out completes, whether it succeeded or failed, since the task
      // result is not checked; the activity-scoped listener is removed when the activity stops.
      googleSignInClient.signOut().addOnCompleteListener(this, task -> revokeGoogleAccess(googleSignInClient, task));
   }

   public final void revokeGoogleAccess(GoogleSignInClient client, Task task) {
      // The revoke result is ignored.
      client.revokeAccess()
              .addOnCompleteListener(this, revokeTask -> {});
   }

   /**
    * Logs out on the server; the loading dialog is closed on both outcomes, but local state is
    * cleared only on success.
    */
   private void requestLogout() {
      showLoadingDialog();
      UserManagerProvider.getInstance().logoutOnServer(new RequestCallback<String>() {
         @Override
         public void onSuccess(String data) {
            dismissLoadingDialog();
            finishLogout();
         }

         @Override
         public void onError(DravadexException error) {
            dismissLoadingDialog();
         }
      });
   }

   private void fetchUserRole() {
      SocialManager.getInstance().getRoleTypes(new RequestCallback<UserRole>() {
         @Override
         public void onSuccess(UserRole roleTypes) {
            List<String> types = roleTypes.getRoleTypes();
            // An empty role list leaves creator and SocialManager's cached flag unchanged;
            // otherwise the flag is the exact, case-sensitive presence of "Creator", cached for
            // the next loadProfile.
            if (!types.isEmpty()) {
               creator = types.contains("Creator");
               SocialManager.getInstance().setCreator(creator);
               if (creator) {
                  showCreatorBadge();
               }
            }
         }

         // A failed role lookup leaves the badge as it was.
         @Override
         public void onError(DravadexException error) {
         }
      });
   }

   /**
    * Shows the badge; showGuestState hides it again.
    */
   public final void showCreatorBadge() {
      creatorBadge.setVisibility(View.VISIBLE);
   }
}
