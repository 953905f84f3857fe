package com.solnoro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;

import com.solnoro.colors.StrokeSetting;
import com.solnoro.util.Logger;

// singleton access to the library's stored preferences
public class PreferenceStore {

    /**
     * Built on the first getInstance call, which needs WriteOnConfig to already hold a context.
     */
    private static PreferenceStore instance;
    private final SharedPreferences preferences;
    /**
     * One editor is reused for every write, and apply is called after each put.
     */
    private final SharedPreferences.Editor editor;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("com.solnoro.preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            // Throws IllegalStateException if WriteOnConfig.setApplicationContext has not been
            // called yet.
            instance = new PreferenceStore(WriteOnConfig.getApplicationContext());
        }
        return instance;
    }

    // save pen thickness
    public static void savePenThickness(float thickness) {
        PreferenceStore.getInstance().putFloat("SAVED_PEN_THICKNESS", thickness);
    }

    /**
     * Save the EditMode to preference file.
     *
     * @param mode the edit mode to save
     */
    public static void saveEditMode(Constants.EditMode mode) {
        PreferenceStore.getInstance().putInt("SAVED_EDITMODE_ID", mode.getValue());
    }

    /**
     * Get eraser cursor size
     *
     * @return cursorSize
     */
    public static float getEraserCursorSize() {
        return PreferenceStore.getInstance().getFloat("KEY_ERASER_CURSOR_SIZE", Constants.defaultCursorSize);
    }

    /**
     * get the EditMode in preference. If no EditMode was previously saved, the
     * default value WRKEditModeSmart will be used.
     */
    public static Constants.EditMode getEditMode() {
        // A stored id outside 1 to 4 also comes back as WRKEditModeSmart through fromValue.
        return Constants.EditMode.fromValue(PreferenceStore.getInstance().getInt(
                "SAVED_EDITMODE_ID",
                Constants.EditMode.WRKEditModeSmart.getValue()));
    }

    /**
     * get the stroke color in preference. If no stroke color was previously saved, the
     * default value Color.BLACK will be used.
     */
    public static int getPenColor() {
        return PreferenceStore.getInstance().getInt(
                "SAVED_PEN_COLOR", Color.BLACK);
    }

    /**
     * get the stroke thickness in preference. If no pen thickness was previously saved, the
     * default thickness resource is read and saved.
     */
    public static float getPenThickness() {
        // -1 marks "never saved". A saved thickness of exactly -1 would be read from resources
        // again on every call.
        float thickness = PreferenceStore.getInstance().getFloat(
                "SAVED_PEN_THICKNESS", -1);
        if (thickness == -1) {
            TypedValue typedValue = new TypedValue();
            // The dimen is read as a raw float through TypedValue.getFloat, so the resource must
            // hold a float value.
            WriteOnConfig.getApplicationContext().getResources().getValue(
                    AppResources.Dimens.ink_default_thickness, typedValue, true);
            thickness = typedValue.getFloat();
            Logger.debug("WRKPreference", "PREFERENCE_KEY_SAVED_PEN_THICKNESS = " + thickness);
            // Persisting the default means later calls skip the resource lookup.
            PreferenceStore.savePenThickness(thickness);
        }
        return thickness;
    }

    /**
     * get the stroke setting built from the saved preferences.
     */
    public static StrokeSetting getPenConfig() {
        // The thickness and wetness getters persist their resource defaults on first call as a
        // side effect.
        return StrokeSetting.create(
                getBrushType(),
                getPenThickness(),
                getStrokeWetness(),
                PreferenceStore.getPenColor(),
                PreferenceStore.isPenFillShape(),
                PreferenceStore.getPenFillShapeColor());
    }

    public static int getPenFillShapeColor() {
        return PreferenceStore.getInstance().getInt(
                "SAVED_PEN_FILL_SHAPE_COLOR", Integer.MIN_VALUE);
    }

    /**
     * get whether pen shapes are filled. Not filled by default.
     */
    public static boolean isPenFillShape() {
        return PreferenceStore.getInstance().getBoolean(
                "SAVED_PEN_FILL_SHAPE", false);
    }

    public static int getBrushType() {
        // Defaults to the fountain pen id (3), not no-style. The raw int is returned without
        // passing through PenType.fromValue.
        return PreferenceStore.getInstance().getInt(
                "SAVED_STROKE_BRUSH_TYPE",
                Constants.PenType.WRKPenTypeFountain.getValue());

    }

    public static float getStrokeWetness() {
        float wetness = PreferenceStore.getInstance().getFloat(
                "STROKE_WETNESS", -1);
        // Same -1 sentinel as pen thickness; the default is read from resources and saved on first
        // use.
        if (wetness == -1) {
            TypedValue typedValue = new TypedValue();
            WriteOnConfig.getApplicationContext().getResources().getValue(
                    AppResources.Dimens.ink_default_wetness, typedValue, true);
            wetness = typedValue.getFloat();
            Logger.debug("WRKPreference", "PREFERENCE_KEY_STROKE_WETNESS = " + wetness);
            PreferenceStore.saveStrokeWetness(wetness);
        }
        return wetness;
    }

    public static void saveStrokeWetness(float wetness) {
        PreferenceStore.getInstance().putFloat(
                "STROKE_WETNESS", wetness);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * apply writes to disk in the background. Reads through preferences still see the new value
     * right away.
     */
    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

}
