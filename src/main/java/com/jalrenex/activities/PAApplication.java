/*
 * Sets up process-wide services at app start: Parse, the shared image loader and the user
 * identity. The stored user_id is cleared on each launch, while the stored user_guid decides the
 * next step: with none stored the app marks a first start and requests a GUID, otherwise it goes
 * straight to PAUtils.setupParse. Image downloads pass each URL through the same rewriter that
 * VolleySingleton uses.
 */
package com.jalrenex.activities;

import android.app.Application;

import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.networking.VolleySingleton;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.parse.Parse;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PAApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		// Overwritten with an empty value on every start, so any user id from an earlier run is
		// discarded.
		PAUtils.setSharePref(this, "user_id", "");

		initImageLoader();

		if (PAUtils.getStringFromSP(this, "user_guid").equals("")) {

			PAUtils.setSharePref(this, "first_start", "yes");
			NetworkHelper.receiveUserGUID(this);
		} else {

			PAUtils.setupParse(getApplicationContext());
		}

	}

	/** Configure Universal Image loader */
	private void initImageLoader() {
		// Defaults for every display call cache in memory and on disk; callers such as
		// BaseProfileActivity pass their own options to turn this off.
		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build();

		// Downloads take the same URL rewrite as Volley's requests.
		BaseImageDownloader downloader = new BaseImageDownloader(getApplicationContext()) {
			@Override
			protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
				return super.createConnection(VolleySingleton.URL_REWRITER.rewriteUrl(url), extra);
			}
		};

		// Create global configuration and initialize ImageLoader with this config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options)
				.imageDownloader(downloader).build();

		ImageLoader.getInstance().init(config);
	}

	public static final String APP_PREFERENCES = "pa_prefs";

}
