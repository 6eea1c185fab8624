package app.panel;

/**
 * Data of one panel item: what the tile editor lists and what the panel lays out. Every tile
 * (BasePanel) fills these slots in its constructor; the editor also keeps plain instances, such as
 * the DIV_ID divider.
 */
public class ItemModel {
    public BasePanel.SettingType type;
    /** String resource of the item's title. */
    public int titleRes;
    /** Icon drawn in the iOS panel style. */
    public int iconRes;
    /** Icon drawn in the One UI panel style. */
    public int iconResOneUi;
    /** True for a small round tile, laid out two to a row (left and right). */
    public boolean halfWidth;
    /** Height of the item in panel row units. */
    public int span;
    /** Action broadcast on a tap. */
    public String clickAction;
    /** Action broadcast on a long-press. */
    public String longClickAction;

    public ItemModel() {
    }
}
