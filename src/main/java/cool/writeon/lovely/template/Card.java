/*
 * Stores one card as a folder under the cards directory, holding a list of image slot maps and a
 * map of pen and colour attributes. New cards come from create, which picks an unused folder name
 * and calls setup to seed the slots from a Template; existing cards come from open, which runs a
 * forced load of images_info.json and card.json. Setters change the in-memory maps and raise the
 * dirty flag. save writes both JSON files back, copies the background and placeholders from assets
 * when a template is known, and stores the bytes from the WritingSource as writing.svgz. Slots are
 * addressed by list position, so every index argument must be below getImageCount.
 */
package cool.writeon.lovely.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.Constants.PenType;
import com.solnoro.PreferenceStore;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.NumberParser;
import com.solnoro.util.PathUtils;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.storage.FileManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card {
    private Template template;
    private String folder;
    private String name;
    /**
     * One map per image slot. The value type depends on the key: name and placeholder are String,
     * location is RectF, imageButtonLocation is PointF, transform is Matrix and rotateAngle is
     * Float. The getters cast without checking, so storing another type under a key raises
     * ClassCastException on the next read.
     */
    private ArrayList<HashMap<String, Object>> images = new ArrayList<>();
    /**
     * Holds strokeColor and textColor as Integer colours, penType as Integer and strokeWidth as
     * Float. A missing key makes the matching getter fall back to a preference value or to another
     * attribute.
     */
    private HashMap<String, Object> attributes = new HashMap<>();

    private WritingSource writingSource;

    /**
     * Supplies the compressed SVG bytes that save writes to writing.svgz; loadWriting later
     * returns those bytes unchanged.
     */
    public static interface WritingSource {
        public byte[] toSvgz();
    }

    public void setWritingSource(WritingSource writingSource) {
        this.writingSource = writingSource;
    }

    /**
     * Set only after both JSON files have been read and parsed; while it is true, load skips the
     * disk unless forced.
     */
    private boolean loaded = false;
    /**
     * Raised by setup and by every setter; save does nothing and returns false while it is clear,
     * and clears it only after a full successful write.
     */
    private boolean dirty = false;

    /**
     * Builds the name "<category name> <current year>". If that folder already exists it tries
     * "<name> (2)", then "(3)" and so on until it finds a free path, and then creates the card in
     * that folder.
     */
    public static Card create(Template template) {
        if (template == null) {
            throw new IllegalStateException("Template must be not null");
        }
        Calendar cal = Calendar.getInstance();
        String baseName = String.format(Locale.US, "%s %d", template.getCategory().getName(), cal.get(Calendar.YEAR));
        String path = FileManager.getInstance().getCardsDirectory() + File.separator + baseName;
        int i = 2;
        String name = baseName;
        // The path is rebuilt on every pass because exists checks the full path, not the bare
        // name; the counter starts at 2, so the first collision produces "(2)".
        while (FileManager.getInstance().exists(path)) {
            name = String.format(Locale.US, "%s (%d)", baseName, i);
            path = FileManager.getInstance().getCardsDirectory() + File.separator + name;
            i++;
        }

        return new Card().setup(template, name);
    }

    /**
     * Uses the timestamp of images_info.json as the card's modification time; File.lastModified
     * returns 0 when the file does not exist yet.
     */
    public long getLastModified() {
        File file = new File(folder + File.separator + "images_info.json");
        return file.lastModified();
    }

    /**
     * Returns null without touching the disk when the slot has no stored file name. An index
     * outside the slot list throws IndexOutOfBoundsException. A null size is turned into (-1, -1)
     * before it is passed to the decoder.
     */
    public Bitmap loadImage(int index, PointF size) {
        if (size == null) {
            size = new PointF(-1, -1);
        }
        String imageName = (String) images.get(index).get("name");
        if (StringUtils.isEmpty(imageName)) {
            return null;
        }
        return BitmapUtils.decodeFile(folder + File.separator + "images" + File.separator + imageName, (int) size.x, (int) size.y);
    }

    public Bitmap loadBackground(PointF size) {
        if (size == null) {
            return BitmapUtils.decodeFile(folder + File.separator + "background.png", -1, -1);
        }
        return BitmapUtils.decodeFile(folder + File.separator + "background.png", (int) size.x, (int) size.y);
    }

    /**
     * Replaces all slots and attributes with fresh values from the template, so any earlier state
     * is discarded. Both colours start as the template text colour. The card is marked dirty so
     * that the first save writes its files.
     */
    public Card setup(Template theTemplate, String name) {
        setFolderName(name);
        template = theTemplate;
        attributes = new HashMap<>();
        attributes.put("textColor", new Integer(theTemplate.getTextColor()));
        attributes.put("strokeColor", new Integer(theTemplate.getTextColor()));

        images = new ArrayList<>();
        // One slot is made per image location. A placeholder and a button location are added only
        // when the template list is long enough, so for short lists those keys stay absent and
        // their getters return null. Each slot starts with an identity transform and an angle of
        // 0.
        if (theTemplate.getImageLocations() != null) {
            for (int x = 0; x < theTemplate.getImageLocations().size(); x++) {
                HashMap<String, Object> entry = new HashMap<>();
                if (theTemplate.getPlaceholders() != null && theTemplate.getPlaceholders().size() > x) {
                    entry.put("placeholder", theTemplate.getPlaceholders().get(x));
                }
                entry.put("name", "");
                entry.put("location", theTemplate.getImageLocations().get(x));

                if (theTemplate.getImageButtonLocations() != null && theTemplate.getImageButtonLocations().size() > x) {
                    entry.put("imageButtonLocation", theTemplate.getImageButtonLocations().get(x));
                }
                entry.put("transform", new Matrix());
                entry.put("rotateAngle", 0F);
                images.add(entry);
            }
        }
        FileManager.getInstance().ensureDirectoryExists(getImagesFolder());
        dirty = true;
        return this;
    }

    /**
     * Creates the folder on disk right away, so open also creates a folder for a name that did not
     * exist before.
     */
    public Card setFolderName(String theName) {
        this.name = theName;
        folder = FileManager.getInstance().getCardsDirectory() + File.separator + theName;
        FileManager.getInstance().ensureDirectoryExists(folder);
        return this;
    }

    public void setStrokeWidth(float theStrokeWidth) {
        attributes.put("strokeWidth", theStrokeWidth);
        dirty = true;
    }

    public void setRotateAngle(float theRotateAngle, int index) {
        images.get(index).put("rotateAngle", theRotateAngle);
        dirty = true;
    }

    public void setStrokeColor(int strokeColor) {
        attributes.put("strokeColor", strokeColor);
        dirty = true;
    }

    /**
     * Deletes any existing thumbnail before the bitmap is written to the same path.
     */
    public void saveThumbnail(Bitmap bitmap) {
        FileManager.getInstance().deleteFile(getThumbnailPath());
        FileManager.saveBitmap(bitmap, getThumbnailPath(), 65);
    }

    /**
     * The file name comes from the slot index, so slot 2 always uses "2.jpg" inside the images
     * folder. The previous file is deleted first, and a null image leaves the slot with an empty
     * name. The bitmap is written at once, but the slot's new name only reaches images_info.json
     * on the next save.
     */
    public void setImage(Bitmap theImage, int index) {
        String oldName = (String) images.get(index).get("name");
        String folder = getImagesFolder();
        if (StringUtils.isNotEmpty(oldName)) {
            FileManager.getInstance().deleteFile(folder + File.separator + oldName);
        }
        if (theImage == null) {
            images.get(index).put("name", "");
        } else {
            String newFilename = String.format(Locale.US, "%d.jpg", index);
            images.get(index).put("name", newFilename);
            Logger.info("LCard", "setImage newFilename = " + folder + File.separator + newFilename);
            FileManager.saveBitmap(theImage, folder + File.separator + newFilename, 100);
        }
        dirty = true;
    }

    public void setTransform(Matrix theTransform, int index) {
        images.get(index).put("transform", theTransform);
        dirty = true;
    }

    public void setPenType(PenType penType) {
        attributes.put("penType", penType.getValue());
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * When the card's placeholders folder exists (save creates it), the image is read from there
     * using the slot's placeholder name. Otherwise it is decoded from the app assets through the
     * template's list at the same index. With neither a folder nor a template, the result is null.
     */
    public Bitmap loadPlaceholder(int index, PointF size) {
        if (size == null) {
            size = new PointF(-1, -1);
        }
        Bitmap placeholder = null;
        String folder = getPlaceholdersFolder();
        if (FileManager.getInstance().exists(folder)) {
            String path = getPlaceholderPath((String) images.get(index).get("placeholder"));
            placeholder = BitmapUtils.decodeFile(path, (int) size.x, (int) size.y);
        } else if (template != null) {
            String placeholderName = template.getPlaceholders().get(index);
            placeholder = BitmapUtils.decodeAsset(LApp.getInstance().getApplicationContext(), Category.getPlaceholderPath(placeholderName), (int) size.x, (int) size.y);
        }
        return placeholder;
    }

    /**
     * Points the card at the named folder, then runs a forced load so that any earlier state is
     * reread.
     */
    public Card open(String theName) {
        setFolderName(theName);
        load(true);
        return this;
    }

    /**
     * Reads images_info.json first and card.json second. An IOException or JSONException only
     * prints a stack trace and leaves loaded false. By that point images may already be replaced,
     * and attributes may be left empty, so the getters fall back to preferences.
     */
    public Card load(boolean theForce) {
        if (!loaded || theForce) {
            try {
                String imagesInfo = FileUtils.readFileToString(new File(folder + File.separator + "images_info.json"));
                images = parseImages(imagesInfo);
                attributes = new HashMap<>();
                String cardInfo = FileUtils.readFileToString(new File(folder + File.separator + "card.json"));
                JSONObject obj = new JSONObject(cardInfo);
                if (obj.has("strokeColor")) {
                    // Colours are stored as hex strings, which is what save writes through
                    // PathUtils.toHexColor, and are parsed back with Color.parseColor.
                    attributes.put("strokeColor", Color.parseColor(obj.getString("strokeColor")));
                }
                if (obj.has("textColor")) {
                    attributes.put("textColor", Color.parseColor(obj.getString("textColor")));
                }
                if (obj.has("penType")) {
                    attributes.put("penType", obj.getInt("penType"));
                }
                if (obj.has("strokeWidth")) {
                    // strokeWidth is written as a JSON number; reading it with getString gives its
                    // text form, which is then parsed as a float.
                    attributes.put("strokeWidth", NumberParser.parseFloat(obj.getString("strokeWidth")));
                }
                loaded = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    public String getImagesFolder() {
        return folder + File.separator + "images";
    }


    public boolean hasImage(int index) {
        return StringUtils.isNotEmpty((CharSequence) images.get(index).get("name"));
    }


    public String getPlaceholdersFolder() {
        return folder + File.separator + "placeholders";
    }

    public String getImagePath(int index) {
        return null;
    }

    /**
     * Replaces the images field as well as returning it. When a JSONException occurs, for example
     * a slot without a "name", the loop stops and the slots parsed so far are kept.
     */
    public ArrayList parseImages(String info) {
        images = new ArrayList<>();
        try {
            JSONArray objs = new JSONArray(info);
            for (int i = 0; i < objs.length(); i++) {
                JSONObject obj = objs.getJSONObject(i);
                HashMap<String, Object> entry = new HashMap<>();
                if (obj.has("placeholder")) {
                    entry.put("placeholder", obj.getString("placeholder"));
                }
                entry.put("name", obj.getString("name"));
                if (obj.has("location")) {
                    // The stored location holds edges, not a size. "{10.00000, 20.00000,
                    // 110.00000, 70.00000}" loses its braces, is split on commas and becomes left
                    // 10, top 20, right 110, bottom 70.
                    String[] pieces = obj.getString("location").replaceAll("\\{|\\}", "").split(",");
                    RectF rect = new RectF();
                    rect.left = NumberParser.parseFloat(pieces[0]);
                    rect.top = NumberParser.parseFloat(pieces[1]);
                    rect.right = NumberParser.parseFloat(pieces[2]);
                    rect.bottom = NumberParser.parseFloat(pieces[3]);
                    entry.put("location", rect);
                }
                if (obj.has("imageButtonLocation")) {
                    String[] pieces = obj.getString("imageButtonLocation").replaceAll("\\{|\\}", "").split(",");
                    PointF point = new PointF();
                    point.x = NumberParser.parseFloat(pieces[0]);
                    point.y = NumberParser.parseFloat(pieces[1]);
                    entry.put("imageButtonLocation", point);
                }
                if (obj.has("transform")) {
                    // The nine values are in the row-major order that Matrix.setValues expects,
                    // the same order that serializeImages wrote them in; when the key is missing
                    // the slot gets an identity matrix.
                    String[] pieces = obj.getString("transform").replaceAll("\\{|\\}", "").split(",");
                    float[] values = new float[9];
                    values[0] = NumberParser.parseFloat(pieces[0]);
                    values[1] = NumberParser.parseFloat(pieces[1]);
                    values[2] = NumberParser.parseFloat(pieces[2]);
                    values[3] = NumberParser.parseFloat(pieces[3]);
                    values[4] = NumberParser.parseFloat(pieces[4]);
                    values[5] = NumberParser.parseFloat(pieces[5]);
                    values[6] = NumberParser.parseFloat(pieces[6]);
                    values[7] = NumberParser.parseFloat(pieces[7]);
                    values[8] = NumberParser.parseFloat(pieces[8]);
                    Matrix transform = new Matrix();
                    transform.setValues(values);
                    entry.put("transform", transform);
                } else {
                    entry.put("transform", new Matrix());
                }
                if (obj.has("rotateAngle")) {
                    entry.put("rotateAngle", NumberParser.parseFloat(obj.getString("rotateAngle")));
                } else {
                    entry.put("rotateAngle", 0F);
                }
                images.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }

    public Matrix getTransform(int index) {
        // Returns the stored Matrix itself, so changing it alters the card without raising the
        // dirty flag.
        return (Matrix) images.get(index).get("transform");
    }

    /**
     * For example, placeholder "heart" maps to "<folder>/placeholders/heart.jpg".
     */
    public String getPlaceholderPath(String placeholder) {
        return getPlaceholdersFolder() + File.separator + placeholder + ".jpg";
    }

    /**
     * Needs a non-null template; the asset Templates/Templates/<background name> is copied to
     * background.png in the card folder.
     */
    public void saveBackground() {
        FileManager.getInstance().copyAsset(Category.getTemplatePath(template.getBackgroundName()), folder + File.separator + "background.png");
    }

    public float getRotateAngle(int index) {
        return (Float) images.get(index).get("rotateAngle");
    }

    /**
     * A failure on one placeholder is logged and skipped, so the remaining placeholders are still
     * copied.
     */
    public void copyPlaceholders() {
        FileManager.getInstance().ensureDirectoryExists(getPlaceholdersFolder());
        for (String placeholder : template.getPlaceholders()) {
            try {
                FileManager.getInstance().copyAssetToDirectory(Category.getPlaceholderPath(placeholder), getPlaceholdersFolder());
            } catch (Exception e) {
                Logger.info("LCard", "Cannot find card placeholder " + Category.getPlaceholderPath(placeholder));
            }
        }
    }

    /**
     * Two different Card objects are equal only when both folders are non-empty, both pairs of
     * images_info.json and card.json share the same lastModified value, and the folder strings
     * match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                Card card = (Card) obj;

                if (!StringUtils.isEmpty(getFolder()) && !StringUtils.isEmpty(card.getFolder())) {
                    File imagesInfo = new File(folder + File.separator + "images_info.json");
                    File otherImagesInfo = new File(card.getFolder() + File.separator + "images_info.json");
                    if (imagesInfo.lastModified() == otherImagesInfo.lastModified()) {
                        File cardInfo = new File(folder + File.separator + "card.json");
                        File otherCardInfo = new File(card.getFolder() + File.separator + "card.json");
                        if (cardInfo.lastModified() == otherCardInfo.lastModified()) {
                            result = getFolder().equals(card.getFolder());
                        }
                    }
                }
            }
        }
        return result;
    }

    public RectF getLocation(int index) {
        return (RectF) images.get(index).get("location");
    }

    /**
     * Returns false without writing when the card is not dirty.
     */
    public boolean save() {
        boolean result = false;
        if (dirty) {
            // Cards made by open have no template, so for them this asset-copy step is skipped;
            // the background and placeholders are copied only when they are not already present.
            if (template != null) {
                if (!FileManager.getInstance().exists(folder + File.separator + "background.png")) {
                    saveBackground();
                }
                if (!FileManager.getInstance().exists(getPlaceholdersFolder())) {
                    copyPlaceholders();
                }
            }

            String imagesString = serializeImages();
            FileManager.getInstance().writeTextFile(folder + File.separator + "images_info.json", imagesString);
            JSONObject obj = new JSONObject();
            try {
                if (attributes.get("strokeColor") != null) {
                    obj.put("strokeColor", PathUtils.toHexColor((Integer) attributes.get("strokeColor")));
                }
                if (attributes.get("textColor") != null) {
                    obj.put("textColor", PathUtils.toHexColor((Integer) attributes.get("textColor")));
                }
                if (attributes.get("penType") != null) {
                    obj.put("penType", attributes.get("penType"));
                }
                if (attributes.get("strokeWidth") != null) {
                    obj.put("strokeWidth", attributes.get("strokeWidth"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String attributesString = obj.toString();
            FileManager.getInstance().writeTextFile(folder + File.separator + "card.json", attributesString);

            if (writingSource != null) {
                try {
                    byte[] writing = writingSource.toSvgz();
                    FileUtils.writeByteArrayToFile(new File(folder + File.separator + "writing.svgz"), writing);
                } catch (IOException e) {
                    e.printStackTrace();
                    // When writing.svgz cannot be written, dirty stays set, so a later save tries
                    // every write again.
                    return false;
                }
            }
            dirty = false;
            result = true;
        }
        return result;
    }

    public PointF getImageButtonLocation(int index) {
        return (PointF) images.get(index).get("imageButtonLocation");
    }

    /**
     * Numbers are written with Locale.US to five decimals, so the decimal separator is always '.'.
     * A comma separator would break parseImages, which splits these strings on commas. Android's
     * JSONObject.put drops a key whose value is null, so a slot without a placeholder has no
     * "placeholder" key.
     */
    public String serializeImages() {
        JSONArray array = new JSONArray();
        for (HashMap<String, Object> item : images) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", item.get("name"));

                if (item.get("transform") != null) {
                    Matrix transform = (Matrix) item.get("transform");
                    float[] values = new float[9];
                    transform.getValues(values);
                    obj.put("transform", String.format(Locale.US, "{%.5f, %.5f, %.5f, %.5f, %.5f, %.5f, %.5f, %.5f, %.5f}",
                            values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8]));
                }
                if (item.get("rotateAngle") != null) {
                    obj.put("rotateAngle", item.get("rotateAngle"));
                }
                if (item.get("location") != null) {
                    RectF rect = (RectF) item.get("location");
                    obj.put("location", String.format(Locale.US, "{%.5f, %.5f, %.5f, %.5f}", rect.left, rect.top, rect.right, rect.bottom));
                }
                obj.put("placeholder", item.get("placeholder"));
                if (item.get("imageButtonLocation") != null) {
                    PointF point = (PointF) item.get("imageButtonLocation");
                    obj.put("imageButtonLocation", String.format(Locale.US, "{%.5f, %.5f}", point.x, point.y));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * When the card has no stored pen type, the brush type preference is used instead.
     */
    public PenType getPenType() {
        PenType penType = null;
        if (!attributes.containsKey("penType")) {
            penType = PenType.fromValue(PreferenceStore.getBrushType());
        } else {
            penType = PenType.fromValue((Integer) attributes.get("penType"));
        }
        return penType;
    }

    /**
     * Derived from the folder string, in line with equals, which requires equal folders; a card
     * without a folder uses the identity hash.
     */
    @Override
    public int hashCode() {
        int hashCode = folder == null ? super.hashCode() : folder.hashCode();
        return hashCode + 31;
    }

    public int getStrokeColor() {
        if (!attributes.containsKey("strokeColor")) {
            return PreferenceStore.getPenColor();
        }
        return (Integer) attributes.get("strokeColor");
    }

    /**
     * When the card has no stored width, the pen thickness preference is used instead.
     */
    public float getStrokeWidth() {
        if (!attributes.containsKey("strokeWidth")) {
            return PreferenceStore.getPenThickness();
        }
        return (Float) attributes.get("strokeWidth");
    }

    /**
     * Returns null when writing.svgz is missing or cannot be read, because the exception is
     * swallowed.
     */
    public byte[] loadWriting() {
        byte[] writing = null;
        try {
            writing = FileUtils.readFileToByteArray(new File(folder + File.separator + "writing.svgz"));
        } catch (IOException e) {
        }
        return writing;
    }

    public int getImageCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Counts the slots whose file name is empty, for example 1 when one of three slots has no
     * image yet.
     */
    public int countEmptyImages() {
        int n = getImageCount();
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (!hasImage(i)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Without its own textColor, a card uses the stroke colour, which may itself come from the pen
     * colour preference.
     */
    public int getTextColor() {
        if (!attributes.containsKey("textColor")) {
            return getStrokeColor();
        }
        return (Integer) attributes.get("textColor");
    }

    public String getFolder() {
        return folder;
    }

    public int getSlotCount() {
        return images.size();
    }

    public String getThumbnailPath() {
        return folder + File.separator + "thumbnail.jpg";
    }

    public String getName() {
        return name;
    }
}
