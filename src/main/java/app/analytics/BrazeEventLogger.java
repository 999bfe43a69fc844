/*
 * Sends custom analytics events to Braze. getInstance lazily creates the shared logger and the
 * Braze handle together, and logEvent copies each map entry into BrazeProperties through
 * PropertyConsumer. braze is set only inside getInstance, so getInstance must run before logEvent.
 */
package app.analytics;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;
import com.dravadex.pro.DravadexApplication;

import java.util.Map;

public class BrazeEventLogger {
  public static Braze braze=null;
  public static volatile BrazeEventLogger instance=null;

  public static void putProperty(BrazeProperties brazeProp, String key, Object value) {
    brazeProp.addProperty(key, value);
  }

  public static BrazeEventLogger getInstance() {
    // setup braze
    if (instance == null) {
      synchronized (BrazeEventLogger.class) {
        // Checked again under the lock so that two threads which both saw null still create only
        // one instance.
        if (instance == null) {
          instance = new BrazeEventLogger();
          braze = Braze.getInstance(DravadexApplication.getAppContext());
        }
      }
    }
    return instance;
  }

  public void logEvent(String eventName, Map<String, Object> properties) {

    BrazeProperties brazeProperties = new BrazeProperties();
    properties.forEach(new PropertyConsumer(brazeProperties));

    braze.logCustomEvent(eventName, brazeProperties);
  }
}
