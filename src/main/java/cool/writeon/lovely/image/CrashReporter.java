/*
 * Uncaught-exception handler that turns a crash into stack-trace text, writes it to a file in a
 * set directory and posts it as a form to a set URL. It then hands the crash to whatever handler
 * was the default when it was built. Each output is skipped when its setting is null or empty. A
 * failure in either output is printed, not rethrown, so the handoff still happens.
 */
package cool.writeon.lovely.image;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import org.apache.commons.lang3.StringUtils;
import com.solnoro.util.DateFormatter;
import cool.writeon.lovely.storage.FileManager;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	private String directory;
	private String postUrl;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashReporter(String directory, String postUrl)
	{
		this.directory = directory;
		this.postUrl = postUrl;

		// This is read at construction, so build the reporter before installing it as the default
		// handler; installing it first would make it capture and call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private void saveToFile(String stacktrace, String filename)
	{
		try
		{
			FileManager.getInstance().ensureDirectoryExists(directory);

			BufferedWriter bos = new BufferedWriter(new FileWriter(directory + File.separator + filename));

			bos.write(stacktrace);

			bos.flush();
			bos.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void postToServer(String stacktrace, String filename)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(postUrl);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("filename", filename));
		nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));

		try
		{
			// Sends two URL-encoded fields, filename and stacktrace, in UTF-8; the response is not
			// read.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			httpClient.execute(httpPost);
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		String timestamp = DateFormatter.format(new Date(), "MMM d yyyy hh:mm:ss a");
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		// Files are named by the time to the second with a 12-hour clock, so two crashes in the
		// same second write the same file and the later one overwrites it.
		String filename = timestamp + ".stacktrace";

		if (StringUtils.isNotEmpty(directory))
			saveToFile(stacktrace, filename);

		if (StringUtils.isNotEmpty(postUrl))
			postToServer(stacktrace, filename);

		// Runs after both outputs, so the saved and posted reports finish before the default
		// handling of the crash.
		defaultHandler.uncaughtException(thread, ex);
	}
}
