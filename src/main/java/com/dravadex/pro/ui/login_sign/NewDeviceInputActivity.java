package com.dravadex.pro.ui.login_sign;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.view.CodeEditText;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import compat.ColorUtil;
import app.util.StringUtils;
import ui2.DravadexSnackbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that takes two verification codes for a new device and runs a resend countdown.
 */
public class NewDeviceInputActivity extends BaseActivity {
    private Button confirmButton;
    private int countdownSeconds;
    private TextView countdownText;
    private CodeEditText codeInput1;
    private CodeEditText codeInput2;
    private String firstCode = "";
    private TextView helpText;
    private AppCompatActivity hostActivity;
    private ImageView backButton;
    private String maskedContact;
    private TextView resendButton;
    private LinearLayout resendLayout;
    private TextView resendHint;
    private String secondCode = "";
    private TextView tipText;
    private Timer countdownTimer;

    public NewDeviceInputActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityNewDeviceInput);
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.countdownTimer.cancel();
    }

    private void initViews() {
        this.hostActivity = this;
        this.backButton = findViewById( ResourceIds.back);
        this.tipText = findViewById( ResourceIds.tipText);
        this.codeInput1 = findViewById( ResourceIds.firstCodeInput);
        this.resendButton = findViewById( ResourceIds.resendButton);
        this.resendLayout = findViewById( ResourceIds.resendLayout);
        this.resendHint = findViewById( ResourceIds.resendHint);
        this.countdownText = findViewById( ResourceIds.countdownText);
        this.codeInput2 = findViewById( ResourceIds.secondCodeInput);
        this.helpText = findViewById( ResourceIds.helpText);
        this.confirmButton = findViewById( ResourceIds.actionButton);
        this.backButton.setOnClickListener( this::onBackClick );
        this.resendButton.setOnClickListener( this::onResendClick );
        this.helpText.setOnClickListener( this::onHelpClick );
        // The masked contact has to appear in the formatted tip, because the split around its
        // index sets it apart. It is wrapped in a white font tag with a space on each side before
        // HTML parsing.
        String tipTemplate = StringUtils.formatResource(ResourceIds2.newDeviceTip, this.maskedContact);
        String emailTag = this.maskedContact;
        int emailStart = tipTemplate.indexOf(emailTag);
        String before = tipTemplate.substring(0, emailStart);
        String after = tipTemplate.substring(emailStart + emailTag.length());
        String spanned = before + "<font color='#FFFFFF'> " + emailTag + " </font>" + after;
        this.tipText.setText(Html.fromHtml(spanned));
        this.codeInput1.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            // A code is stored only when its input reports completion, so a partly typed code
            // leaves the previous value, initially empty.
            public void onTextFinish(CharSequence text, int length) {
                NewDeviceInputActivity.this.firstCode = text.toString();
            }
        });
        this.codeInput2.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            public void onTextFinish(CharSequence text, int length) {
                NewDeviceInputActivity.this.secondCode = text.toString();
            }
        });
        // Resend starts disabled. The first tick enables it, since countdownSeconds starts at 0.
        this.resendLayout.setEnabled(false);

        this.resendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click restarts the countdown at 60 seconds. The next tick disables resend
                // again.
                NewDeviceInputActivity.this.countdownSeconds = 60;
            }
        });
        this.countdownTimer = new Timer();
        // Ticks start after 10 ms and repeat every 1000 ms on the timer thread, so all view
        // updates go through runOnUiThread.
        this.countdownTimer.schedule(new TimerTask() {
            public void run() {
                NewDeviceInputActivity.this.hostActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (NewDeviceInputActivity.this.countdownSeconds <= 0) {
                            NewDeviceInputActivity.this.resendButton.setVisibility(View.VISIBLE);
                            NewDeviceInputActivity.this.countdownText.setText("");
                            NewDeviceInputActivity.this.resendHint.setTextColor(ColorUtil.getColor(NewDeviceInputActivity.this.getBaseContext(), ColorRes.textEnabled));
                            NewDeviceInputActivity.this.resendLayout.setEnabled(true);
                            return;
                        }
                        NewDeviceInputActivity.this.resendHint.setTextColor(ColorUtil.getColor(NewDeviceInputActivity.this.hostActivity, ColorRes.textDisabled));
                        NewDeviceInputActivity.this.resendLayout.setEnabled(false);

                        // Post-decrement shows the value before lowering it. From 60 the label
                        // runs "(60s)" down to "(1s)", and the next tick at 0 enables resend.
                        int remaining = countdownSeconds--;
                        NewDeviceInputActivity.this.countdownText.setText("(" + remaining + "s)");
                    }
                });
            }
        }, 10, 1000);
        this.confirmButton.setOnClickListener( this::onConfirmClick );
    }


    private void onBackClick(View v) {
        this.finish();
    }

    private void onResendClick(View v) {

    }

    private void onHelpClick(View v) { }

    private void onConfirmClick(View v) {
        this.verifyCodes();
    }

    private void verifyCodes() {
        // Both codes need at least 6 characters, otherwise an error snackbar is shown.
        if (this.firstCode.length() < 6 || this.secondCode.length() < 6) {
            DravadexSnackbar.showError(this.getString(ResourceIds2.codeIncomplete));
        }
    }
}
