/*
 * Shows the final screen of a reset flow, with texts chosen by the "type" extra that start() puts
 * into the intent. Type 0 shows the generic title and message. Any other type puts the address
 * into a localized message, shows it highlighted and hides the content block. Both the back icon
 * and the confirm button only finish the activity.
 */
package com.dravadex.pro.ui.login_sign.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import app.util.StringUtils;

public class ResetConfirmActivity extends BaseActivity {

    public int resetType;
    public String email;
    public TextView titleText;
    public TextView messageText;
    public LinearLayout contentLayout;
    public Button confirmButton;

    private void initViews() {
        Intent intent = getIntent();
        // A missing "type" extra reads as 0, the generic texts. ResetEmailActivity passes 1 after
        // a confirmed email change.
        resetType = intent.getIntExtra("type", 0);
        email = intent.getStringExtra("email");

        findViewById(IdRes.iv_back).setOnClickListener(this::onCloseClicked);
        titleText = findViewById(IdRes.tv_title);
        messageText = findViewById(IdRes.tv_message);
        contentLayout = findViewById(IdRes.ll_content);
        confirmButton = findViewById(IdRes.btn_confirm);

        if(resetType == 0){
            titleText.setText(StringRes.reset_confirm_title);
            messageText.setText(StringRes.reset_confirm_message);
        }else{


            String fullText =  StringUtils.formatResource(StringRes.reset_confirm_email_message,email);

            // Highlight the address inside the localized message
            int emailIndex = fullText.indexOf(email);
            String before = fullText.substring(0, emailIndex);
            String after = fullText.substring(emailIndex + email.length());

           
            // Only the address is HTML-escaped, and it is wrapped in a white font tag padded with
            // a space on each side. Html.fromHtml then turns the markup into styled text.
            String html = before + "<font color='#FFFFFF'> " + TextUtils.htmlEncode(email) + " </font>" + after;
            messageText.setText(Html.fromHtml(html));
            contentLayout.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(this::onBackClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }

    public static void start(Context context, int type, String email) {
        Intent intent = new Intent(context, ResetConfirmActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reset_confirm);

        initViews();
    }
}
