/*
 * Groups numeric codes for render layers, edit modes and pen types, plus pixel sizes fixed when
 * the class loads. EditMode and PenType convert to and from their ints so they can be stored as
 * plain preference integers and restored later; unknown codes fall back to a default constant
 * instead of failing.
 */
package com.solnoro;

import com.solnoro.util.BitmapUtils;

public class Constants {

    public enum RenderLayer {
        WRKRenderingMainLayer(1),
        WRKRenderingBackgroundLayer(2);

        private final int value;

        RenderLayer(int value) {
            this.value = value;
        }
    }

    public enum EditMode {
        WRKEditModeSmart(1),
        WRKEditModePen(2),
        WRKEditModeErase(3),
        WRKEditModeReadonly(4);

        private final int value;

        EditMode(final int value) {
            this.value = value;
        }

        /**
         * Inverse of getValue; any code outside 1 to 4, such as 0 or 7, yields WRKEditModeSmart.
         */
        public static EditMode fromValue(int value) {
            EditMode result;
            switch (value) {
                case 1:
                    result = WRKEditModeSmart;
                    break;
                case 2:
                    result = WRKEditModePen;
                    break;
                case 3:
                    result = WRKEditModeErase;
                    break;
                case 4:
                    result = WRKEditModeReadonly;
                    break;
                default:
                    result = WRKEditModeSmart;
                    break;
            }
            return result;
        }

        public int getValue() {
            return value;
        }

    }

    public enum PenType {
        WRKPenTypeNoStyle(1),
        WRKPenTypeBallPoint(2),
        WRKPenTypeFountain(3),
        WRKPenTypeCalligraphy(4),
        /**
         * Code 5 is not assigned and NoStyle starts at 1, so ordinal() cannot stand in for
         * getValue.
         */
        WRKPenTypeWetBrush(6);

        private final int value;

        PenType(final int value) {
            this.value = value;
        }

        /**
         * Unmatched codes, including 5, map to WRKPenTypeNoStyle; for example fromValue(6) gives
         * WRKPenTypeWetBrush.
         */
        public static PenType fromValue(final int value) {
            PenType result;
            switch (value) {
                case 1:
                    result = WRKPenTypeNoStyle;
                    break;
                case 2:
                    result = WRKPenTypeBallPoint;
                    break;
                case 3:
                    result = WRKPenTypeFountain;
                    break;
                case 4:
                    result = WRKPenTypeCalligraphy;
                    break;
                case 6:
                    result = WRKPenTypeWetBrush;
                    break;
                default:
                    result = WRKPenTypeNoStyle;
                    break;
            }
            return result;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Computed once through BitmapUtils.dpToPx during class initialization; defaultCursorSize is
     * the fallback eraser cursor size in PreferenceStore.
     */
    static final public float defaultCursorSize = BitmapUtils.dpToPx(40);
    static final public float smallMargin = BitmapUtils.dpToPx(20);
    static final public float largeMargin = BitmapUtils.dpToPx(80);

    static final public int offsetSmall = BitmapUtils.dpToPx(-25);
    static final public int offsetLarge = BitmapUtils.dpToPx(-38);
}
