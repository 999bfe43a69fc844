/*
 * Gson type token that carries the generic type List<TSubAccountDataItem> for deserialization.
 */
package com.dravadex.pro.manager;

import com.dravadex.pro.bean.fund.TSubAccountDataItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SubAccountListType extends TypeToken<List<TSubAccountDataItem>> {
}
