/*
 * Builds the creator settings tab. When the tab is first shown, or on pull-to-refresh, it works
 * out the user's roles and then either loads the channel configuration or shows an apply, waiting
 * or create-channel state. loadUserRole skips the server role check when the creator flag and a
 * per-user cached affiliate flag are both set, and goes straight to getCreatorCfg. A loaded
 * ChannelModel is kept in channelModel and drawn by showChannelInfo. Edits to the name, join type,
 * privacy selectors and auto-affiliate checkbox go through SocialManager, and most successful
 * edits reload the config. The tab also reacts to an EventBus refresh event and to RalviRaDialog
 * results.
 */
package com.dravadex.pro.ui.setting.creator;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.social.UserRole;
import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.setting.BaseSettingTab;
import com.dravadex.pro.ui.setting.creator.monetisation.MonetizationActivity;
import com.dravadex.pro.ui.setting.creator.page.ApplyCreatorActivity;
import com.dravadex.pro.ui.setting.creator.page.ModeratorListActivity;
import com.dravadex.pro.ui.setting.creator.page.MuteListActivity;
import com.dravadex.pro.ui.setting.creator.page.StartChannelActivity;
import com.dravadex.pro.ui.setting.creator.view.TypeSelectView;
import com.dravadex.pro.ui.web.WebViewActivity;
import androidx.annotation.NonNull;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.callback.IndexedConsumer;
import app.callback.RequestCallback;
import ui.click.DebouncedClickListener;
import compat.ColorUtil;
import app.config.DomainConfig;
import event.UiEvent;
import app.ui.ClipboardUtils;
import app.ui.DialogUtils;
import app.ralvira.RalviRaDialog;
import app.prefs.PrefsRegistry;
import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;
import app.util.StringUtils;
import alert.UserManagerProvider;
import ui2.LoadingDialog;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps view references and role flags that the callbacks share. isCreator, isAffiliate and
 * isAssistant are written by loadUserRole and read by the refresh listener, showChannelInfo,
 * updateAutoAffiliateView and onApplyClick.
 */
public class CreatorTabFragment extends BaseSettingTab implements RalviRaDialog.ResultListener {

    /**
     * Prefix for the per-user cached affiliate flag. The user id is appended, so user 42 gives
     * "KEY_SP_USER_AFFILIATE_42". A stored 1 means the last role response contained "Affiliate";
     * reads default to 0.
     */
    public final String AFFILIATE_KEY = "KEY_SP_USER_AFFILIATE_";

    public SmartRefreshLayout refreshLayout;

    public LinearLayout createLayout;
    public TextView statusText;
    public TextView actionButton;
    public LinearLayout channelLayout;
    public LinearLayout bottomLayout;
    public LinearLayout channelInfoLayout;
    public TextView startChannelButton;
    public EditText channelNameInput;
    public TextView channelUrlText;
    public TextView saveButton;
    public ImageView copyUrlButton;
    public LinearLayout privacyLayout;
    public TextView affiliateApplyText;
    public ImageView autoAffiliateToggle;
    public View ralviRaView;
    public TypeSelectView joinTypeSelect;
    public TypeSelectView livePositionSelect;
    public TypeSelectView featuredTradeSelect;
    public View muteListView;
    public View moderatorListView;

    /**
     * Created on first use, either by the paid-access edit button or by picking join-type index 1,
     * and then reused. This tab receives its result through onResult.
     */
    public RalviRaDialog monetizationDialog;

    /**
     * Stays null until getCreatorCfg returns a channel, which is why the class checks it for null
     * in many places. A later response without a channel does not clear it.
     */
    public ChannelModel channelModel;
    public boolean isCreator = false;
    public boolean isAffiliate = false;
    /**
     * Mirrors the privacy authority's autoAffAccess field. Any value other than "N" counts as on.
     */
    public boolean autoAffiliate = false;
    public boolean isAssistant = false;

    public LoadingDialog loadingDialog;

    public CreatorTabFragment(Context context) {
        super(context);
        inflate(context, Layouts.layout_tab_creator, this);
        initViews();
    }

    private String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Decides which state the tab shows. The shortcut path makes no role request and leaves hiding
     * loadingDialog to getCreatorCfg's callbacks. The network path hides it at the end of either
     * callback.
     */
    public void loadUserRole() {
        int userId = UserManagerProvider.getInstance().getUserStateInfo().userId;
        boolean isUserCreator = SocialManager.getInstance().isCreator();
        int affiliateFlag = PrefsRegistry.getDefaultPrefs().getInt(AFFILIATE_KEY + userId, 0);
        // Both conditions are required. For example, a creator whose cached flag is 0 still goes
        // to the server so the affiliate role can be confirmed.
        if (isUserCreator && affiliateFlag == 1) {
            isCreator = true;
            isAffiliate = true;
            actionButton.setVisibility(View.GONE);
            getCreatorCfg();
            return;
        }
        // Both callbacks close the refresh header, because this method can be started by
        // pull-to-refresh as well as by first load.
        SocialManager.getInstance().getRoleTypes(new RequestCallback<UserRole>() {
            @Override
            public void onError(DravadexException error) {
                loadingDialog.hide();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }

            @Override
            public void onSuccess(UserRole data) {
                List<String> roles = data.getRoleTypes();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.closeHeaderOrFooter();
                }
                // An empty role list means the user has no creator-related role yet, so the apply
                // status decides between the apply, waiting and create states.
                if (!roles.isEmpty()) {
                    if (roles.contains("Affiliate")) {
                        isAffiliate = true;
                        // The cached flag is written as 1 here. A later response without
                        // "Affiliate" clears it and resets isAffiliate.
                        PrefsRegistry.getDefaultPrefs().putInt(AFFILIATE_KEY + userId, 1);
                    } else {
                        isAffiliate = false;
                        PrefsRegistry.getDefaultPrefs().putInt(AFFILIATE_KEY + userId, 0);
                    }
                    isCreator = roles.contains("Creator");
                    // Storing the creator result in SocialManager feeds the isCreator() check that
                    // the shortcut path reads next time.
                    SocialManager.getInstance().setCreator(isCreator);
                    isAssistant = roles.contains("Assistant");
                    if (isCreator) {
                        getCreatorCfg();
                    } else {
                        // An assistant gets the button hidden and disabled. Any other non-creator
                        // gets it visible and enabled. Its text and background are left as they
                        // are here.
                        actionButton.setVisibility(isAssistant ? View.GONE : View.VISIBLE);
                        actionButton.setEnabled(!isAssistant);
                    }
                } else {
                    checkApplyStatus();
                }
                loadingDialog.hide();
            }
        });
    }

    /**
     * Loads the channel configuration. Both callbacks hide the loading dialog and close the
     * refresh header; refreshLayout is always assigned by then, because initViews runs in the
     * constructor.
     */
    private void getCreatorCfg() {
        SocialManager.getInstance().loadChannelConfig(new RequestCallback<ChannelModel>() {
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
                refreshLayout.closeHeaderOrFooter();
                loadingDialog.hide();
            }

            @Override
            public void onSuccess(ChannelModel data) {
                loadingDialog.hide();
                refreshLayout.closeHeaderOrFooter();
                // A response with no channel shows the create-channel state and keeps whatever
                // channelModel held before.
                if (data != null && data.getChannel() != null) {
                    channelModel = data;
                    showChannelInfo();
                } else {
                    showCreateChannelState();
                }
            }
        });
    }

    /**
     * The order of this list matters: the join-type callback treats index 0 as open and index 1 as
     * paid access.
     */
    private List<String> getJoinList() {
        return Arrays.asList(
                getStringRes(Strings.open),
                getStringRes(Strings.paid_access)
        );
    }

    /**
     * Same as getJoinList with index 2 for affiliate-only added. showChannelInfo installs it only
     * for affiliates.
     */
    private List<String> getJoinListWithAffiliateOnly() {
        return Arrays.asList(
                getStringRes(Strings.open),
                getStringRes(Strings.paid_access),
                getStringRes(Strings.affiliate_only)
        );
    }

    /**
     * The chosen label text itself, not its index, is sent as the value of the livePosition or
     * featuredTrade field.
     */
    private List<String> getTradeList() {
        return Arrays.asList(
                getStringRes(Strings.disable),
                getStringRes(Strings.favorite),
                getStringRes(Strings.subscription),
                getStringRes(Strings.points)
        );
    }

    /**
     * Any type other than "Free" or "RalviRa" is shown as affiliate-only. The paid-access
     * section is visible only for "RalviRa".
     */
    private void setJoinType(String type) {
        // type must not be null, because equals is called on it. Values come from the stored
        // channel authority's subscribeType.
        if (type.equals("Free")) {
            joinTypeSelect.setType(Strings.open);
            ralviRaView.setVisibility(View.GONE);
        } else if (type.equals("RalviRa")) {
            joinTypeSelect.setType(Strings.paid_access);
            ralviRaView.setVisibility(View.VISIBLE);
        } else {
            joinTypeSelect.setType(Strings.affiliate_only);
            ralviRaView.setVisibility(View.GONE);
        }
    }

    /**
     * A blank channelId falls back to the loaded channel's id. If no channel is loaded, the method
     * returns without sending anything. The three empty strings fill the remaining parameters of
     * setChannelAuthority.
     */
    public final void applyChannelPrivacy(String subscribeType, String channelId) {
        if (StringUtils.isBlank(channelId)) {
            if (channelModel == null || channelModel.getChannel() == null) {
                return;
            }
            channelId = channelModel.getChannel().getChannelId();
        }
        SocialManager.getInstance()
                .setChannelAuthority(subscribeType, channelId, "", "", "", new RequestCallback<String>() {
                    @Override
                    public void onError(DravadexException error) {
                        DravadexSnackbar.showError(error.errorMsg);
                        if (channelModel != null) {
                            // On failure the selector goes back to the last subscribeType the
                            // server returned, undoing the choice the user just made.
                            setJoinType(channelModel.getChannelAuthority().subscribeType);
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        ToastHelper.showInfoResId(Strings.upload_success);
                        // Reloading the config makes showChannelInfo redraw from the server's
                        // state rather than the local selection.
                        getCreatorCfg();
                    }
                });
    }

    /**
     * Asks the server about an existing creator application. Success is treated as "no pending
     * application" and shows the apply state; the error code picks the other states.
     */
    public void checkApplyStatus() {
        SocialManager.getInstance().checkApply(new RequestCallback<String>() {
            @Override
            public void onError(DravadexException error) {
                int errorCode = error.errorCode;
                // application already submitted
                if (errorCode == 510003) {
                    // The waiting state leaves the button visible but disabled with the stroke
                    // background, and hides the channel layout.
                    createLayout.setVisibility(View.GONE);
                    statusText.setText(Strings.watting_creator_apply);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(Strings.applied);
                    actionButton.setTextColor(ColorUtil.getColor(getContext(), Colors.color_text_content));
                    actionButton.setBackgroundResource(Drawables.comm_bottom_button_stroke_bg);
                    actionButton.setEnabled(false);
                    channelLayout.setVisibility(View.GONE);
                } else if (errorCode == 510004) {
                    // show the create-channel state and reload the channel config
                    showCreateChannelState();
                    getCreatorCfg();
                } else {
                    // Any other error code falls back to the apply state, so the user can still
                    // apply.
                    showApplyCreatorState();
                }
            }

            @Override
            public void onSuccess(String data) {
                showApplyCreatorState();
            }
        });
    }

    /**
     * Shows the enabled apply button. ApplyCreatorActivity opens on click unless the user is an
     * assistant.
     */
    public final void showApplyCreatorState() {
        createLayout.setVisibility(View.GONE);
        channelLayout.setVisibility(View.VISIBLE);
        statusText.setText(Strings.check_apply2);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(Strings.apply);
        actionButton.setTextColor(ColorUtil.getColor(getContext(), Colors.color_text_content));
        actionButton.setBackgroundResource(Drawables.comm_bottom_button_bg);
        actionButton.setEnabled(true);
    }

    /**
     * Hides and disables the action button and shows the create layout, so the apply button cannot
     * be clicked from this state.
     */
    public final void showCreateChannelState() {
        statusText.setText(Strings.creator_title);
        createLayout.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        channelLayout.setVisibility(View.VISIBLE);
        actionButton.setEnabled(false);
    }

    /**
     * Runs once from the constructor. It binds every view, sets the click and text listeners, and
     * ends by registering with EventBus.
     */
    public final void initViews() {
        refreshLayout = findViewById(Ids.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A user known to be both creator and affiliate only needs the channel config
                // reloaded; anyone else goes through the full role lookup again.
                if (isCreator && isAffiliate) {
                    getCreatorCfg();
                } else {
                    loadUserRole();
                }
            }
        });

        loadingDialog = new LoadingDialog(getContext());

        createLayout = findViewById(Ids.create_layout);
        statusText = findViewById(Ids.tv_status);
        actionButton = findViewById(Ids.btn_action);
        // Starts disabled and stays disabled until a role result or a state method enables it.
        actionButton.setEnabled(false);

        channelLayout = findViewById(Ids.layout_channel);
        bottomLayout = findViewById(Ids.bottom_layout);
        channelNameInput = findViewById(Ids.et_channel_name);
        channelInfoLayout = findViewById(Ids.channel_create_layout);
        startChannelButton = findViewById(Ids.tv_start_channel);
        // Hidden until showChannelInfo has a channel to show.
        channelInfoLayout.setVisibility(View.GONE);
        channelUrlText = findViewById(Ids.tv_url);
        saveButton = findViewById(Ids.tv_save);
        copyUrlButton = findViewById(Ids.iv_copy_link);

        affiliateApplyText = findViewById(Ids.tv_affiliate_apply);
        affiliateApplyText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String url = DomainConfig.getAffiliateApplyUrl();
                WebViewActivity.start(getContext(), "Acme Affiliate Application", url);
                PointReporter.getInstance().trackPageView("setting_creator_affiliate_apply");
            }
        });

        autoAffiliateToggle = findViewById(Ids.iv_automatic_affiliate);
        autoAffiliateToggle.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The flag is flipped first so that updateAutoAffiliateView and saveAutoAffiliate
                // both read the new value.
                autoAffiliate = !autoAffiliate;
                updateAutoAffiliateView();
                saveAutoAffiliate();
                PointReporter.getInstance().trackPageView("setting_creator_automatic_affiliate");
            }
        });
        // Hidden until updateAutoAffiliateView finds the user is an affiliate.
        autoAffiliateToggle.setVisibility(View.GONE);

        ralviRaView = findViewById(Ids.paid_access_layout);
        findViewById(Ids.tv_edit_paid_access).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (monetizationDialog == null) {
                    monetizationDialog = new RalviRaDialog(getContext(), CreatorTabFragment.this);
                }
                // Binds the current channel authority on every open, so the dialog shows the
                // latest loaded values. This requires channelModel to be loaded.
                monetizationDialog.bindAuthority(channelModel.getChannelAuthority());
                monetizationDialog.show();
                PointReporter.getInstance().trackPageView("setting_creator_mon_edit");
            }
        });

        findViewById(Ids.tv_earnings).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MonetizationActivity.start(getContext());
                PointReporter.getInstance().trackPageView("setting_creator_mon_performance");
            }
        });

        privacyLayout = findViewById(Ids.privacy_layout);
        joinTypeSelect = findViewById(Ids.view_join_type);
        livePositionSelect = findViewById(Ids.view_live_position);
        featuredTradeSelect = findViewById(Ids.view_featured_trade);
        setupJoinTypeSelectors();

        muteListView = findViewById(Ids.view_mute_list);
        moderatorListView = findViewById(Ids.view_moderator_list);
        muteListView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                MuteListActivity.start(getContext());
                PointReporter.getInstance().trackPageView("setting_creator_muteList");
            }
        });
        moderatorListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the moderator list only when a channel is loaded, but the page view is
                // tracked either way.
                if (channelModel != null) {
                    ModeratorListActivity.launch(getContext(), channelModel.getChannel().getChannelId());
                }
                PointReporter.getInstance().trackPageView("setting_creator_moderatorList");
            }
        });

        // These lambdas forward to the public handler methods below.
        startChannelButton.setOnClickListener(v -> onStartChannelClick(v));
        copyUrlButton.setOnClickListener(v -> onCopyUrlClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));

        channelNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the URL preview by keeping everything before the first occurrence of
                // the saved name and appending the typed text. For example, url "s/alpha" with
                // name "alpha" gives index 2, so typing "beta" shows "s/beta".
                if (channelModel != null && channelModel.getChannel() != null) {
                    String originalName = channelModel.getChannel().getChannelName();
                    String url = channelModel.getChannel().getChannelUrl();
                    int index = url.indexOf(originalName);
                    // If the saved name does not occur in the URL, the preview is left unchanged.
                    if (index >= 0) {
                        channelUrlText.setText(url.substring(0, index) + editable.toString());
                    }

                    // Save is enabled only for non-empty text that differs from the saved name.
                    // Typing "alpha" back when the saved name is "alpha" disables it again.
                    boolean enabled = editable.length() > 0 && !editable.toString().equals(originalName);
                    saveButton.setEnabled(enabled);
                    saveButton.setTextColor(ColorUtil.getColor(getContext(),
                            enabled ? Colors.color_text_highlight : Colors.color_text_secondary));
                    saveButton.setBackgroundResource(enabled ? Drawables.comm_bottom_button_bg : Drawables.comm_bottom_button_stroke_bg);
                }
            }
        });

        actionButton.setOnClickListener(v -> onApplyClick(v));
        // Because of this registration, onAttachedToWindow checks isRegistered before registering.
        // Otherwise the first attach would register the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    public final void onStartChannelClick(View v) {
        StartChannelActivity.start(getContext());
    }

    public final void onCopyUrlClick(View v) {
        // The check uses the name field rather than the URL text, because the URL preview is built
        // from the name.
        if (TextUtils.isEmpty(channelNameInput.getText())) {
            DravadexSnackbar.showErrorResId(Strings.empty_channel_name);
        } else {
            ClipboardUtils.copyText(getContext(), channelUrlText.getText().toString());
            DravadexSnackbar.showInfoResId(Strings.coped);
        }
    }

    public final void onSaveClick(View v) {
        // Always takes the createChannel path (shouldChangePrivacy true), so the empty
        // subscribeType is not used.
        saveChannel(channelNameInput.getText().toString(), channelUrlText.getText().toString(), true, "");
    }

    public final void onApplyClick(View v) {
        // Assistants never open the apply page, even if the button has been made clickable.
        if (isAssistant) {
            return;
        }
        ApplyCreatorActivity.start(getContext());
    }

    /**
     * Loads with a loading dialog only on the first visible call and only while no channel is
     * loaded. Later updates rely on pull-to-refresh, the EventBus event or dialog results.
     */
    public void loadOnVisible(boolean isFirst) {
        if (isFirst && channelModel == null) {
            loadingDialog.show();
            loadUserRole();
        }
    }

    /**
     * An empty name is rejected before any request. With shouldChangePrivacy true it calls
     * createChannel and then reloads the config. With false it calls createChannelInfo and passes
     * the returned channel id and subscribeType to applyChannelPrivacy, which reloads the config
     * when it succeeds.
     */
    public final void saveChannel(final String name, final String url, final boolean shouldChangePrivacy,
                                  final String subscribeType) {
        if (TextUtils.isEmpty(name)) {
            DravadexSnackbar.showErrorResId(Strings.empty_channel_name);
            return;
        }
        if (shouldChangePrivacy) {
            SocialManager.getInstance().createChannel(name, url,
                    new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException error) {
                            ToastHelper.showError(error.errorMsg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            ToastHelper.showInfoResId(Strings.save_changes);
                            getCreatorCfg();
                        }
                    });
        } else {
            SocialManager.getInstance().createChannelInfo(name, url,
                    new RequestCallback<ChannelModel.Channel>() {
                        @Override
                        public void onError(DravadexException error) {
                            ToastHelper.showError(error.errorMsg);
                        }

                        @Override
                        public void onSuccess(ChannelModel.Channel data) {
                            ToastHelper.showInfoResId(Strings.save_changes);
                            applyChannelPrivacy(subscribeType, data.getChannelId());
                        }
                    });
        }
    }

    /**
     * The checkbox is shown only to affiliates, and its image is set only when it is shown.
     */
    public final void updateAutoAffiliateView() {
        autoAffiliateToggle.setVisibility(isAffiliate ? View.VISIBLE : View.GONE);
        if (isAffiliate) {
            autoAffiliateToggle.setImageResource(autoAffiliate ? Drawables.ic_checkbox_on : Drawables.ic_checkbox_off);
        }
    }

    /**
     * Sends one privacy field. Nothing is sent unless a privacy authority has been loaded. Success
     * shows a message but neither updates channelModel nor reloads; the selector already shows the
     * new value.
     */
    public final void updatePrivacyField(String fieldName, String fieldValue) {
        if (channelModel == null || channelModel.getPrivacyAuthority() == null) {
            return;
        }
        loadingDialog.show();
        SocialManager.getInstance()
                .setPrivacyAuthority(fieldName, fieldValue, new RequestCallback<String>() {
                    @Override
                    public void onError(DravadexException error) {
                        DravadexSnackbar.showError(error.errorMsg);
                        loadingDialog.hide();
                    }

                    @Override
                    public void onSuccess(String data) {
                        DravadexSnackbar.showInfoResId(Strings.save_success);
                        loadingDialog.hide();
                    }
                });
    }

    public final void setupJoinTypeSelectors() {
        joinTypeSelect.setTitles(Strings.join_type_title, Strings.join_type_sub_title);
        joinTypeSelect.setTypeList(Strings.join_type_pop_title, getJoinList(), new IndexedConsumer<String>() {
            @Override
            public void onResult(String data, int index) {
                // Picking paid access sends no request here. The dialog's onResult then either
                // reloads everything or restores the stored join type.
                if (index == 1) {
                    if (monetizationDialog == null) {
                        monetizationDialog = new RalviRaDialog(getContext(), CreatorTabFragment.this);
                    }
                    monetizationDialog.bindAuthority(channelModel.getChannelAuthority());
                    monetizationDialog.show();
                    return;
                }
                if (channelModel != null && channelModel.getChannel() != null) {
                    // Index 1 never reaches this line; it opens the paid-access dialog instead.
                    // Index 2 exists only in getJoinListWithAffiliateOnly, which is installed for affiliates.
                    String type = index == 0 ? "Free" : "OnlyAffiliateJoin";
                    applyChannelPrivacy(type, "");
                }
            }
        });
        joinTypeSelect.getWarnView().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                DialogUtils.showMessageDialog(getContext(), Strings.join_type_warn_title, Strings.join_type_pop_warn);
            }
        });

        // Passing 0 as the second title resource gives this selector no subtitle id.
        livePositionSelect.setTitles(Strings.live_position_title, 0);
        livePositionSelect.setTypeList(Strings.live_position_title, getTradeList(), new IndexedConsumer<String>() {
            @Override
            public void onResult(String data, int index) {
                livePositionSelect.setType(data);
                updatePrivacyField("livePosition", data);
            }
        });

        featuredTradeSelect.setTitles(Strings.featured_trade_title, 0);
        featuredTradeSelect.setTypeList(Strings.featured_trade_title, getTradeList(), new IndexedConsumer<String>() {
            @Override
            public void onResult(String data, int index) {
                featuredTradeSelect.setType(data);
                updatePrivacyField("featuredTrade", data);
            }
        });
    }

    /**
     * Without a channel it shows the create layout with an enabled "start" button and returns.
     * Otherwise it fills the name and URL fields (which also runs the text watcher) and applies
     * the privacy and join-type settings.
     */
    public final void showChannelInfo() {
        if (channelModel == null || channelModel.getChannel() == null) {
            createLayout.setVisibility(View.VISIBLE);
            actionButton.setText(Strings.start);
            actionButton.setTextColor(ColorUtil.getColor(getContext(), Colors.color_text_primary));
            actionButton.setBackgroundResource(Drawables.comm_bottom_button_bg);
            actionButton.setEnabled(true);
            return;
        }
        channelNameInput.setText(channelModel.getChannel().getChannelName());
        channelUrlText.setText(channelModel.getChannel().getChannelUrl());
        channelInfoLayout.setVisibility(View.VISIBLE);
        createLayout.setVisibility(View.GONE);

        ChannelModel.PrivacyAuthority authority = channelModel.getPrivacyAuthority();
        if (authority != null) {
            livePositionSelect.setType(authority.getLivePosition());
            featuredTradeSelect.setType(authority.getFeaturedTrade());
            // The comparison ignores case and a null value does not equal "N". So "n" turns it
            // off, while null or "Y" turns it on.
            autoAffiliate = !"N".equalsIgnoreCase(authority.getAutoAffAccess());
            affiliateApplyText.setVisibility(isAffiliate ? View.GONE : View.VISIBLE);
            updateAutoAffiliateView();
        }
        if (isAffiliate) {
            // Affiliates get the three-item list with affiliate-only at index 2. Everyone else
            // keeps the two-item list that setupJoinTypeSelectors installed.
            joinTypeSelect.setTypeList(getJoinListWithAffiliateOnly());
        }
        actionButton.setVisibility(View.GONE);
        // When a channel authority is present, the join type is set from it and privacyLayout is
        // hidden. The layout is shown only when that authority is missing.
        if (channelModel.getChannelAuthority() != null) {
            setJoinType(channelModel.getChannelAuthority().subscribeType);
            privacyLayout.setVisibility(View.GONE);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void saveAutoAffiliate() {
        updatePrivacyField("autoAffAccess", autoAffiliate ? "Y" : "N");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps this from double-registering after the registration that initViews
        // already did, while still registering again after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops refresh events from reaching a tab that is off screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Matches the event name without regard to case. Any other event is ignored.
        if (event.name.equalsIgnoreCase("UI_EVENT_CREATOR_REFRESH")) {
            loadUserRole();
        }
    }

    @Override
    public void onResult(boolean changed) {
        if (changed) {
            ToastHelper.showInfoResId(Strings.upload_success);
            loadUserRole();
        } else if (channelModel != null) {
            setJoinType(channelModel.getChannelAuthority().subscribeType);
        }
    }
}
