package remind;

import android.content.Context;
import android.view.View;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.setting.account.GoogleAuthSettingActivity;

import dialog.BaseDialog;

/**
 * Reminds the user to protect the account with Google Authenticator: "Bind now" opens the
 * authenticator setup, "Later" only closes the reminder.
 */
public class RemindBindDialog extends BaseDialog {

    public RemindBindDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remind_bind;
    }

    @Override
    public void bindView(View contentView) {
        contentView.findViewById(R.id.tv_remind_bind_now).setOnClickListener(v -> {
            dismiss();
            GoogleAuthSettingActivity.start(context);
        });
        contentView.findViewById(R.id.tv_remind_later).setOnClickListener(v -> dismiss());
    }
}
