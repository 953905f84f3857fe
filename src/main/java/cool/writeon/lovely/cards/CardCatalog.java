/*
 * Holds the category list and a selected index, and gives access by position to the templates of
 * the selected category.
 */
package cool.writeon.lovely.cards;

import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;

import java.util.ArrayList;
import java.util.Comparator;

public class CardCatalog {
    int selectedIndex = 0;
    ArrayList<Category> groups = new ArrayList();

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * selectedIndex is not reset here, so it can point past the end of the new list.
     */
    public void reload(final Comparator comparator) {
        this.groups.clear();
        this.groups = Category.getAll();
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public ArrayList<Template> getCards(final int index) {
        return this.groups.get(index).getTemplates();
    }

    /**
     * Both read the selected category, so selectedIndex must lie in 0..getGroupCount()-1, or get
     * throws IndexOutOfBoundsException.
     */
    public int getSelectedCount() {
        return this.getCards(selectedIndex).size();
    }

    public Category getGroup(final int index) {
        return this.groups.get(index);
    }

    public Template getCard(final int position) {
        return this.getCards(selectedIndex).get(position);
    }
}
