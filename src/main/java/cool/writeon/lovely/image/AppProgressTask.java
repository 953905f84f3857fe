/*
 * Base AsyncTask that shows the app-wide progress dialog before the background work starts and
 * hides it again once a result reaches the UI thread.
 */
package cool.writeon.lovely.image;

import android.os.AsyncTask;

import cool.writeon.lovely.LApp;

public class AppProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	@Override
	protected Result doInBackground(Params... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
		LApp.getInstance().hideProgressDialog();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		LApp.getInstance().showProgressDialog();
	}
}
