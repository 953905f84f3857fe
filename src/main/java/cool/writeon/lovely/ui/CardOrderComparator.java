/*
 * Orders cards newest first by last-modified time, so MyCardsFragment's pager shows the most
 * recently changed card at position zero; the raw compare casts both arguments to Card.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.template.Card;

import java.util.Comparator;

class CardOrderComparator implements Comparator {
    final MyCardsFragment fragment;

    CardOrderComparator(MyCardsFragment owner) {
        fragment = owner;
    }

    // Descending order; null cards compare as equal
    public int compareCards(Card card1, Card card2) {
        if (card1 != null && card2 != null) {
            // For times 5 and 9, 5 < 9 gives 1, so the card at 9 sorts ahead of the one at 5;
            // equal times give 0.
            return card1.getLastModified() < card2.getLastModified() ? 1 : card1.getLastModified() == card2.getLastModified() ? 0 : -1;
        }
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCards((Card) lhs, (Card) rhs);
    }
}
