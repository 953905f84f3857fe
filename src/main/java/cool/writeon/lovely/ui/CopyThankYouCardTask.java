/*
 * Copies the thank-you card once on first launch, on a background thread, then opens page 0 of the
 * host activity. The flag is cleared only after exportThankYou returns, so if the export throws
 * the flag stays set. onPostExecute runs after the background step either way.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.image.AppProgressTask;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.storage.ThankYouExporter;

class CopyThankYouCardTask extends AppProgressTask<Void, Void, Void> {
    final FirstLaunchPreDrawListener host;

    CopyThankYouCardTask(FirstLaunchPreDrawListener host) {
        super();
        this.host = host;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.info("LLovelyActivity", "isFirstLaunchApp copy Thankyou Card");
        if (Preferences.isFirstLaunch()) {
            ThankYouExporter.getInstance().exportThankYou();
            Preferences.setFirstLaunch(false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Logger.info("LLovelyActivity", "Begin load fragment LMyCardsFragment");
        host.activity.showPage(0);
    }
}
