/*
 * Builds a WebRequest for the CrossFetch endpoint under the fixed base URL and sends it
 * asynchronously, reporting the result to the caller's listener.
 */
package com.solvavex.mhcrosspromo.networking;

import android.content.Context;

public class Api {
	private static String BASE_URL = "https://stats2.analytics-host.example/api/v1/";
	
	public static void getCrossPromos(Context context, final WebRequest.WebRequestListener webRequestListener) {
		WebRequest wr = new WebRequest(context);
		wr.setUrl(BASE_URL + "CrossFetch");
		wr.makeRequestAsync(webRequestListener);
	}
}
