/*
 * Shows one logged request taken from the URL, PARAM and TEXT extras. A missing params or result
 * value is replaced with "---". The result is pretty-printed when it parses as JSON. Url, params
 * and result go into a single text view, split by dashed headers.
 */
package com.dravadex.pro.ui.debug;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.dravadex.pro.base.BaseActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

public class UrlDetailActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIdsB.urlDetailLayout);
    TextView textView = findViewById(ResourceIds.urlDetailText);
    String url = getIntent().getStringExtra("URL");
    String param = getIntent().getStringExtra("PARAM");
    String result = getIntent().getStringExtra("TEXT");
    if (param == null) {
      param = "---";
    }
    if (result == null) {
      result = "---";
    }
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    // If parsing or printing throws, the catch leaves result as the raw text.
    try {
      result = gson.toJson(JsonParser.parseString(result));
    } catch (Exception e) {
      // 不是 JSON 时显示原文
    }
    // The list's type 2 items pass only URL, so the params and result sections then show "---". A
    // missing URL is printed as "null" by %s.
    textView.setText(
        String.format(
            "%s\n\n%s\n\n%s\n\n%s\n\n%s",
            url, "--------------params--------------", param, "--------------result--------------",
            result));
  }
}
