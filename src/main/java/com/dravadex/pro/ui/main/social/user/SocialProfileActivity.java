/*
 * Shows a social user's profile screen, either the signed-in user's own or another user's named in
 * the launch intent, built from several section views plus an optional feed fragment. onCreate
 * resolves whose profile it is, initViews builds the sections, and loadUserData fetches the
 * profile and then chains into loadSubscriptionState. Subscription actions from the dialogs call
 * back into this activity and go to SocialManager. On success they refresh the feed, post a
 * SubscriptionChangedEvent and reload the subscription state. The reloadPending and userLoaded
 * flags decide whether a completed subscription load pops up a subscription dialog.
 */
package com.dravadex.pro.ui.main.social.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import dialog.ConfirmDialog;
import event.SubscriptionChangedEvent;
import app.comments.CommentKindTwo;
import app.comments.SocialFeedFragment;
import app.social.ClosedOrdersSection;
import app.social.FavouritesSection;
import app.social.ProfileIntroPanel;
import app.social.ResumeCallback;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import app.resources.ResourceIds;
import res.StringIds;
import app.social2.ContractPnlDialog;
import app.social2.SubscribeConfirmDialog;
import app.social2.SubscriptionChangeDialog;
import app.social2.SubscriptionDialog;
import app.social2.SubscriptionListener;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import app.util.StringUtils;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.ClosedOrderData;
import com.dravadex.pro.bean.social.SubscriptionSuccessModel;
import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.bean.social.UserRole;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.CommonTopBar;
import androidx.annotation.NonNull;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the listener interfaces of the dialogs and section views, so each of them reports
 * user actions back to this activity rather than calling SocialManager itself.
 */
public class SocialProfileActivity extends BaseActivity implements
        ContractPnlDialog.ClosedOrdersListener, ResumeCallback, SubscriptionListener,
        UserProfileCard.EditListener,
        SubscribeConfirmDialog.SubscribeListener,
        OpenPositionPage.ToggleListener {

    public LinearLayout contentContainer;
    public SocialFeedFragment contentFragment;
    public NestedScrollView scrollView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Set from SocialManager.isCreator() in onCreate. Together with isSelf it decides in initViews
     * whether the feed fragment is created.
     */
    public boolean isCreatorAccount = false;
    public LinearLayout headerContainer;
    /**
     * True when the shown profile's name equals the signed-in user's nickname. On the user's own
     * profile no subscribe dialog is shown, and the feed's empty-placeholder flag is forced on.
     */
    public boolean isSelf = true;
    public CommonTopBar topBar;
    public TextView actionButton;
    public TextView subtitleView;
    /**
     * Edit-mode flag that onEdit flips. updateVisibility pushes it to every section and to the
     * action button.
     */
    public boolean expanded = false;
    public UserData userData;
    public UserProfileCard headerView;
    public OpenPositionPage footerView;
    public ClosedOrdersSection closedOrdersView;
    public ProfileIntroPanel tradeSummaryView;
    public FavouritesSection holdingsView;
    /**
     * Holds the result of the latest successful loadSubscriptionState and stays null until then.
     * openSubscription triggers a load instead of acting while it is still null.
     */
    public ResumeSubscriptionModel subscriptionModel;
    public SubscriptionChangeDialog resumeDialog;
    public SubscriptionDialog unsubscribeDialog;
    public SubscribeConfirmDialog subscribeDialog;
    public ConfirmDialog cancelDialog;
    public String creatorName;
    /**
     * Assigned to this in onCreate before initViews runs, because every section view and dialog is
     * constructed with it.
     */
    public Activity hostActivity;
    public ContractPnlOrderList pnlOrderList;
    public ContractPnlDialog menuDialog;
    /**
     * The isCreator extra. It is read only when a non-blank creatorName extra is present, so it
     * stays false for the user's own profile.
     */
    public boolean creatorIntent = false;
    /**
     * When true, the next successful loadSubscriptionState skips showSubscribeDialogFor.
     * onSubscriptionChangedReset sets it so that a reload after a change does not reopen a dialog.
     */
    public boolean reloadPending = false;
    /**
     * Passed as the resume argument of showSubscribeDialogFor. loadUserData sets it to true, so a
     * change dialog may follow a profile load; openSubscription clears it, which routes to the
     * plain subscription dialog.
     */
    public boolean userLoaded = false;

    /**
     * Fetches the current user's role types. If they include "Assistant" and at least one
     * assistant channel id exists, the first id becomes the feed's channel filter.
     */
    private void loadAssistantChannel() {
        SocialManager.getInstance().getRoleTypes(new RequestCallback<UserRole>() {
            @Override
            public void onSuccess(UserRole model) {
                List<String> roleTypes;
                List<String> assChannelIds;
                roleTypes = model.getRoleTypes();
                // With no roles there is nothing to filter, so the loading dialog is closed here.
                // With roles present the success path leaves it open for the profile and
                // subscription loads to close.
                if (roleTypes.isEmpty()) {
                    dismissLoadingDialog();
                    return;
                }
                if (roleTypes.contains("Assistant")) {
                    assChannelIds = model.getAssChannelIds();
                    if (assChannelIds != null && !assChannelIds.isEmpty()) {
                        String assistantId = assChannelIds.get(0);
                        if (contentFragment != null) {
                            contentFragment.setChannelFilter(assistantId);
                        }
                    }
                }
            }


            @Override
            public void onError(DravadexException e) {

                dismissLoadingDialog();
            }
        });
    }

    /**
     * Must run after creatorName, isSelf, isCreatorAccount and hostActivity are set, because every
     * section is constructed with them. All five sections bind into the same container, in the
     * order they are created.
     */
    private void initViews() {
        scrollView = findViewById(ResourceIds.scroll_view);
        contentContainer = findViewById(ResourceIds.content_container);
        // Disables nested scrolling so that the scroll view does not pass nested scroll events on
        // to its parent.
        scrollView.setNestedScrollingEnabled(false);

        headerContainer = findViewById(ResourceIds.section_container);
        topBar = findViewById(ResourceIds.top_bar);
        subtitleView = findViewById(ResourceIds.subtitle);
        headerView = new UserProfileCard(hostActivity, isSelf, creatorName, this, this);
        headerView.initViews(headerContainer);
        footerView = new OpenPositionPage(hostActivity, isSelf, creatorName, this);
        footerView.bindViews(headerContainer);
        closedOrdersView = new ClosedOrdersSection(hostActivity, isSelf, creatorName);
        closedOrdersView.bindViews(headerContainer);
        tradeSummaryView = new ProfileIntroPanel(hostActivity, isSelf, creatorName, this);
        tradeSummaryView.bindViews(headerContainer);
        holdingsView = new FavouritesSection(hostActivity, isSelf, creatorName);
        holdingsView.bindViews(headerContainer);

        actionButton = findViewById(ResourceIds.action_button);
        // The feed is shown for a creator's own profile or for profiles opened as a creator
        if ((isCreatorAccount && isSelf) || creatorIntent) {
            // The fragment is added before loadAssistantChannel runs, so contentFragment is
            // already non-null when the role callback applies its channel filter.
            contentFragment = new CommentKindTwo(creatorName);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(ResourceIds.feed_container, contentFragment);
            fragmentTransaction.commit();
            loadAssistantChannel();
        } else {
            // In this branch no feed fragment exists and contentFragment stays null. Every later
            // feed call is skipped by its null check.
            if (headerView != null) {
                headerView.hideHeader();
            }
            topBar.setTitle(StringIds.profile_title);
            subtitleView.setVisibility(View.GONE);
        }

        refreshLayout = findViewById(ResourceIds.refresh_layout);
        // A pull to refresh re-triggers every section and ends the refresh animation after a 500
        // ms delay, whether or not the loads have finished. It then reloads only the subscription
        // state, not the user profile.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                refreshAll();
                layout.finishRefresh(500);
                loadSubscriptionState();
            }
        });
        actionButton.setOnClickListener(this::onActionClicked);
    }

    /**
     * Refuses to open the dialog once the closed-orders section already holds 3 or more orders.
     * For example, a count of 3 shows the limit snackbar and returns.
     */
    private void onActionClicked(View v) {
        if (closedOrdersView != null && closedOrdersView.getOrderCount() >= 3) {
            DravadexSnackbar.showErrorResId(StringIds.closed_orders_limit);
            return;
        }
        // The dialog is created on the first click with the pnlOrderList of that moment and is
        // reused afterwards. Its result comes back through onOrdersClosed.
        if (menuDialog == null) {
            menuDialog = new ContractPnlDialog(this, pnlOrderList, this::onOrdersClosed);
        }
        menuDialog.show();
    }

    /**
     * Opens the profile of userName. The isCreator flag is honoured only because a name extra is
     * also set.
     */
    public static void start(Context context, String userName, boolean isCreator) {
        Intent intent = new Intent(context, SocialProfileActivity.class);
        intent.putExtra("creatorName", userName);
        intent.putExtra("isCreator", isCreator);
        context.startActivity(intent);
    }

    /**
     * Without a creatorName extra, onCreate falls back to the signed-in user's nickname and does
     * not read the isCreator extra.
     */
    public static void startAsCreator(Context context, boolean isCreator) {
        Intent intent = new Intent(context, SocialProfileActivity.class);
        intent.putExtra("isCreator", isCreator);
        context.startActivity(intent);
    }

    /**
     * Hides the keyboard first, so a field being edited loses its input before the sections switch
     * mode. It then applies expanded to each section, and shows the action button only while
     * expanded is true.
     */
    public final void updateVisibility() {
        hideFocusedKeyboard();
        if (headerView != null) {
            headerView.setEditMode(expanded);
        }
        if (footerView != null) {
            footerView.setEditMode(expanded);
        }
        if (closedOrdersView != null) {
            closedOrdersView.setOrdersVisible(expanded);
        }
        if (tradeSummaryView != null) {
            tradeSummaryView.setEditMode(expanded);
        }
        if (holdingsView != null) {
            holdingsView.setEmptyMode(expanded);
        }
        actionButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }


    /**
     * Cancelling the flow only closes the loading dialog; no state is reset.
     */
    @Override
    public void cancel() {
        dismissLoadingDialog();
    }

    @Override
    public void onSubscribeRequested(HashMap<String, Object> body) {
        showLoadingDialog();
        SocialManager.getInstance().subscribe(body, new RequestCallback<SubscriptionSuccessModel>() {
            @Override
            public void onSuccess(SubscriptionSuccessModel result) {
                DravadexSnackbar.showInfoResId(StringIds.subscribe_success);
                // Reloads the whole profile rather than only the subscription state. Its chained
                // loadSubscriptionState then updates the header button and feed and can show the
                // change dialog.
                loadUserData();
                if (subscribeDialog != null && subscribeDialog.isShowing()) {
                    subscribeDialog.showLoadingState();
                }
                refreshContentAndNotify();
            }

            @Override
            public void onError(DravadexException exception) {
                // The error path shows the server message and closes the loading dialog; any open
                // confirm dialog stays as it is.
                ToastHelper.showError(exception.errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onOrdersClosed(List<ClosedOrderData> orders) {
        if (closedOrdersView != null) {
            closedOrdersView.setOrders(orders);
        }
    }

    @Override
    public void onCancelSubscription(String channelId) {
        // Without auto renewal it is switched back on; otherwise cancelling is confirmed first
        if (!subscriptionModel.getCurrentSubscription().isAutoRenewal()) {
            String currentCurrency;
            double currentAmount;
            String settleCurr;
            String period;
            // A pending new subscription with a channel id takes precedence over the current one.
            // Its currency is used both as the currency and as the settle currency.
            if (subscriptionModel.getNewSubscription().getChannelId() != null) {
                ResumeSubscriptionModel.NewSubscription newSub = subscriptionModel.getNewSubscription();
                currentCurrency = newSub.getCurrency();
                currentAmount = newSub.getAmount();
                settleCurr = newSub.getCurrency();
                period = newSub.getPaymentInterval();
            } else {
                ResumeSubscriptionModel currentSub = subscriptionModel;
                currentCurrency = currentSub.getCurrentSubscription().getCurrency();
                currentAmount = currentSub.getCurrentSubscription().getAmount();
                settleCurr = currentSub.getCurrentSubscription().getCurrency();
                period = currentSub.getCurrentSubscription().getPaymentInterval();
            }
            // The double amount is turned into text by string concatenation; for example, 9.5
            // becomes "9.5" before it reaches SocialManager.
            submitPayment(
                    channelId,
                    creatorName,
                    currentCurrency,
                    currentAmount + "",
                    settleCurr,
                    period
            );
            return;
        }
        // Confirming calls cancelSubscription, which dismisses this dialog only once the request
        // succeeds. Declining dismisses it right away.
        cancelDialog = new ConfirmDialog(hostActivity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                cancelSubscription();
            }

            @Override
            public void onCancel() {
                cancelDialog.dismiss();
            }
        });
        cancelDialog.setTitleText(hostActivity.getString(StringIds.cancel_auto_renew_title));
        cancelDialog.setConfirmText(hostActivity.getString(StringIds.cancel_auto_renew_confirm));
        cancelDialog.setIconDrawable(hostActivity.getDrawable(DrawableIds.dialog_icon));
        cancelDialog.setPositiveTextColor(ContextCompat.getColor(hostActivity, ColorIds.dialog_positive_text));
        // The creator name and the next charge date are each wrapped in white font tags. They fill
        // the content string's two format placeholders in that order.
        String creatorDisplay = "<font color='#FFFFFF'> " + creatorName + " </font>";
        String nextCharge = "<font color='#FFFFFF'> " + subscriptionModel.getCurrentSubscription().getNextChargeDateStr() + " </font>";
        String dialogContent = String.format(
                hostActivity.getString(StringIds.cancel_auto_renew_content),
                creatorDisplay,
                nextCharge
        );
        cancelDialog.setContentText(dialogContent);
        cancelDialog.setCancelText(hostActivity.getString(StringIds.cancel_auto_renew_keep));
        cancelDialog.setHintText("");
        cancelDialog.show();
    }

    /**
     * Shows the loading dialog, which loadSubscriptionState's callbacks close later. On success
     * the new user data is bound to the header, closed-orders and trade-summary sections.
     */
    public final void loadUserData() {
        showLoadingDialog();
        SocialManager.getInstance().loadUserProfile(creatorName, new RequestCallback<UserData>() {
            @Override
            public void onSuccess(UserData result) {
                userData = result;
                // These flags make the chained subscription load call
                // showSubscribeDialogFor(true). That pops the change dialog only when the user is
                // subscribed and a new subscription is pending.
                reloadPending = false;
                userLoaded = true;
                if (headerView != null) {
                    headerView.bindUserData(userData);
                }
                if (closedOrdersView != null) {
                    closedOrdersView.bindUser(userData);
                }
                if (tradeSummaryView != null) {
                    tradeSummaryView.setUserData(userData);
                }
                loadSubscriptionState();
            }

            @Override
            public void onError(DravadexException exception) {

                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onChangeSubscription(boolean upgrade, boolean noAutoRenew, String channelId, int periodIndex, ResumeSubscriptionModel resumeSubscriptionModel, String settleCurrency, double amount) {
        if (upgrade) {
            // Currency and interval come from the pending new subscription when it has a channel
            // id, and otherwise from the current subscription.
            boolean hasNewSubscription = resumeSubscriptionModel.getNewSubscription().getChannelId() != null;
            String currency;
            String paymentInterval;
            if (hasNewSubscription) {
                currency = resumeSubscriptionModel.getNewSubscription().getCurrency();
                paymentInterval = resumeSubscriptionModel.getNewSubscription().getPaymentInterval();
            } else {
                currency = resumeSubscriptionModel.getCurrentSubscription().getCurrency();
                paymentInterval = resumeSubscriptionModel.getCurrentSubscription().getPaymentInterval();
            }
            submitPayment(channelId, creatorName, currency, amount + "", settleCurrency, paymentInterval);
        } else {
            // Only a recurring paid subscription toggles auto-renewal; its type is neither "Free"
            // nor "AffiliateAutoSub" and its interval is not "Forever". For example, a "Free"
            // subscription falls through to the content pause branch below.
            if (!resumeSubscriptionModel.getCurrentSubscription().getSubscribeType().equals("Free") &&
                    !resumeSubscriptionModel.getCurrentSubscription().getPaymentInterval().equals("Forever") &&
                    !resumeSubscriptionModel.getCurrentSubscription().getSubscribeType().equals("AffiliateAutoSub")) {
                // A paused auto-renewal is resumed, and an active one is paused. periodIndex is
                // sent only with the pause request.
                if (resumeSubscriptionModel.getCurrentSubscription().isPauseAutoRenewal()) {
                    SocialManager.getInstance().resumeAutoRenew(channelId, creatorName, new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            ToastHelper.showInfoResId(StringIds.auto_renew_resumed);
                            onSubscriptionChangedReset();
                            if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                                unsubscribeDialog.dismiss();
                            }
                            refreshContentAndNotify();
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            ToastHelper.showError(exception.errorMsg);
                        }
                    });
                    return;
                } else {
                    SocialManager.getInstance().pauseAutoRenew(channelId, creatorName, periodIndex, new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            ToastHelper.showInfoResId(StringIds.auto_renew_paused);
                            onSubscriptionChangedReset();
                            if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                                unsubscribeDialog.dismiss();
                            }
                            refreshContentAndNotify();
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            ToastHelper.showError(exception.errorMsg);
                        }
                    });
                }
            } else {
                // For free, lifetime or affiliate subscriptions the content delivery is toggled
                // instead. Paused content is resumed, and active content is paused, which is
                // reported as an unsubscribe.
                if (resumeSubscriptionModel.getCurrentSubscription().isPauseContent()) {
                    SocialManager.getInstance().resumeContent(channelId, new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            ToastHelper.showInfoResId(StringIds.content_resumed);
                            if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                                unsubscribeDialog.dismiss();
                            }
                            refreshContentAndNotify();
                            onSubscriptionChangedReset();
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            ToastHelper.showError(exception.errorMsg);
                        }
                    });
                    return;
                } else {
                    SocialManager.getInstance().pauseContent(channelId, new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            ToastHelper.showInfoResId(StringIds.unsubscribe_success);
                            if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                                unsubscribeDialog.dismiss();
                            }
                            refreshContentAndNotify();
                            onSubscriptionChangedReset();
                        }

                        @Override
                        public void onError(DravadexException exception) {
                            ToastHelper.showError(exception.errorMsg);
                        }
                    });
                }

            }
        }
    }

    /**
     * Needs loaded user data with a channel id and returns silently otherwise. This method is the
     * usual point where the loading dialog shown by loadUserData or onSubscribeRequested is
     * closed.
     */
    public final void loadSubscriptionState() {
        if (userData == null || userData.getChannelId() == null) {
            return;
        }
        SocialManager.getInstance().loadSubscription(userData.getChannelId(), new RequestCallback<ResumeSubscriptionModel>() {
            @Override
            public void onSuccess(ResumeSubscriptionModel result) {
                dismissLoadingDialog();
                subscriptionModel = result;
                if (headerView != null) {
                    headerView.updateSubscribeButton(result.isSubscribed());
                }
                if (contentFragment != null) {
                    // The feed's empty-placeholder flag is on when the viewer is subscribed, when
                    // the content is paused, or when this is the user's own profile.
                    boolean visible = result.isSubscribed() ||
                            (subscriptionModel != null && subscriptionModel.getCurrentSubscription().isPauseContent()) ||
                            isSelf;
                    contentFragment.setShowEmptyPlaceholder(visible);
                }

                if (tradeSummaryView != null) {
                    tradeSummaryView.refresh(subscriptionModel);
                }
                // Skipped right after a subscription change (reloadPending is true), so the dialog
                // just acted on is not reopened.
                if (!reloadPending) {
                    showSubscribeDialogFor(userLoaded);
                }
                // An already created confirm dialog receives the fresh model and user data, so
                // reopening it shows current prices.
                if (subscribeDialog != null) {
                    subscribeDialog.updateData(subscriptionModel, userData);
                }
            }

            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                // On failure the feed placeholder is turned off and the trade summary falls back
                // to the user data alone.
                if (contentFragment != null) {
                    contentFragment.setShowEmptyPlaceholder(false);
                }
                if (tradeSummaryView != null) {
                    tradeSummaryView.setUserData(userData);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_social_profile);
        hostActivity = this;
        Intent intent = getIntent();
        // A missing or blank name extra means the signed-in user's own profile.
        if (intent != null && !StringUtils.isBlank(intent.getStringExtra("creatorName"))) {
            creatorName = intent.getStringExtra("creatorName");
            creatorIntent = intent.getBooleanExtra("isCreator", false);
        } else {
            creatorName = UserManagerProvider.getInstance().getUserStateInfo().nickName;
        }
        // Compares names as exact strings, so a case difference counts as another user's profile.
        isSelf = creatorName.equals(UserManagerProvider.getInstance().getUserStateInfo().nickName);

        isCreatorAccount = SocialManager.getInstance().isCreator();
        initViews();
        loadUserData();
    }

    @Override
    public void onDestroy() {
        if (footerView != null) {
            footerView.dispose();
        }
        if (headerView != null) {
            EventBus.getDefault().unregister(headerView);
        }
        super.onDestroy();
    }

    public void hideFocusedKeyboard() {
        // Does nothing when no view has focus; otherwise the soft keyboard is closed using the
        // focused view's window token.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Marks the coming subscription reload as a follow-up to a change, so no dialog pops up. It
     * also reloads the feed list with false.
     */
    public final void onSubscriptionChangedReset() {
        reloadPending = true;
        userLoaded = false;
        loadSubscriptionState();
        if (contentFragment != null) {
            contentFragment.reloadFeedList(false);
        }
    }

    /**
     * Refreshes the feed, if one exists, and posts SubscriptionChangedEvent on the default bus so
     * that its subscribers can update.
     */
    public final void refreshContentAndNotify() {
        if (contentFragment != null) {
            contentFragment.onRefresh();
        }
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    /**
     * Calls each section's own refresh entry point. It fetches neither the user profile nor the
     * subscription state; the refresh listener reloads the subscription separately.
     */
    public final void refreshAll() {
        if (headerView != null) {
            headerView.reset();
        }
        if (footerView != null) {
            footerView.onVisible();
        }
        if (closedOrdersView != null) {
            closedOrdersView.refresh();
        }
        if (tradeSummaryView != null) {
            tradeSummaryView.onAttach();
        }
        if (holdingsView != null) {
            holdingsView.refresh();
        }
        if (contentFragment != null) {
            contentFragment.onRefresh();
        }
    }


    @Override
    public void onBeforeToggle() {
        showLoadingDialog();
    }

    /**
     * Never shows a dialog on the user's own profile. With resume set, only the change dialog is
     * possible; without it, the single subscription dialog is reused and given the latest model.
     */
    public final void showSubscribeDialogFor(boolean resume) {
        if (isSelf) {
            return;
        }
        if (resume && subscriptionModel.isSubscribed() && subscriptionModel.getNewSubscription() != null && subscriptionModel.getNewSubscription().getChannelId() != null) {
            resumeDialog = new SubscriptionChangeDialog(hostActivity, subscriptionModel, this, creatorName);
            resumeDialog.show();
            return;
        }
        if (!resume) {
            if (unsubscribeDialog == null) {
                unsubscribeDialog = new SubscriptionDialog(hostActivity, subscriptionModel, this);
            } else {
                unsubscribeDialog.setSubscription(subscriptionModel);
            }
            unsubscribeDialog.show();
        }
    }

    @Override
    public void openSubscription() {
        if (subscriptionModel == null) {
            reloadPending = false;
            userLoaded = false;
            loadSubscriptionState();
            return;
        }
        if (!subscriptionModel.isSubscribed()) {
            if (subscriptionModel.getNewSubscription() == null) {
                return;
            }
            // Free and affiliate-only channels are joined directly without the confirmation dialog
            if (!subscriptionModel.getNewSubscription().getSubscribeType().equals("Free") && !subscriptionModel.getNewSubscription().getSubscribeType().equals("OnlyAffiliateJoin")) {
                // The confirm dialog is created once and then reused; loadSubscriptionState keeps
                // its data current.
                if (subscribeDialog == null) {
                    subscribeDialog = new SubscribeConfirmDialog(hostActivity, subscriptionModel, userData, this);
                }
                subscribeDialog.show();
                return;
            }
            // The request body is built from the pending new subscription and the profile's
            // channel id and nickname, then sent through the same path as a confirmed subscribe.
            HashMap<String, Object> body = new HashMap<>();
            body.put("amount", subscriptionModel.getNewSubscription().getAmount());
            body.put("channelId", userData.getChannelId());
            body.put("currency", subscriptionModel.getNewSubscription().getCurrency());
            body.put("nickName", userData.getNickName());
            body.put("paymentInterval", subscriptionModel.getNewSubscription().getPaymentInterval());
            body.put("settleCurrency", "");
            body.put("subscribeType", subscriptionModel.getNewSubscription().getSubscribeType());
            onSubscribeRequested(body);
            return;
        }
        // When the user is already subscribed, a pending new subscription leads to the change
        // dialog; otherwise the subscription dialog opens.
        if (subscriptionModel.getNewSubscription() != null && subscriptionModel.getNewSubscription().getChannelId() != null) {
            showSubscribeDialogFor(true);
            return;
        }
        showSubscribeDialogFor(false);
    }

    @Override
    public void onEdit() {
        expanded = !expanded;
        updateVisibility();
    }

    /**
     * Sends the creatorName field as the user name. On success it shows a toast, refreshes and
     * notifies, resets the subscription state, and closes the subscription dialog if it is
     * showing.
     */
    public final void submitPayment(String channelId, String userName, String currency, String amount, String settleCurrency, String paymentInterval) {
        SocialManager.getInstance().enableAutoRenew(channelId, creatorName, currency, amount + "", settleCurrency, paymentInterval, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastHelper.showInfoResId(StringIds.auto_renew_enabled);
                refreshContentAndNotify();
                onSubscriptionChangedReset();
                if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                    unsubscribeDialog.dismiss();
                }
            }

            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
            }
        });
    }

    /**
     * Uses the channel id of the current subscription. On success it closes both the subscription
     * dialog and the confirm dialog; on error only a toast appears and the confirm dialog stays
     * open.
     */
    public final void cancelSubscription() {
        SocialManager.getInstance().closeAutoRenew(subscriptionModel.getCurrentSubscription().getChannelId(), creatorName, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastHelper.showInfoResId(StringIds.auto_renew_closed);
                onSubscriptionChangedReset();
                if (unsubscribeDialog != null && unsubscribeDialog.isShowing()) {
                    unsubscribeDialog.dismiss();
                }
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
            }

            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
            }
        });
    }
}
