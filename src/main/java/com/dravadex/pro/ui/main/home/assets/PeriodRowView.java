/*
 * Lays out a single centered, non-wrapping row of period buttons from the static labels and keeps
 * at most one of them selected. bind stores the chosen label and listener, then posts buildButtons
 * so the buttons are made on a later pass of the view's message queue. A click on a different
 * button moves the selection and reports that button's text to the listener with index 0.
 */
package com.dravadex.pro.ui.main.home.assets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import app.callback.IndexedCallback;
import app.resources.ColorRes;
import app.resources.ResourceIdsA;
import app.util.DisplayUtils;

import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;

public class PeriodRowView extends FlexboxLayout {
    /**
     * Reads the static labels declared at the end of the class; static fields are set when the
     * class loads, before any instance exists, so the list is filled.
     */
    public List<String> periods = Arrays.asList(week, month, threeMonths, sixMonths, oneYear, all);
    public Button selectedButton;
    public String selectedPeriod = "";
    public IndexedCallback<String> listener;
    public Context context;

    public PeriodRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void bind(String selectedPeriod, IndexedCallback<String> listener) {
        this.selectedPeriod = selectedPeriod;
        this.listener = listener;

        post(new Runnable() {
            @Override
            public void run() {
                buildButtons();
            }
        });
    }

    public final void buildButtons() {
        // The match against selectedPeriod is by exact string; if nothing matches, no button
        // starts selected and selectedButton stays null until a click.
        for (String period : periods) {
            Button button = new Button(context);
            button.setTextSize(16);
            button.setText(period);
            button.setBackgroundResource(ResourceIdsA.bg_period_button);
            button.setTextColor(ContextCompat.getColorStateList(context, ColorRes.period_button_text));
            // The size is 43 by 36 dp converted to pixels, while the side margins of 8 are raw
            // pixels.
            FlexboxLayout.LayoutParams param = new LayoutParams(DisplayUtils.dpToPx(43), DisplayUtils.dpToPx(36));
            param.setMargins(8, 0, 8, 0);
            button.setLayoutParams(param);
            addView(button);
            button.setPadding(0, 0, 0, 0);
            button.setIncludeFontPadding(false);
            if (period.equals(selectedPeriod)) {
                button.setSelected(true);
                selectedButton = button;
            } else {
                button.setSelected(false);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the already selected button is ignored, so the listener hears
                    // only real changes.
                    if (v != selectedButton) {
                        if (selectedButton != null) {
                            selectedButton.setSelected(false);
                        }
                        button.setSelected(true);
                        selectedButton = button;
                        if (listener != null) {
                            listener.onResult((String) button.getText(),0);
                        }
                    }
                }
            });
        }
    }

    public final void initView(Context context) {
        this.context = context;
        setFlexWrap(FlexWrap.NOWRAP);
        setJustifyContent(JustifyContent.CENTER);

    }

    static public String oneYear = "1Y";
    static public String all = "All";
    static public String week = "1W";
    static public String month = "1M";
    static public String threeMonths = "3M";
    static public String sixMonths = "6M";
}
