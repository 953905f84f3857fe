/*
 * Describes one card design read from a category's JSON: its name, a free flag, preview and
 * background asset names derived from these two, placeholder names, a text colour, image slot
 * rectangles and the points of their image buttons. Positions are multiplied by
 * Constants.SCALE_FACTOR as they are parsed. Card.setup copies these lists into the slots of a new
 * card. isLocked combines the free flag with the category's entitlement.
 */
package cool.writeon.lovely.template;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.util.NumberParser;

import cool.writeon.lovely.Constants;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template {
    private String backgroundName;
    private String name;
    private String previewName;
    private ArrayList<String> placeholders;
    private ArrayList<RectF> imageLocations;
    private ArrayList<PointF> imageButtonLocations;
    private int textColor;
    private boolean free = false;
    private Category category;

    private Template() {
    }

    /**
     * Defaults apply when keys are absent: free is true, the name is "Untitled" and the colour is
     * black. Because the object is created before parsing, a JSONException returns a partly filled
     * template rather than null.
     */
    public static Template fromJson(JSONObject json, Category category) {
        Template template = null;
        try {
            template = new Template();
            template.category = category;
            template.free = json.has("free") ? json.getBoolean("free") : true;
            // With name "Rose" and free false, the preview is "Rose_text.jpg" and the background
            // "Rose.png"; with free true they are "Rose_text_free.jpg" and "Rose_free.png".
            String suffix = template.isFreeTemplate() ? "_free" : "";
            template.name = json.has("name") ? json.getString("name") : "Untitled";
            template.previewName = String.format(Locale.US, "%s_text%s.jpg", template.getName(), suffix);
            template.backgroundName = String.format(Locale.US, "%s%s.png", template.getName(), suffix);

            template.placeholders = new ArrayList<>();
            JSONArray theArray = json.has("placeholders") ? json.getJSONArray("placeholders") : new JSONArray();
            for (int j = 0; j < theArray.length(); j++) {
                template.placeholders.add(theArray.getString(j));
            }

            // The colour is stored without '#', so "FF0000" is parsed as "#FF0000".
            template.textColor = json.has("textColor") ? Color.parseColor("#" + json.getString("textColor")) : Color.BLACK;
            template.imageLocations = new ArrayList<>();
            if (json.has("imageLocations")) {
                try {
                    theArray = json.getJSONArray("imageLocations");
                    for (int j = 0; j < theArray.length(); j++) {
                        // Each entry is "{x, y, width, height}" and is turned into edges after
                        // scaling: for "{10, 20, 100, 50}", left is 10*S, top is 20*S, right is
                        // left+100*S and bottom is top+50*S. Any exception stops the loop and
                        // keeps the rectangles parsed so far.
                        String[] pieces = theArray.getString(j).replaceAll("\\{|\\}", "").split(",");
                        RectF rect = new RectF();
                        rect.left = NumberParser.parseFloat(pieces[0]) * Constants.SCALE_FACTOR;
                        rect.top = NumberParser.parseFloat(pieces[1]) * Constants.SCALE_FACTOR;
                        rect.right = rect.left + NumberParser.parseFloat(pieces[2]) * Constants.SCALE_FACTOR;
                        rect.bottom = rect.top + NumberParser.parseFloat(pieces[3]) * Constants.SCALE_FACTOR;
                        template.imageLocations.add(rect);
                    }
                } catch (Exception e) {
                }
            }

            template.imageButtonLocations = new ArrayList<>();
            if (json.has("imageButtonLocations")) {
                try {
                    theArray = json.getJSONArray("imageButtonLocations");
                    // The list is sized to the number of image locations so that indices line up
                    // with slots. Missing entries are padded with (0, 0), and extra entries are
                    // ignored. Without the key the list stays empty, and Card.setup then adds no
                    // button locations.
                    for (int j = 0; j < template.imageLocations.size(); j++) {
                        if (j < theArray.length()) {
                            String[] pieces = theArray.getString(j).replaceAll("\\{|\\}", "").split(",");
                            PointF point = new PointF();
                            point.x = NumberParser.parseFloat(pieces[0]) * Constants.SCALE_FACTOR;
                            point.y = NumberParser.parseFloat(pieces[1]) * Constants.SCALE_FACTOR;
                            template.imageButtonLocations.add(point);
                        } else {
                            template.imageButtonLocations.add(new PointF());
                        }
                    }
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }

    public boolean isFreeTemplate() {
        return free;
    }

    public String getPreviewPath() {
        return Category.getPreviewPath(previewName);
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public String getName() {
        return name;
    }

    public ArrayList<RectF> getImageLocations() {
        return imageLocations;
    }

    public ArrayList<PointF> getImageButtonLocations() {
        return imageButtonLocations;
    }

    public ArrayList<String> getPlaceholders() {
        return placeholders;
    }

    public int getTextColor() {
        return textColor;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isCategoryEntitled() {
        return category.isEntitled();
    }

    /**
     * A template is locked only when it is not free and its category is not entitled.
     */
    public boolean isLocked() {
        return !isFreeTemplate() && !isCategoryEntitled();
    }
}
