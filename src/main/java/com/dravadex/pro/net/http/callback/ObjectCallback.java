/*
 * Gson TypeToken subclass for the plain Object type. It has no members.
 */
package com.dravadex.pro.net.http.callback;

import com.google.gson.reflect.TypeToken;

class ObjectCallback extends TypeToken<Object> {
}
