/*
 * Lists logged API traffic in one of three modes chosen by the TYPE extra. Mode 0 shows
 * ApiLogger.records, mode 1 shows the keys of ApiLogger.recordsByHost, and any other value shows
 * ApiLogger.loadSavedRecords(), or the current user token when nothing is saved. onCreate copies
 * the chosen source into its own list. The adapter, tap handler and long-press handler then branch
 * on listType and read that same list. A tap opens UrlDetailActivity, and a long press copies the
 * entry's host or text.
 */
package com.dravadex.pro.ui.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.ui.ClipboardUtils;

import logging2.ApiLogger;
import logging2.ApiLogger.ApiLogEntry;

import alert.UserManagerProvider;

import java.util.ArrayList;
import java.util.List;

public class UrlListActivity extends BaseActivity {
  /**
   * Set once in onCreate from the TYPE extra. DebugSelectActivity passes 0, 1 or 2.
   */
  public int listType = 0;
  /**
   * Only the list that matches listType is filled; the other two stay empty.
   */
  public List<ApiLogEntry> urlRecords = new ArrayList<>();
  public List<String> paramKeys = new ArrayList<>();
  public List<String> recentUrls = new ArrayList<>();

  public static void launchWithType(Context context, int type) {
    Intent intent = new Intent(context, UrlListActivity.class);
    intent.putExtra("TYPE", type);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIdsB.urlListLayout);
    ListView listView = findViewById(ResourceIds.urlListView);
    this.listType = getIntent().getIntExtra("TYPE", 0);
    if (this.listType == 0) {
      // addAll copies the current entries into this list. Records logged later don't change the
      // adapter count while the screen is open.
      this.urlRecords.addAll(ApiLogger.records);
    } else if (this.listType == 1) {
      // Only the keys are copied. The entries for them are read from recordsByHost when an item is
      // tapped or long-pressed, so they show the map's contents at that moment.
      this.paramKeys.addAll(ApiLogger.recordsByHost.keySet());
    } else {
      List<String> records = ApiLogger.loadSavedRecords();
      if (records == null || records.isEmpty()) {
        // With no saved records, the list holds one row: the token from UserManagerProvider.
        this.recentUrls.add(UserManagerProvider.getInstance().getToken());
      } else {
        this.recentUrls.addAll(records);
      }
    }
    listView.setAdapter(
        new BaseAdapter() {
          @Override
          public int getCount() {
            if (UrlListActivity.this.listType == 0) {
              return UrlListActivity.this.urlRecords.size();
            }
            if (UrlListActivity.this.listType == 1) {
              return UrlListActivity.this.paramKeys.size();
            }
            return UrlListActivity.this.recentUrls.size();
          }

          @Override
          public Object getItem(int position) {
            // Returns the boxed position, not the record. The handlers index the lists directly
            // instead.
            return Integer.valueOf(position);
          }

          @Override
          public long getItemId(int position) {
            return position;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when no recycled one is passed in. Otherwise the recycled
            // row's text is overwritten.
            if (convertView == null) {
              convertView =
                  LayoutInflater.from(UrlListActivity.this)
                      .inflate(ResourceIdsB.urlItemLayout, null);
            }
            TextView textView = convertView.findViewById(ResourceIds.itemText);
            if (UrlListActivity.this.listType == 0) {
              String url = ((ApiLogEntry) UrlListActivity.this.urlRecords.get(position)).host;
              // 去掉域名部分，只显示路径
              int index = url.indexOf(".com");
              if (index < 0) {
                index = 0;
              } else {
                index += 5;
              }
              textView.setText(url.substring(index));
            } else if (UrlListActivity.this.listType == 1) {
              textView.setText((String) UrlListActivity.this.paramKeys.get(position));
            } else {
              textView.setText((String) UrlListActivity.this.recentUrls.get(position));
            }
            return convertView;
          }
        });
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(UrlListActivity.this, UrlDetailActivity.class);
            // Saved records are plain strings, so only URL is passed and no params or result.
            if (UrlListActivity.this.listType == 2) {
              intent.putExtra("URL", (String) UrlListActivity.this.recentUrls.get(i));
            } else {
              // Mode 0 takes the entry from the copied list. Mode 1 looks up the tapped key in
              // recordsByHost.
              ApiLogEntry entry =
                  UrlListActivity.this.listType == 0
                      ? (ApiLogEntry) UrlListActivity.this.urlRecords.get(i)
                      : (ApiLogEntry)
                          ApiLogger.recordsByHost
                              .get(UrlListActivity.this.paramKeys.get(i));
              intent.putExtra("PARAM", entry.data);
              intent.putExtra("TEXT", entry.result);
              intent.putExtra("URL", entry.host);
            }
            UrlListActivity.this.startActivity(intent);
          }
        });
    listView.setOnItemLongClickListener(
        new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(
              AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no tap-to-open follows.
            if (UrlListActivity.this.listType == 2) {
              ClipboardUtils.copyText(
                  UrlListActivity.this, UrlListActivity.this.recentUrls.get(position));
              return true;
            }
            ApiLogEntry entry =
                UrlListActivity.this.listType == 0
                    ? (ApiLogEntry) UrlListActivity.this.urlRecords.get(position)
                    : (ApiLogEntry)
                        ApiLogger.recordsByHost
                            .get(UrlListActivity.this.paramKeys.get(position));
            ClipboardUtils.copyText(UrlListActivity.this, entry.host);
            return true;
          }
        });
    new Thread(
            new Runnable() {
              @Override
              public void run() {
              }
            })
        .start();
  }
}
