/*
 * Debug menu that opens only outside release builds. Three buttons open UrlListActivity with list
 * types 0, 1 and 2. A text view shows a fixed version string and a formatted build timestamp.
 * Creating the screen also copies the push handler's click log to the clipboard.
 */
package com.dravadex.pro.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.firebase.PushMessageHandler;
import app.ui.ClipboardUtils;
import app.util.AppConfig;
import app.util.DateUtils;
import ui.click.DebouncedClickListener;

import java.text.MessageFormat;

public class DebugSelectActivity extends BaseActivity {
  /**
   * This guard is the only check here, so in a release build the call does nothing and the menu
   * never opens.
   */
  public static void launch(Context context) {
    if (!AppConfig.isRelease()) {
      context.startActivity(new Intent(context, DebugSelectActivity.class));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIdsB.debugSelectLayout);
    findViewById(ResourceIds.debugButtonOne)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                UrlListActivity.launchWithType(DebugSelectActivity.this, 0);
              }
            });
    findViewById(ResourceIds.debugButtonTwo)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                UrlListActivity.launchWithType(DebugSelectActivity.this, 1);
              }
            });
    // Unlike the first two buttons, this one uses DebouncedClickListener and puts its action in
    // onDebouncedClick instead of onClick.
    findViewById(ResourceIds.debugButtonThree)
        .setOnClickListener(
            new DebouncedClickListener() {
              @Override
              public void onDebouncedClick(View v) {
                UrlListActivity.launchWithType(DebugSelectActivity.this, 2);
              }
            });
    ((TextView) findViewById(ResourceIds.versionText))
        .setText(
            MessageFormat.format(
                "版本：{0}\n打包时间：{1}",
                "4.0.4",
                DateUtils.formatDate(1776782585479L, "yyyy-MM-dd HH:mm:ss")));
    // This runs on every creation, including recreation, and each time replaces the clipboard with
    // PushMessageHandler.clickLog.
    ClipboardUtils.copyText(this, PushMessageHandler.clickLog);
  }
}
