/*
 * Keeps a process-wide record of the app's activities by listening to Application lifecycle
 * callbacks once init has registered them. Created activities join a set until destroyed, the last
 * created and last resumed activity are kept for lookup, and a count of started activities drives
 * foreground and background events posted on the default EventBus. The single instance comes from
 * the nested holder class.
 */
package ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ActivityTracker {

    public static ActivityTracker getInstance() {
        return InstanceHolder.getInstance();
    }

    public void finishActivitiesExcept(Class<? extends Activity> activityClass) {
        Set<Activity> activities = new HashSet<>();
        activities.addAll(this.activities);
        // Iterates a copy so lifecycle callbacks removing entries during the loop cannot disturb
        // the iteration; the class check is exact, so subclasses of activityClass are finished
        // too.
        for (Activity activity : activities) {
            if (!activity.isDestroyed()
                    && !activity.isFinishing()
                    && activity.getClass() != activityClass) {
                activity.finish();
            }
        }
    }

    public Set<Activity> getActivities() {

        return activities;
    }

    public Activity getLatestActivity() {

        return latestActivity;
    }

    public Activity getResumedActivity() {

        return resumedActivity;
    }

    public void init(Application application) {
        // Tracking starts only after this call, so activities created earlier are never recorded.
        this.application = application;
        registerLifecycleCallbacks(application);
    }

    public boolean isActivityOpen(Class<? extends Activity> activityClass) {
        Set<Activity> activities = new HashSet<>();
        activities.addAll(this.activities);
        for (Activity activity : activities) {
            if (!activity.isDestroyed()
                    && !activity.isFinishing()
                    && activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }

    public boolean hasResumedActivity() {
        return resumedActivity != null;
    }

    public final void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedState) {
                activities.add(activity);
                latestActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                // Cleared only if the destroyed activity is still the latest one created, so a
                // newer activity is kept.
                if (latestActivity == activity) {
                    latestActivity = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount = startedCount + 1;
                // inBackground starts false, so the first activity start posts no ForegroundEvent;
                // one is posted only after a background transition.
                if (inBackground) {
                    inBackground = false;
                    EventBus.getDefault().post(new events.ForegroundEvent());
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The resumed activity is cleared on stop, not on pause, so a paused but still
                // visible activity stays reported as resumed.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
                startedCount = startedCount - 1;
                // Uses <= 0 so a count that dips below zero still counts as background; e.g. with
                // two started activities, two stops are needed before BackgroundEvent fires.
                if (startedCount <= 0) {
                    inBackground = true;
                    EventBus.getDefault().post(new events.BackgroundEvent());
                }
            }
        });
    }

    public Activity resumedActivity;
    public Activity latestActivity;

    public Set<Activity> activities = new HashSet<>();
    public Application application;
    public int startedCount = 0;
    public boolean inBackground = false;
    public long startTime = System.currentTimeMillis();


    public static class InstanceHolder {

        public static ActivityTracker instance = new ActivityTracker();

        public static ActivityTracker getInstance() {
            return instance;
        }
    }
}
