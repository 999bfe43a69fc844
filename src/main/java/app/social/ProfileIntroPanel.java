/*
 * Drives the profile header: avatar, nickname, a self-introduction the owner can edit and save,
 * and a subscription button whose text and visibility follow a ResumeSubscriptionModel. bindViews
 * must run first: it reads the intro length limit from ConfigManager, finds the views, hides the
 * subscription area in read-only mode and wires the counter, save and action handlers. setUserData
 * fills in the intro and profile, and setEditMode swaps between the text and the editor. refresh
 * passes a model to updateSubscriptionState, which picks the button label through
 * showNewSubscription and needsRestart. The action button calls the ResumeCallback.
 */
package app.social;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;

import resources.Ids;
import resources.Strings;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui2.ToastHelper;

import app.ui.ImageLoader;

public class ProfileIntroPanel extends SectionBase {
    public TextView introText;
    public EditText introEdit;
    public TextView counter;
    public Button saveButton;
    public Button actionButton;
    public LinearLayout editLayout;
    public LinearLayout subscriptionLayout;
    public LinearLayout extraLayout;
    public ImageView avatarView;
    public TextView nicknameView;
    /**
     * Used only in the counter text. 1000 is the default until bindViews reads the profile limit.
     */
    public int maxIntroLength = 1000;
    /**
     * May be null, in which case the action button does nothing.
     */
    public ResumeCallback listener;

    public ProfileIntroPanel(Activity activity, boolean readOnly, String creatorId, ResumeCallback listener) {
        super(activity, readOnly, creatorId);
        this.listener = listener;
    }

    private void onSaveClicked(View v) {
        // Blank text is refused locally. Otherwise the text is sent as selfIntroduction, and
        // IntroSaveCallback updates introText on success.
        if (StringUtils.isBlank(introEdit.getText().toString())) {
            ToastHelper.showErrorResId(Strings.introEmpty);
        } else {
            SocialManager.getInstance().saveChannelConfig("selfIntroduction", introEdit.getText().toString(), new IntroSaveCallback(this));
        }

    }

    private void onActionClicked(View v) {
        if (listener != null) {
            listener.openSubscription();
        }
    }

    private void updateCounter(int count) {
        // Example: 37 characters with a limit of 1000 show "37/1000".
        counter.setText(count + "/" + maxIntroLength);
    }

    /**
     * Maps payment interval codes to button text; for example, "PerQuarter" gives "Quarterly". Any
     * other value gives an empty string, and a null value throws.
     */
    public final String periodLabel(String value) {
        if (value.equals("PerMonth")) {
            return "Monthly";
        } else if (value.equals("PerQuarter")) {
            return "Quarterly";
        } else if (value.equals("PerYear")) {
            return "Annually";
        } else if (value.equals("Forever")) {
            return "One Time";
        }
        return "";
    }

    public void bindViews(View root) {
        // Falls back to 1000 when no creator profile is loaded.
        maxIntroLength = ConfigManager.creatorProfile == null ? 1000 : ConfigManager.creatorProfile.maxSelfIntroductionLength;

        introText = root.findViewById(Ids.introText);
        introEdit = root.findViewById(Ids.introEdit);
        saveButton = root.findViewById(Ids.saveButton);
        actionButton = root.findViewById(Ids.actionButton);
        avatarView = root.findViewById(Ids.avatarImage);
        nicknameView = root.findViewById(Ids.nicknameText);
        subscriptionLayout = root.findViewById(Ids.subscriptionLayout);
        counter = root.findViewById(Ids.introCounter);
        editLayout = root.findViewById(Ids.introEditLayout);
        extraLayout = root.findViewById(Ids.introExtraLayout);

        // Read-only viewers never see the subscription area. When the panel is not read-only,
        // introText starts with the placeholder until setUserData replaces it.
        if (readOnly) {
            subscriptionLayout.setVisibility(View.GONE);
        } else {
            introText.setText(activity.getString(Strings.introPlaceholder));
        }

        counter.setText("0/" + maxIntroLength);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the characters of the current editor text on every change, including the
                // setText call in setUserData.
                updateCounter(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        saveButton.setOnClickListener(v -> onSaveClicked(v));
        actionButton.setOnClickListener(v -> onActionClicked(v));
    }

    public void setEditMode(boolean edit) {
        if (edit) {
            introText.setVisibility(View.GONE);
            introEdit.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            introText.setVisibility(View.VISIBLE);
            introEdit.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
        }
    }

    public void refresh(ResumeSubscriptionModel model) {
        updateSubscriptionState(model);
    }

    /**
     * Does nothing before bindViews, while actionButton is still null.
     */
    public final void showNewSubscription(ResumeSubscriptionModel model) {
        if (actionButton != null) {
            String actionString = "";
            // For type RalviRa, a Forever interval yields "Get access for $" plus the amount
            // formatted with scale 2. Any other interval yields "Subscribe $" plus that amount and
            // the periodLabel, for example "Subscribe $<amount> Monthly" for PerMonth. An unknown
            // type leaves the text empty.
            if (model.getNewSubscription().getSubscribeType().equals("RalviRa")) {
                if (model.getNewSubscription().getPaymentInterval().equals("Forever")) {
                    actionString = "Get access for $" + NumberFormatUtils.formatFixedHalfUp(model.getNewSubscription().getAmount(), 2);
                } else {
                    actionString = "Subscribe $" + NumberFormatUtils.formatFixedHalfUp(model.getNewSubscription().getAmount(), 2) + " " + periodLabel(model.getNewSubscription().getPaymentInterval());
                }
            } else if (model.getNewSubscription().getSubscribeType().equals("Free")) {
                actionString = activity.getResources().getString(Strings.freeSubscribe);
            } else if (model.getNewSubscription().getSubscribeType().equals("OnlyAffiliateJoin")) {
                actionString = activity.getResources().getString(Strings.affiliateJoin);
            }
            actionButton.setText(actionString);
        }
    }

    public final void updateSubscriptionState(ResumeSubscriptionModel model) {
        // Read-only mode always hides the area; a null model leaves everything as it was.
        if (!readOnly) {
            if (model != null) {
                // Order matters: not being subscribed is checked first, then a pending restart
                // with a changed plan, and only then the current plan details.
                if (!model.isSubscribed()) {
                    subscriptionLayout.setVisibility(View.VISIBLE);
                    showNewSubscription(model);
                } else if (needsRestart(model)) {
                    actionButton.setText(activity.getString(Strings.renewSubscription));
                    subscriptionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Current plan types other than Free and RalviRa leave visibility as it
                    // was. A free plan shows the button only to resume paused content.
                    if (model.getCurrentSubscription().getSubscribeType().equals("Free")) {
                        if (model.getCurrentSubscription().isPauseContent()) {
                            actionButton.setText(activity.getString(Strings.resumeContent));
                            subscriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            subscriptionLayout.setVisibility(View.GONE);
                        }
                    } else if (model.getCurrentSubscription().getSubscribeType().equals("RalviRa")) {
                        // A Forever current plan shows the button only to resume paused content.
                        // Otherwise, plans without auto-renewal offer renewal, and paused
                        // auto-renewal offers to resume it.
                        if (model.getCurrentSubscription().getSubscribeType().equals("AffiliateAutoSub") || model.getCurrentSubscription().getPaymentInterval().equals("Forever")) {
                            if (model.getCurrentSubscription().isPauseContent()) {
                                actionButton.setText(activity.getString(Strings.resumeContent));
                                subscriptionLayout.setVisibility(View.VISIBLE);
                            } else {
                                subscriptionLayout.setVisibility(View.GONE);
                            }
                        } else if (!model.getCurrentSubscription().isAutoRenewal()) {
                            actionButton.setText(activity.getString(Strings.renewSubscription));
                            subscriptionLayout.setVisibility(View.VISIBLE);
                        } else if (model.getCurrentSubscription().isPauseAutoRenewal()) {
                            actionButton.setText(activity.getString(Strings.resumeAutoRenewal));
                            subscriptionLayout.setVisibility(View.VISIBLE);
                        } else {
                            subscriptionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            subscriptionLayout.setVisibility(View.GONE);
        }
    }

    // True when a restart is pending and the new plan differs from the current one.
    public final boolean needsRestart(ResumeSubscriptionModel model) {
        // Returns false when either subscription is missing or no restart is flagged. Example: a
        // flagged restart with current RalviRa PerMonth, new RalviRa PerYear and equal amounts
        // gives true from the interval check.
        if (model.getCurrentSubscription() != null && model.getNewSubscription() != null) {
            ResumeSubscriptionModel.CurrentSubscription currentSubscription = model.getCurrentSubscription();
            ResumeSubscriptionModel.NewSubscription newSubscription = model.getNewSubscription();
            if (!model.getCurrentSubscription().isNeedRestart()) {
                return false;
            } else {
                if (!currentSubscription.getSubscribeType().equals(newSubscription.getSubscribeType())) {
                    return true;
                }
                if (!currentSubscription.getPaymentInterval().equals(newSubscription.getPaymentInterval())) {
                    return true;
                }
                if (currentSubscription.getAmount() != newSubscription.getAmount()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setUserData(UserData user) {
        introText.setText(user.getSelfIntroduction());
        introEdit.setText(user.getSelfIntroduction());
        // A blank introduction is replaced in introText by the placeholder, while introEdit keeps
        // the blank text.
        if (StringUtils.isBlank(user.getSelfIntroduction())) {
            introText.setText(activity.getString(Strings.introPlaceholder));
        }
        nicknameView.setText(user.getNickName());
        // Skips image loading once the activity is destroyed.
        if (!activity.isDestroyed()) {
            ImageLoader.loadCroppedImage(activity, user.getPhotoUri(), avatarView);
        }
    }

    public void onAttach() {

    }
}
