/*
 * Plays short haptic feedback on the device's default vibrator through a lazily created
 * process-wide singleton. The constructor takes the vibrator from VibratorManager on Android 12
 * and later, or from the older vibrator service otherwise. vibrate skips the call when disabled,
 * when no vibrator exists, or when under 10 ms have passed since the last one. It then picks a
 * VibrationEffect or a plain duration depending on API level and intensity.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import base.AppContextHolder;

public class SystemVibrator {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    public static volatile SystemVibrator instance;

    public final Context context;
    public final Vibrator vibrator;

    public long lastVibrateTime = 0L;

    /**
     * Static switch checked on every vibrate call, shared by all callers.
     */
    public static boolean enabled = true;

    public static SystemVibrator getInstance() {
        if (instance == null) {
            synchronized (SystemVibrator.class) {
                if (instance == null) {
                    instance = new SystemVibrator();
                }
            }
        }
        return instance;
    }

    public SystemVibrator() {
        context = AppContextHolder.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vm = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            // vibrator can be null here, and vibrate checks for that before use.
            vibrator = (vm != null) ? vm.getDefaultVibrator() : null;
        } else {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void vibrate(int type) {
        if (!enabled || vibrator == null || !vibrator.hasVibrator()) return;

        // 距上次振动不足 10ms 时忽略
        long now = SystemClock.elapsedRealtime();
        if ((now - lastVibrateTime) < 10L) return;
        lastVibrateTime = now;

        // createPredefined needs Android Q, while createOneShot needs only O. So on O through P
        // only LEVEL_HIGH uses effects, and everything else falls back to plain durations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == VibrationHelper.LEVEL_HIGH)) {
            vibrateEffect(type);
        } else {
            vibrateLegacy(type);
        }
    }


    @SuppressWarnings("deprecation")
    public final void vibrateLegacy(int type) {
        switch (type) {
            case VibrationHelper.LEVEL_HIGH:
                // Legacy durations are in milliseconds. LEVEL_HIGH reaches this path only below O.
                vibrator.vibrate(10_000L);
                break;
            default:
                vibrator.vibrate(50L);
                break;
        }
    }

    @SuppressLint("NewApi")
    public final void vibrateEffect(int type) {
        VibrationEffect effect;

        switch (type) {
            case VibrationHelper.LEVEL_HIGH:
                // 255 is full amplitude. Without amplitude control the platform default is used.
                int amp = vibrator.hasAmplitudeControl() ? 255 : VibrationEffect.DEFAULT_AMPLITUDE;
                effect = VibrationEffect.createOneShot(1_000L, amp);
                break;

            // A literal 3 selects the heavy click effect.
            case 3:
                effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK);
                break;

            case VibrationHelper.LEVEL_MIDDLE:
                effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK);
                break;

            default:
                effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                break;
        }

        // The sonification attributes mark this vibration as interface feedback rather than an
        // alarm or media.
        AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        vibrator.vibrate(effect, aa);
    }

}
