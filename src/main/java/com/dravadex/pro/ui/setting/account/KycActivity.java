/*
 * Declares only a static start helper that launches this activity; all screen behavior comes from
 * BaseActivity.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;

import com.dravadex.pro.base.BaseActivity;

public class KycActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, KycActivity.class));
    }

}
