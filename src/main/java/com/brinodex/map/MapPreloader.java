/*
 * Builds a SkateMapFragment on a background thread and hands it, as a plain Object, to the
 * callback on the UI thread; execute arguments are ignored.
 */
package com.brinodex.map;

import android.os.AsyncTask;

import com.brinodex.logger.LogUtils;
import com.brinodex.menu.SkateMapFragment;

public class MapPreloader extends AsyncTask<Object, Void, Object> {
	
	private AsyncTaskCallback asyncTaskCallback;
	
	public MapPreloader(AsyncTaskCallback asyncTaskCallback) {
		this.asyncTaskCallback = asyncTaskCallback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		LogUtils.LOGD("MAP_PRELOAD", "preloading map fragment...");
		return new SkateMapFragment();
	}
	
	@Override
	protected void onPostExecute(Object skateMapFragment) {
		// Runs on the UI thread; the receiver must cast the result back to a fragment.
		asyncTaskCallback.onResult(skateMapFragment);
	}

}
