package app.vip;

import com.dravadex.pro.R;

/**
 * The badge drawable of each VIP level. Levels past the last badge use the last one, levels below
 * 0 the first.
 */
public class VipIcons {

    public static final int[] ICONS = {
            R.drawable.ic_vip_level_0, R.drawable.ic_vip_level_1, R.drawable.ic_vip_level_2,
            R.drawable.ic_vip_level_3, R.drawable.ic_vip_level_4, R.drawable.ic_vip_level_5,
            R.drawable.ic_vip_level_6, R.drawable.ic_vip_level_7, R.drawable.ic_vip_level_8,
            R.drawable.ic_vip_level_9, R.drawable.ic_vip_level_10, R.drawable.ic_vip_level_11,
            R.drawable.ic_vip_level_12, R.drawable.ic_vip_level_13
    };

    public static int getIconRes(int level) {
        return ICONS[Math.max(0, Math.min(level, ICONS.length - 1))];
    }
}
