/*
 * Shows a dialog with a title, a message and one action button, all filled from a JSON payload
 * that also chooses where the button leads. bindView caches the views and then calls bindContent,
 * which needs those fields assigned first. It reads the payload that the constructor stored.
 * Pressing the action closes the dialog and opens either a web page or an in-app route, and the
 * close button only dismisses.
 */
package dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.ui.web.WebViewActivity;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import app.navigation.RouteFacade;

import app.util.StringUtils;

import alert.UserManagerProvider;

import dialog.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessageDialog extends BaseDialog {

    public TextView messageText;
    public TextView buttonView;
    public TextView closeButton;
    public TextView titleView;
    public Context context;
    public JSONObject payload;

    public JsonMessageDialog(Context context, JSONObject payload) {
        super(context, 2);
        this.context = context;
        // Taps outside the dialog do not close it, so it closes through the buttons.
        setCanceledOnTouchOutside(false);
        this.payload = payload;
    }

    /**
     * Static accessor that the anonymous click listener uses to reach the dialog's stored context.
     */
    public static Context contextOf(JsonMessageDialog dialog) {
        return dialog.context;
    }

    @Override public int getLayoutId() { return LayoutIds.dialog_message; }

    @Override public void bindView(View view) {
        messageText = view.findViewById(ResourceIds.tv_content);
        buttonView = view.findViewById(ResourceIds.btn_confirm);
        closeButton = view.findViewById(ResourceIds.btn_cancel);
        titleView = view.findViewById(ResourceIds.tv_title);
        closeButton.setOnClickListener(this::onCloseClicked);
        bindContent(payload);
    }

    public final void bindContent(JSONObject payload) {
        // optString yields an empty string for absent keys, so missing fields give blank text
        // rather than an exception; the payload itself must be non-null.
        String title = payload.optString("title");
        String text = payload.optString("content");
        String buttonText = payload.optString("button");
        String buttonAppTarget = payload.optString("button_app_target");
        String buttonWebTarget = payload.optString("button_web_target");
        String buttonPlatformTarget = payload.optString("platform");
        // Every occurrence of the literal ${userName} placeholder is replaced with the current
        // user's nickname.
        messageText.setText(text.replace("${userName}", UserManagerProvider.getInstance().getUserStateInfo().nickName));
        titleView.setText(title);
        buttonView.setText(buttonText);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before navigating, so the dialog closes on every click, including when
                // both targets are blank and nothing else happens.
                dismiss();

                // When both targets are present, the web target takes priority and the app target
                // is ignored.
                if(!StringUtils.isBlank(buttonWebTarget))
                {
                    WebViewActivity.start(contextOf(JsonMessageDialog.this), "", buttonWebTarget);
                }
                else if(!StringUtils.isBlank(buttonAppTarget))
                {
                    // The platform field is passed as route parameters only when it parses as a
                    // JSON object. isValidJson also accepts arrays, so an array string passes this
                    // check, fails the JSONObject parse and lands in the catch. That case routes
                    // with null, like a missing or unparsable field.
                    if(isValidJson(buttonPlatformTarget)){
                        try {
                            JSONObject jsonObject = new JSONObject(buttonPlatformTarget);
                            RouteFacade.route(contextOf(JsonMessageDialog.this), buttonAppTarget, "", jsonObject);
                        } catch (JSONException ex) {
                            RouteFacade.route(contextOf(JsonMessageDialog.this), buttonAppTarget, "", null);
                        }
                    }else{
                        RouteFacade.route(contextOf(JsonMessageDialog.this), buttonAppTarget, "", null);
                    }

                }
            }
        });
    }

    /**
     * Returns true when the string parses as either a JSON object or a JSON array, and false
     * otherwise.
     */
    public static boolean isValidJson(String json) {
        // Check if the JSON string is a valid JSON object
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            // It's not a JSON object, check if it's a valid JSON array
            try {
                new JSONArray(json);
                return true;
            } catch (JSONException ex) {
                // It's neither a valid JSON object nor a JSON array
                return false;
            }
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }
}
