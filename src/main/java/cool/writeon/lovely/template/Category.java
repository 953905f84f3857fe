/*
 * Defines a fixed catalogue of seven card categories, each with a display name and a JSON file
 * name under the CategoryInfos assets. The static path helpers build the asset-relative paths that
 * Card and Template use for backgrounds, placeholders and previews. getTemplates parses the
 * category's JSON array once into Template objects, each linked back to this category. The display
 * name also chooses the purchase SKU and the icon, and buying "all_categories" unlocks every
 * category.
 */
package cool.writeon.lovely.template;

import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.BillingManager;
import cool.writeon.lovely.billing.ProductEntitlement;
import cool.writeon.lovely.storage.FileManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card category
 */
public class Category extends ProductEntitlement {
    private String name;
    private String fileName;
    private ArrayList<Template> templates;

    private Category() {
    }

    /**
     * For example, "Rose.png" maps to "Templates/Templates/Rose.png" when the separator is '/'.
     */
    public static String getTemplatePath(String templateName) {
        return "Templates" + File.separator + "Templates" + File.separator + templateName;
    }

    public static String getPlaceholderPath(String placeholder) {
        return "Templates" + File.separator + "Placeholders" + File.separator + placeholder + ".jpg";
    }

    public static String getCategoryInfoPath(String categoryInfoName) {
        return "CategoryInfos" + File.separator + categoryInfoName;
    }

    public static String getPreviewPath(String previewName) {
        return "Templates" + File.separator + "Previews" + File.separator + previewName;
    }

    /**
     * Built once on the first getAll call and shared from then on; the order of the add calls sets
     * the order of the list.
     */
    static ArrayList<Category> categories;

    public static ArrayList<Category> getAll() {
        if (categories == null) {
            categories = new ArrayList<>();
            categories.add(new Category().setup("Love", "Love"));
            categories.add(new Category().setup("Lunar New Year", "LunarNewYear"));
            categories.add(new Category().setup("Holiday", "Holiday"));
            categories.add(new Category().setup("Birthday", "Birthday"));
            categories.add(new Category().setup("Congratulations", "Congrats"));
            categories.add(new Category().setup("Everyday", "Everyday"));
            categories.add(new Category().setup("Anniversary", "Anniversary"));
        }
        return categories;
    }

    /**
     * The ".json" suffix is added here, so "LunarNewYear" becomes "LunarNewYear.json", which
     * getTemplates reads from "CategoryInfos/LunarNewYear.json".
     */
    public Category setup(String name, String fileName) {
        this.name = name;
        this.fileName = fileName + ".json";
        return this;
    }

    /**
     * Maps each of the seven display names to its SKU, so a name not listed yields null. Note that
     * "Congratulations" maps to the singular "congratulation".
     */
    @Override
    public String getSku() {
        String sku = null;
        switch (name) {
            case "Love":
                sku = "love";
                break;
            case "Birthday":
                sku = "birthday";
                break;
            case "Anniversary":
                sku = "anniversary";
                break;
            case "Congratulations":
                sku = "congratulation";
                break;
            case "Lunar New Year":
                sku = "lunarnewyear";
                break;
            case "Holiday":
                sku = "holiday";
                break;
            case "Everyday":
                sku = "everyday";
                break;
        }
        return sku;
    }

    @Override
    public boolean isEntitled() {
        // The "all_categories" purchase unlocks every category before the per-SKU check in the
        // superclass is made.
        if (BillingManager.getInstance().isPurchased("all_categories")) {
            return true;
        }
        return super.isEntitled();
    }

    public String getName() {
        return name;
    }

    /**
     * Any name not matched by the switch keeps the holiday icon as its default.
     */
    public int getIconResId() {
        int iconResId = R.drawable.category_holiday;
        switch (name) {
            case "Love":
                iconResId = R.drawable.category_love;
                break;
            case "Birthday":
                iconResId = R.drawable.category_birthday;
                break;
            case "Anniversary":
                iconResId = R.drawable.category_aniversary;
                break;
            case "Congratulations":
                iconResId = R.drawable.category_congrats;
                break;
            case "Lunar New Year":
                iconResId = R.drawable.category_lunar_new_year;
                break;
            case "Holiday":
                iconResId = R.drawable.category_holiday;
                break;
            case "Everyday":
                iconResId = R.drawable.category_everyday;
                break;

        }
        return iconResId;
    }

    /**
     * The list is cached after the first call even when parsing fails, so a JSONException leaves
     * an empty or partial list that is never reread.
     */
    public ArrayList<Template> getTemplates() {
        if (templates == null) {
            templates = new ArrayList<>();
            try {
                String jsonStr = FileManager.getInstance().readAssetText(getCategoryInfoPath(fileName));
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Template template = Template.fromJson(obj, this);
                    templates.add(template);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return templates;
    }

}
