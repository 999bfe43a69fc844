package com.dravadex.pro.net.http.callback;

import reflect.TypeToken2;

/**
 * An empty subclass whose only content is the type argument Object given to TypeToken2.
 */
class ObjectCallback extends TypeToken2<Object> {
}
