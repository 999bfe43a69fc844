/*
 * Shows one user's profile header: it binds a UserData into the avatar, nickname, counts, VIP icon
 * and level views, and wires buttons whose meaning depends on readOnly. With readOnly, the follow
 * button acts as an edit button that calls EditListener, and the subscribe button opens settings.
 * Without readOnly, the follow button toggles following through SocialManager, and the subscribe
 * button opens the subscription view. initViews must run before the other methods, because it
 * looks up every view and registers this card on EventBus. Avatar edits run in order:
 * loadAvatarOptions, then showAvatarPicker, then updateAvatar, which posts a ProfileUpdateEvent
 * that this card also receives and answers by reloading the photo.
 */
package com.dravadex.pro.ui.main.social.user;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import app.dialogs.ImageViewerDialog;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import com.dravadex.pro.R;
import app.social.ResumeCallback;
import app.social.SectionBase;
import app.ui.ImageLoader;
import app.vip.VipIcons;
import bean.ProfileUpdateEvent;

import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.ChangeNameActivity;
import com.dravadex.pro.ui.setting.account.CurrencySelectDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * activity, readOnly and creatorId come from SectionBase through the constructor; toggleFollow
 * sends creatorId as the user to follow.
 */
public class UserProfileCard extends SectionBase {
    public ImageView avatar;
    public TextView nicknameView;
    public TextView uidView;
    public ImageView followButton;
    public ImageView subscribeButton;
    public ImageView editPhotoButton;
    public ImageView editNameButton;
    public TextView followersView;
    public TextView subscribersView;
    public ImageView vipIconView;
    public TextView levelView;
    public LinearLayout levelLayout;
    public LinearLayout photoContainer;
    public LinearLayout roleLayout;
    public LinearLayout headerLayout;
    public ImageView bannerView;

    /**
     * Null until bindUserData runs, so loadPhoto and onMessageEvent check it before use.
     */
    public UserData userData;
    /**
     * Derived from the "Y" flag at bind time; after that it flips only when a follow request
     * succeeds.
     */
    public boolean followed = false;
    public boolean creator = false;
    /**
     * Blocks a second follow request while one is pending, and is cleared in both callbacks, so a
     * failed request does not lock the button.
     */
    private boolean followInFlight = false;

    public ResumeCallback subscriptionListener;
    public EditListener editListener;
    // Horizontal space in dp reserved beside the nickname
    public int contentWidthDp = 246;

    /**
     * Built on the first picker open and reused afterwards; only its selection is refreshed.
     */
    public CurrencySelectDialog avatarDialog;
    /**
     * Null means not fetched yet; the first avatar-edit click fetches the list instead of showing
     * the picker.
     */
    public List<String> avatarOptions;
    /**
     * Taken in initViews and refreshed after a successful avatar update; its avatar marks the
     * current choice in the picker.
     */
    public UserStateInfo userState;

    /**
     * Either listener may be null; the click handlers check for null and then do nothing.
     */
    public UserProfileCard(Activity context, boolean isReadOnly, String creatorId,
                           ResumeCallback resumeCallback, EditListener editListener) {
        super(context, isReadOnly, creatorId);
        this.subscriptionListener = resumeCallback;
        this.editListener = editListener;
    }

    /**
     * A null argument leaves the card showing whatever was bound before.
     */
    public void bindUserData(UserData userData) {
        if (userData == null) {
            return;
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int deviceWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Subtracts from a local copy, so the field keeps its value for later binds and for
        // hideHeader.
        int reservedDp = contentWidthDp;
        // Without readOnly, 40 dp less is reserved, so the nickname may grow 40 dp wider, e.g. 206
        // dp reserved instead of 246.
        if(!readOnly){
            reservedDp -= 40;
        }
        // Max nickname width is the screen width minus the reserved dp converted to pixels. For
        // example, at 1080 px wide and density 3, 246 dp gives 738 px, so the limit is 342 px.
        // With 206 dp it is 618 px, so the limit is 462 px.
        int contentWidth = deviceWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                reservedDp, displayMetrics);
        nicknameView.setMaxWidth(contentWidth);
        nicknameView.setText(userData.getNickName());
        // The UID comes from the signed-in user's state, not from userData, and only the readOnly
        // branch makes it visible.
        if (readOnly) {
            uidView.setVisibility(View.VISIBLE);
            uidView.setText("UID: " + UserManagerProvider.getInstance().getUserStateInfo()
                    .userId);
        }
        followersView.setText(userData.getFollowersTotal() + "");
        // A negative total shows the unavailable string instead of a number.
        subscribersView.setText(userData.getSubscribersTotal() < 0 ? activity.getString(R.string.subscribers_unavailable) :
                userData.getSubscribersTotal() + "");
        showHeader();
        vipIconView.setImageResource(VipIcons.getIconRes(userData.getVipLevel()));
        vipIconView.setVisibility(View.VISIBLE);
        levelLayout.setVisibility(View.VISIBLE);
        // Levels above 24 show "Ultimate": 25 gives "Ultimate", 24 gives "24".
        levelView.setText(userData.getSmallLevel() > 24 ? "Ultimate" : userData.getSmallLevel() + "");
        // Assigned before loadPhoto because loadPhoto reads this field; on a first bind it would
        // otherwise skip loading.
        this.userData = userData;
        loadPhoto();

        // Only the exact string "Y" counts as followed; null or any other value means not
        // followed.
        this.followed = userData.getFollowed() != null && userData.getFollowed().equals("Y");
        creator = userData.getRoleTypes().contains("Creator");
        // A user with the "Creator" role hides roleLayout; any other user shows it.
        roleLayout.setVisibility(creator ? View.GONE : View.VISIBLE);
        // Visible in readOnly mode, or for a non-creator profile; hidden for a creator profile
        // that is not readOnly.
        followButton.setVisibility(readOnly || !creator ? View.VISIBLE : View.GONE);
        if (!readOnly) {
            followButton.setImageResource(followed ? R.drawable.ic_followed : R.drawable.ic_follow);
            subscribeButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setImageResource(R.drawable.ic_profile_settings);
            followButton.setImageResource(R.drawable.ic_profile_edit);
        }
        // Hides the subscribe button whenever SocialManager reports the current user as no
        // creator, overriding both branches above; a later updateSubscribeButton call shows it
        // again.
        if(!SocialManager.getInstance().isCreator()) subscribeButton.setVisibility(View.GONE);
    }

    public void initViews(View root) {
        userState = UserManagerProvider.getInstance().getUserStateInfo();
        avatar = root.findViewById(R.id.iv_avatar);
        nicknameView = root.findViewById(R.id.tv_nickname);
        uidView = root.findViewById(R.id.tv_uid);
        followButton = root.findViewById(R.id.iv_follow);
        subscribeButton = root.findViewById(R.id.iv_subscribe);
        followersView = root.findViewById(R.id.tv_followers);
        subscribersView = root.findViewById(R.id.tv_subscribers);
        vipIconView = root.findViewById(R.id.iv_vip);
        levelView = root.findViewById(R.id.tv_level);
        levelLayout = root.findViewById(R.id.ll_level);
        photoContainer = root.findViewById(R.id.ll_photo);
        editPhotoButton = root.findViewById(R.id.iv_edit_photo);
        editNameButton = root.findViewById(R.id.iv_edit_name);
        headerLayout = root.findViewById(R.id.ll_header);
        bannerView = root.findViewById(R.id.iv_banner);

        roleLayout = root.findViewById(R.id.ll_role);
        // Stays hidden until bindUserData learns the role.
        roleLayout.setVisibility(View.GONE);
        followButton.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        followButton.setOnClickListener(this::onFollowButtonClick);
        subscribeButton.setOnClickListener(this::onSubscribeClick);
        editPhotoButton.setOnClickListener(this::onAvatarEditClick);
        editNameButton.setOnClickListener(this::onNameEditClick);
        EventBus.getDefault().register(this);
    }

    /**
     * In readOnly mode the click is reported only when an EditListener is set.
     */
    private void onFollowButtonClick(View v) {
        if (readOnly) {
            if (editListener != null) {
                editListener.onEdit();
                PointReporter.getInstance().trackButtonClick("social_profile_edit", "social");
            }
        } else {
            toggleFollow();
        }
    }

    private void onSubscribeClick(View v) {
        if (readOnly) {
            // Opens SettingActivity at tab index 4.
            SettingActivity.launchAtTab(activity, 4);
        } else {
            if (subscriptionListener != null) {
                subscriptionListener.openSubscription();
                PointReporter.getInstance().trackButtonClick("social_show_subscription", "social");
            }
        }
    }

    /**
     * The first click starts a fetch, and the picker opens from the fetch's success callback.
     */
    private void onAvatarEditClick(View v) {
        PointReporter.getInstance().trackButtonClick("social_photo_edit", "social");
            if (avatarOptions == null) {
                loadAvatarOptions();
            } else {
                showAvatarPicker();
            }
    }

    private void onNameEditClick(View v) {
        ChangeNameActivity.start(activity);
        PointReporter.getInstance().trackButtonClick("social_name_edit", "social");
    }

    /**
     * Changes only the icon and the two edit buttons; it does not check readOnly.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            followButton.setImageResource(R.drawable.ic_profile_edit_active);
            editPhotoButton.setVisibility(View.VISIBLE);
            editNameButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setImageResource(R.drawable.ic_profile_edit);
            editPhotoButton.setVisibility(View.GONE);
            editNameButton.setVisibility(View.GONE);
        }
    }
    

    public void reset() {
    }

    /**
     * Asks for the opposite of followed; on success the returned Integer becomes the follower
     * count and followed flips, and on error nothing changes but the toast.
     */
    public final void toggleFollow() {
        if (followInFlight) {
            return;
        }
        followInFlight = true;
        // The event name uses the state before the toggle, so unfollowing a followed user reports
        // "social_profile_followed".
        PointReporter.getInstance().trackButtonClick("social_profile_" + (followed ? "followed" : "unFollowed"), "social");
        SocialManager.getInstance().followUser(creatorId, !followed, new RequestCallback<Integer>() {
            @Override
            public void onError(DravadexException error) {
                followInFlight = false;
                ToastHelper.showInfo(error.errorMsg);
            }

            @Override
            public void onSuccess(Integer result) {
                followInFlight = false;
                followersView.setText(result + "");
                followed = !followed;
                followButton.setImageResource(followed ? R.drawable.ic_followed : R.drawable.ic_follow);
                if(!readOnly){
                    followButton.setVisibility(readOnly || !creator ? View.VISIBLE : View.GONE);
                } else {
                    subscribeButton.setImageResource(R.drawable.ic_profile_settings);
                    followButton.setImageResource(R.drawable.ic_profile_edit);
                }
                if (followed) {
                    ToastHelper.showInfoResId(R.string.dialog_message_follow_succeeded);
                } else {
                    ToastHelper.showInfoResId(R.string.dialog_message_unfollow_succeeded);
                }
            }
        });
    }

    /**
     * Whatever the branch, the subscribe button ends up visible, which undoes the hiding done in
     * bindUserData.
     */
    public void updateSubscribeButton(Boolean subscribed) {
        if (readOnly) {
            subscribeButton.setImageResource(R.drawable.ic_profile_settings);
            followButton.setImageResource(R.drawable.ic_profile_edit);
            uidView.setVisibility(View.VISIBLE);
        } else {
            subscribeButton.setImageResource(subscribed ? R.drawable.ic_subscribed : R.drawable.ic_subscribe);
            uidView.setVisibility(View.GONE);
        }
        subscribeButton.setVisibility(View.VISIBLE);
    }

    /**
     * EventBus calls this for every ProfileUpdateEvent posted, including the one updateAvatar
     * posts from this card.
     */
    @Subscribe
    public void onMessageEvent(ProfileUpdateEvent event) {
        if(event.isAvatarChanged()){
            // An avatar changed on another screen is the own profile's (readOnly) new photo.
            if (readOnly && userData != null) userData.setPhotoUri(UserManagerProvider.getInstance().getUserStateInfo().avatar);
            loadPhoto();
        }
    }

    /**
     * Does nothing when the activity is destroyed or no data is bound; only without readOnly does
     * tapping the avatar open a full preview.
     */
    public final void loadPhoto() {
        if (!activity.isDestroyed() && userData != null) {
            ImageLoader.loadCroppedImageAlt(activity, userData.getPhotoUri(), avatar);
            if (!readOnly) {
                avatar.setOnClickListener(this::showPhotoPreview);
            }
            photoContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showPhotoPreview (View v) {
        new ImageViewerDialog(activity, userData.getPhotoUri()).show();
    }


    /**
     * A null or empty option list leaves the picker closed, for example after a failed fetch.
     */
    public final void showAvatarPicker() {
        if (avatarOptions == null || avatarOptions.isEmpty()) {
            return;
        }
        if (avatarDialog == null) {
            avatarDialog = new CurrencySelectDialog(activity, avatarOptions, new CurrencySelectDialog.OnCurrencySelectedListener() {
                @Override
                public void onSelected(String avatar) {
                    updateAvatar(avatar);
                }
            }, null);
        }
        // Marks the signed-in user's current avatar each time, so a reused dialog shows the latest
        // choice.
        avatarDialog.updateSelected(userState.avatar);
        avatarDialog.show();
    }

    /**
     * Errors are dropped, so the list stays null and the next edit click fetches again.
     */
    public final void loadAvatarOptions() {
        UserProfileManager.getInstance().getAvatars(new RequestCallback<List<String>>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(List<String> result) {
                avatarOptions = result;
                showAvatarPicker();
            }
        });
    }

    public final void updateAvatar(String newAvatar) {
        // Sends the chosen option as the "avatar" field of the signed-in user's profile.
        UserManagerProvider.getInstance().updateProfileField("avatar", newAvatar, new RequestCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }

            @Override
            public void onSuccess(TUserInfo result) {
                // Re-reads the current user so the next picker shows the new avatar as selected,
                // and so the card shows the new avatar.
                userState = UserManagerProvider.getInstance().getUserStateInfo();
                if (userData != null) userData.setPhotoUri(userState.avatar);
                loadPhoto();
                // The event reaches this card's onMessageEvent as well, so the photo loads again;
                // in readOnly mode userData first takes the avatar from the user state.
                EventBus.getDefault().post(new ProfileUpdateEvent(true, false));
            }
        });
    }

    public void showHeader(){
        if(headerLayout != null){
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a banner present, each call removes 20 dp from contentWidthDp, and the change adds up
     * over calls: 246, then 226, then 206. It takes effect only on the next bindUserData.
     */
    public void hideHeader(){
        if(headerLayout != null){
            headerLayout.setVisibility(View.GONE);
        }
        if(bannerView != null){
            bannerView.setVisibility(View.GONE);
            contentWidthDp -= 20;//adjust the limit of nickname content
        }
    }

    /**
     * Called when the follow button, acting as an edit button, is tapped in readOnly mode.
     */
    public interface EditListener {
        void onEdit();
    }
}
