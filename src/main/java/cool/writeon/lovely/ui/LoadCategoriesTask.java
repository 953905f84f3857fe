/*
 * Loads the category catalog on a background thread and then wires it into the fragment's lists on
 * the main thread. doInBackground replaces fragment.categories with a freshly reloaded
 * CardCatalog. onPostExecute restores the saved category index, builds and attaches both adapters,
 * activates the preselected category and posts delayed runnables on the fragment's handler, which
 * onDestroy clears.
 */
package cool.writeon.lovely.ui;

import android.widget.ListView;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.cards.CardCatalog;
import cool.writeon.lovely.image.AppProgressTask;
import cool.writeon.lovely.image.Utils;

class LoadCategoriesTask extends AppProgressTask<Void, Void, Void> {
    final MultiCategoriesIapFragment fragment;

    LoadCategoriesTask(MultiCategoriesIapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.categories = new CardCatalog();

        fragment.categories.setSelectedIndex(fragment.selectedCategory);

        fragment.categories.reload(null);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The saved index, or 0 when none is stored, replaces the selection made in
        // doInBackground.
        int savedSelectedIndex = Preferences.getInstance().getIntPreference
                ("KEY_LAST_SELECTED_CATEGORY_INDEX", 0);

        fragment.categories.setSelectedIndex(savedSelectedIndex);

        fragment.categoryAdapter = fragment.new CategoryListAdapter(fragment.getActivity());
        fragment.categoryList.setAdapter(fragment.categoryAdapter);

        fragment.categoryList.setOnItemClickListener(new CategoryItemClickListener(this));

        fragment.thumbnailAdapter = fragment.new ThumbnailAdapter(fragment.getActivity());
        fragment.thumbnailList.setAdapter(fragment.thumbnailAdapter);
        fragment.thumbnailList.setHasFixedSize(true);
        fragment.thumbnailList.setLongClickable(true);

        //active the selected category
        if (Utils.isSmallScreen(fragment.getActivity())) {
            // Small screens click the category through ItemClickRunnable one second later; larger
            // screens click and scroll at once.
            fragment.handler.postDelayed(new ItemClickRunnable(this), 1000);
        } else {
            ListView cateList = fragment.categoryList;
            // getView with null arguments builds a throwaway row only to pass to performItemClick;
            // the id passed is always 0.
            cateList.performItemClick(cateList.getAdapter()
                            .getView(fragment.selectedCategory, null, null),
                    fragment.selectedCategory, cateList.getAdapter().getItemId
                            (fragment.selectedCategory));

            fragment.thumbnailList.getLayoutManager().scrollToPosition(fragment.selectedCardIndex);
        }

        // ReloadRunnable is posted 300 ms later on every screen size.
        fragment.handler.postDelayed(new ReloadRunnable(this), 300);
        super.onPostExecute(result);
    }
}
