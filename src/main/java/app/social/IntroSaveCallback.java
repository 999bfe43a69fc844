/*
 * Handles the reply to saving the self-introduction. On success it copies the text now in
 * introEdit into introText and confirms the save, so the shown text is whatever the editor holds
 * when the reply arrives. On failure it shows only the error.
 */
package app.social;

import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.network.exception.DravadexException;

import resources.Strings;

import app.callback.RequestCallback;

import ui2.ToastHelper;

public class IntroSaveCallback implements RequestCallback<ChannelModel> {
    private final ProfileIntroPanel panel;

    public IntroSaveCallback(ProfileIntroPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onError(DravadexException e) {
        ToastHelper.showError(e.errorMsg);
    }

    @Override
    public void onSuccess(ChannelModel channelModel) {
        panel.introText.setText(panel.introEdit.getText().toString());
        ToastHelper.showInfoResId(Strings.introSaved);
    }
}
