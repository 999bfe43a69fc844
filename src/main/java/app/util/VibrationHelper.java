/*
 * Routes haptic requests through static entry points to one shared, lazily created
 * VibrationPlayer. vibrateLight and vibrateByType do nothing unless hapticsEnabled is set, while
 * vibrateLong always vibrates. The player drops requests that arrive within 50 ms of the last
 * accepted one. AppConfig flags decide whether it uses the VibrationEffect API or the legacy
 * duration-based call.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import base.AppContextHolder;

public class VibrationHelper {

    public static VibrationPlayer defaultPlayer = null;


    /**
     * Off by default, so gated calls are no-ops until this is set to true.
     */
    public static boolean hapticsEnabled = false;


    public static void vibrateLong() {
        vibrateLongForced();
    }


    public static void vibrateLongForced() {
        if (defaultPlayer == null) {
            defaultPlayer = new VibrationPlayer();
        }
        defaultPlayer.vibrate(VibrationHelper.LEVEL_HIGH);
    }

    
    public static void vibrateLight() {
        vibrateByType(VibrationHelper.LEVEL_MIDDLE);
    }


    public static void vibrateByType(int hapticConstant) {
        if (VibrationHelper.hapticsEnabled) {
            if (defaultPlayer == null) {
                defaultPlayer = new VibrationPlayer();
            }
            defaultPlayer.vibrate(hapticConstant);
        }
    }

    
    public static final int LEVEL_HIGH = 4;

    
    public static final int LEVEL_MIDDLE = 2;

    public static class VibrationPlayer {

        public long lastVibrateTime;


        /**
         * Resolved when the player is constructed, so AppContextHolder must already hold a context
         * at that point.
         */
        public final Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);

        /**
         * Vibrate
         *
         * @param hapticConstant 震动参数
         */
        public void vibrate(int hapticConstant) {
            // Throttles requests against elapsedRealtime, so changes to the wall clock cannot
            // shorten or extend the 50 ms gap.
            if ((SystemClock.elapsedRealtime() - lastVibrateTime) >= 50) {
                lastVibrateTime = SystemClock.elapsedRealtime();
                // Exceptions from the vibrator are swallowed here, so a haptic failure never
                // reaches the calling UI code.
                try {
                    if (AppConfig.supportsVibrationEffect) {
                        vibrateEffect(hapticConstant);
                    } else {
                        vibrateLegacy(hapticConstant);
                    }
                } catch (Exception ignored) {
                }
            }
        }


        public final void vibrateLegacy(int hapticConstant) {
            if (hapticConstant == LEVEL_HIGH) {
                vibrator.vibrate(10000);
            } else {
                vibrator.vibrate(50);
            }
        }

        public final void vibrateEffect(int hapticConstant) {
            final VibrationEffect effect;
            if (AppConfig.supportsPredefinedVibration) {
                // Each level maps to a one-shot pulse of (duration ms, amplitude 1–255):
                // LEVEL_MIDDLE gives 150 ms at 150, level 3 gives 400 ms at 255, LEVEL_HIGH gives
                // 120 ms at the default amplitude, and any other value gives the predefined click.
                if (hapticConstant == LEVEL_MIDDLE) {
                    effect = VibrationEffect.createOneShot(150, 150);
                } else if (hapticConstant == 3) {
                    effect = VibrationEffect.createOneShot(400, 255);
                } else if (hapticConstant == LEVEL_HIGH) {
                    effect = VibrationEffect.createOneShot(120, VibrationEffect.DEFAULT_AMPLITUDE);
                } else {
                    effect = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
                }
            } else {
                // Without predefined-effect support, every level gets the same 50 ms pulse at the
                // default amplitude.
                effect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
            }
            vibrator.vibrate(effect, new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .build());
        }
    }
}
