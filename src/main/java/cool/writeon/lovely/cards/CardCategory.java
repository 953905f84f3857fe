/*
 * Lists the card folders stored under one category key and keeps them, optionally sorted, as
 * section 0. Only sort fills the sections, so it must run first: before that getCount and
 * getSection(0) throw, while getItem and getCard return null.
 */
package cool.writeon.lovely.cards;

import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.storage.FileManager;
import cool.writeon.lovely.template.Card;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CardCategory {
    private String categoryKey;
    private ArrayList<List<?>> sections;

    public CardCategory(String key) {
        this.categoryKey = key;
        this.sections = new ArrayList<>();
    }

    public int getCount() {
        return this.getSection(0).size();
    }

    /**
     * Returns null rather than throwing when the section or item index is too large; a negative
     * index still makes get throw.
     */
    public Object getItem(final int section, final int item) {
        if (section < this.sections.size() && this.sections.get(section) != null && item < this.sections.get(section).size()) {
            return this.sections.get(section).get(item);
        }
        return null;
    }

    public List<?> getSection(final int section) {
        return this.sections.get(section);
    }

    /**
     * Reloads from storage on each call instead of reordering the current list; with a null
     * comparator the order is the one listFiles returns.
     */
    public void sort(final Comparator comparator) {
        this.sections.clear();
        final ArrayList<Card> list = this.loadCards();
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        this.sections.add(0, list);
    }

    public Card getCard(final int position) {
        return (Card) this.getItem(0, position);
    }

    /**
     * Returns an empty list for an empty or null key, or when listFiles gives null; each other
     * name not starting with a dot becomes one Card through setFolderName.
     */
    public ArrayList<Card> loadCards() {
        final ArrayList<Card> list = new ArrayList<>();
        if (!StringUtils.isEmpty(this.categoryKey)) {
            final String[] listFiles = FileManager.getInstance().listFiles(this.categoryKey);
            if (listFiles != null) {
                Logger.info("LCardDataSource", "mChildCards.size = " + listFiles.length);
                for (final String fileName : listFiles) {
                    // hidden entries are not cards
                    if (fileName.startsWith(".")) {
                        continue;
                    }
                    final Card card = new Card().setFolderName(fileName);
                    if (card != null) {
                        list.add(card);
                    }
                }
            }
        }
        return list;
    }
}
