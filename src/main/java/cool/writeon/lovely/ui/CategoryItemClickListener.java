/*
 * Handles taps on the category list of MultiCategoriesIapFragment, reaching the fragment through
 * the LoadCategoriesTask that created it. On small screens the card thumbnail list slides in and
 * out. isReady gates taps while a slide runs, pendingCategory holds the last category tapped, and
 * cardListShown tells whether the list is visible. Each show or hide passes a callback that sets
 * isReady back to true. On other screens the list stays in place, and a tap selects the category
 * and rebuilds the thumbnail adapter.
 */
package cool.writeon.lovely.ui;

import android.view.View;
import android.widget.AdapterView;

import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.Utils;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final LoadCategoriesTask host;

    CategoryItemClickListener(LoadCategoriesTask loadTask) {
        host = loadTask;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (Utils.isSmallScreen(host.fragment.getActivity())) {
            // While isReady is false, taps are dropped, so a second tap cannot start another slide
            // before the first one's callback fires.
            if (host.fragment.isReady) {
                // Tapping the pending category again toggles the list, hiding it if shown and
                // showing it if not, without changing the selection.
                if (host.fragment.pendingCategory == position) {
                    if (!host.fragment.cardListShown) {
                        host.fragment.isReady = false;
                        host.fragment.showCardThumbnailList(new CardListShowCallback(this));
                    } else {
                        Logger.info("LMultiCategoriesTemplateIAPFragment", "onItemClick 1111 hideCardThumbnailList");
                        host.fragment.isReady = false;
                        host.fragment.hideCardThumbnailList(new CardListHideCallback(this));
                    }
                } else {
                    // A different category while the list is visible swaps its contents in place
                    // with no slide, so isReady stays true.
                    if (host.fragment.cardListShown) {
                        Logger.info("LMultiCategoriesTemplateIAPFragment", "onItemClick mIsInfoPanelShowing");
                        host.fragment.categories.setSelectedIndex(position);
                        // The old adapter is dropped and a fresh ThumbnailAdapter is set after
                        // setSelectedIndex, so the new adapter is built once the new category is
                        // selected.
                        host.fragment.thumbnailList.setAdapter(null);
                        MultiCategoriesIapFragment.ThumbnailAdapter thumbnailAdapter = host.fragment.new ThumbnailAdapter(host.fragment.getActivity());
                        host.fragment.thumbnailList.setAdapter(thumbnailAdapter);
                        host.fragment.isReady = true;
                    } else {
                        host.fragment.categories.setSelectedIndex(position);
                        host.fragment.thumbnailList.setAdapter(null);
                        MultiCategoriesIapFragment.ThumbnailAdapter thumbnailAdapter = host.fragment.new ThumbnailAdapter(host.fragment.getActivity());
                        host.fragment.thumbnailList.setAdapter(thumbnailAdapter);
                        Logger.info("LMultiCategoriesTemplateIAPFragment", "onItemClick 222 showCardThumbnailList");
                        host.fragment.isReady = false;
                        host.fragment.showCardThumbnailList(new CardListReshowCallback(this));
                    }
                    // pendingCategory moves only on a tap on a different category; toggling the
                    // same category leaves it unchanged.
                    host.fragment.pendingCategory = position;
                }
            }
        } else {
            // Wide layout: the tapped row is marked activated and its thumbnails are reloaded
            // directly, with no slide, so isReady and pendingCategory are not touched.
            view.setActivated(true);
            host.fragment.categories.setSelectedIndex(position);
            host.fragment.thumbnailList.setAdapter(null);
            MultiCategoriesIapFragment.ThumbnailAdapter thumbnailAdapter = host.fragment.new ThumbnailAdapter(host.fragment.getActivity());
            host.fragment.thumbnailList.setAdapter(thumbnailAdapter);
        }
    }
}
