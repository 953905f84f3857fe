/*
 * Hosts the launcher's three fragment pages (0 my cards, 1 templates, 2 in-app purchase), swapping
 * one fragment into the container and remembering which page shows. Back steps from page 2 to 1 to
 * 0 and only then leaves the activity. onCreate registers with EventBus and starts BillingManager,
 * and onDestroy undoes both. Purchase results are passed on to BillingManager from
 * onActivityResult. ScaleHolder events dim or undim the screen under popups.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import cool.writeon.lovely.Holders;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.BillingManager;
import cool.writeon.lovely.image.Utils;

import de.greenrobot.event.EventBus;

public class LLovelyActivity extends BaseActivity {
    ViewGroup rootLayout;
    View dimOverlay;
    Fragment currentFragment;
    /**
     * -1 means no page has been switched in, so Back falls through to the default behaviour.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovely);

        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new ActivityTouchListener(this));
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new FirstLaunchPreDrawListener(this));

        BillingManager.getInstance().init(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the card editor: the cards may have changed
        if (currentFragment instanceof MyCardsFragment) {
            ((MyCardsFragment) currentFragment).refreshCards();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate, so the bus no longer delivers
        // ScaleHolder events to this activity.
        EventBus.getDefault().unregister(this);
        BillingManager.getInstance().dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets BillingManager receive the result of the purchase flow it started from
        // this activity.
        BillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (currentPage == 2) {
            showPage(1);
        } else if (currentPage == 1) {
            showPage(0);
        } else {
            super.onBackPressed();
        }
    }

    // 0: My Cards, 1: Templates
    public void showPage(int page) {
        // Pages 0 and 1 take no category or template, so both indices are -1.
        switchFragment(page, -1, -1);
        // Only showPage hides the system UI again; a direct switchFragment call leaves it as it
        // is.
        hideSystemUi();
    }

    // 2: the in-app purchase screen opened on a category and a template
    public void switchFragment(int page, int categoryIndex, int templateIndex) {
        Fragment fragment;
        switch (page) {
            case 1:
                fragment = new TemplateCardsFragment();
                break;
            case 2:
                fragment = MultiCategoriesIapFragment.newInstance(categoryIndex, templateIndex);
                break;
            default:
                fragment = new MyCardsFragment();
                break;
        }
        // The page and fragment are recorded before the commit, so onBackPressed and onResume see
        // the new page at once.
        currentPage = page;
        currentFragment = fragment;
        // commitAllowingStateLoss lets the swap happen even after the activity state has been
        // saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    public void hideSystemUi() {
        if (Utils.hasKitKat() && Preferences.shouldHideSystemUi()) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    // Dims the screen under a popup (scale > 0) and clears it again (scale < 0)
    public void onEvent(Holders.ScaleHolder holder) {
        if (holder.scale > 0) {
            // The overlay is created on the first dim and reused afterwards; added last, it sits
            // on top of rootLayout's other children.
            if (dimOverlay == null) {
                dimOverlay = new View(this);
                dimOverlay.setBackgroundColor(Color.BLACK);
                dimOverlay.setAlpha(0);
                rootLayout.addView(dimOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            Animation fadeIn = new FadeAnimation(this, holder.scale);
            // Dimming and undimming both run for 200 ms.
            fadeIn.setDuration(200);
            dimOverlay.startAnimation(fadeIn);
        } else if (dimOverlay != null) {
            Animation fadeOut = new FadeOutAnimation(this);
            fadeOut.setDuration(200);
            rootLayout.startAnimation(fadeOut);
        }
    }
}
