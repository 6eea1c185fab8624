/*
 * Static lookup tables for the volume and brightness bars. The action and view id tables have 15
 * entries, one per level button, and must stay index-aligned. Entry i of brightnessActions belongs
 * to entry i of brightnessViewIds, and a tap on it selects level i + 1, so index 0 gives level 1
 * and index 14 gives level 15. The drawable and icon tables have 16 entries so that level 0 has
 * its own image. The icons switch at index 8: brightness uses the low icon for levels 0-7, and
 * volume uses the muted icon only at 0 and the low icon for 1-7. Adding a level means growing
 * every table together.
 */
package resources;

import com.velnedor.controlcenter.freegg.R;

/**
 * Tables of the volume/brightness panel (control.panel). Level button i of a bar sends action i and
 * sits at view i in the one-step layouts; a tap on it selects level i + 1. The drawable tables are
 * indexed by level 0-15.
 */
public final class ControlResources {

    /** Actions of the 15 brightness level buttons. */
    public static final String[] brightnessActions = {
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_1",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_2",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_3",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_4",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_5",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_6",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_7",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_8",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_9",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_10",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_11",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_12",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_13",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_14",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_BRIGHTNESS_LEVEL_15"
    };

    /** Actions of the 15 volume level buttons. */
    public static final String[] volumeActions = {
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_1",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_2",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_3",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_4",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_5",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_6",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_7",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_8",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_9",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_10",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_11",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_12",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_13",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_14",
            "com.velnedor.controlcenter.freegg.INTENT_ACTION_VOLUME_LEVEL_15"
    };

    /** Brightness level buttons of the one-step layouts, index-aligned with brightnessActions. */
    public static final int[] brightnessViewIds = {
            R.id.img_br_level_1,
            R.id.img_br_level_2,
            R.id.img_br_level_3,
            R.id.img_br_level_4,
            R.id.img_br_level_5,
            R.id.img_br_level_6,
            R.id.img_br_level_7,
            R.id.img_br_level_8,
            R.id.img_br_level_9,
            R.id.img_br_level_10,
            R.id.img_br_level_11,
            R.id.img_br_level_12,
            R.id.img_br_level_13,
            R.id.img_br_level_14,
            R.id.img_br_level_15
    };

    /** Volume level buttons of the one-step layouts, index-aligned with volumeActions. */
    public static final int[] volumeViewIds = {
            R.id.img_volume_level_1,
            R.id.img_volume_level_2,
            R.id.img_volume_level_3,
            R.id.img_volume_level_4,
            R.id.img_volume_level_5,
            R.id.img_volume_level_6,
            R.id.img_volume_level_7,
            R.id.img_volume_level_8,
            R.id.img_volume_level_9,
            R.id.img_volume_level_10,
            R.id.img_volume_level_11,
            R.id.img_volume_level_12,
            R.id.img_volume_level_13,
            R.id.img_volume_level_14,
            R.id.img_volume_level_15
    };

    /** Bar fill for levels 0-15, iOS style. */
    public static final int[] levelDrawablesIos = {
            R.drawable.ic_level_bar_ios_0,
            R.drawable.ic_level_bar_ios_1,
            R.drawable.ic_level_bar_ios_2,
            R.drawable.ic_level_bar_ios_3,
            R.drawable.ic_level_bar_ios_4,
            R.drawable.ic_level_bar_ios_5,
            R.drawable.ic_level_bar_ios_6,
            R.drawable.ic_level_bar_ios_7,
            R.drawable.ic_level_bar_ios_8,
            R.drawable.ic_level_bar_ios_9,
            R.drawable.ic_level_bar_ios_10,
            R.drawable.ic_level_bar_ios_11,
            R.drawable.ic_level_bar_ios_12,
            R.drawable.ic_level_bar_ios_13,
            R.drawable.ic_level_bar_ios_14,
            R.drawable.ic_level_bar_ios_15
    };

    /** Bar fill for levels 0-15, One UI style. */
    public static final int[] levelDrawablesOneUi = {
            R.drawable.ic_level_bar_oneui_0,
            R.drawable.ic_level_bar_oneui_1,
            R.drawable.ic_level_bar_oneui_2,
            R.drawable.ic_level_bar_oneui_3,
            R.drawable.ic_level_bar_oneui_4,
            R.drawable.ic_level_bar_oneui_5,
            R.drawable.ic_level_bar_oneui_6,
            R.drawable.ic_level_bar_oneui_7,
            R.drawable.ic_level_bar_oneui_8,
            R.drawable.ic_level_bar_oneui_9,
            R.drawable.ic_level_bar_oneui_10,
            R.drawable.ic_level_bar_oneui_11,
            R.drawable.ic_level_bar_oneui_12,
            R.drawable.ic_level_bar_oneui_13,
            R.drawable.ic_level_bar_oneui_14,
            R.drawable.ic_level_bar_oneui_15
    };

    /** Volume icon for levels 0-15: muted, low, high. */
    public static final int[] volumeIcons = {
            R.drawable.ic_volume_0_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_1_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2,
            R.drawable.ic_volume_2_2
    };

    /** Brightness icon for levels 0-15: low, high. */
    public static final int[] brightnessIcons = {
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness_low,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness,
            R.drawable.ic_brightness
    };

    /**
     * Private, so the class cannot be instantiated from outside and only serves its static tables.
     */
    private ControlResources() {
    }
}
