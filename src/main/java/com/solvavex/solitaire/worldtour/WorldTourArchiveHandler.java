/*
 * Downloads numbered World Tour archive packages and installs their contents. checkQueue calls
 * canStart, which needs a context, more than 25 MB free, a network connection and an idle status.
 * It then fetches the zip chosen by getCurrentIndex into the cache dir. onFileLoaded unzips it
 * into the World Tour internal directory, parses data.json into a WorldTourMock, and saves its
 * cities through the WorldTour's database helper and player info; a CountryDataEvent carrying the
 * result, or null, then goes out on GlobalEventBus. The status field is the only guard against
 * overlapping downloads: loadArchive sets it to loading, and only a successful install sets it
 * back to idle.
 */
package com.solvavex.solitaire.worldtour;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solvavex.android.util.FileUtil;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.ZipUtil;
import com.solvavex.async.SimpleTask;
import com.solvavex.build.Assert;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.worldtour.event.CountryDataEvent;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.WorldTourMock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

public class WorldTourArchiveHandler
{
	public static final String          BASE_CDN_URL        = UrlConfig.CDN_WT_ARCHIVE.get();
	public static final String          FILE_NAME           = "wt_archive";
	public static final String          PREF_CURRENT_INDEX  = "curent_index";
	public static final String          JSON_FILE           = "data.json";
	public static final String          IMG_PREFIX          = "slice";
	/**
	 * Maps a slice number to its file name, e.g. 12 to "slice12.jpg". It is cleared and refilled
	 * on every getAvailableSlices call.
	 */
	Hashtable<Integer, String> sliceTable                   = new Hashtable<>();
	SharedPreferencesHelper sharedPreferencesHelper;
	Context                 context;
	private Status status = Status.idle;
	private final WorldTour worldTour;

	/**
	 * Handler() binds to the Looper of the thread running the constructor, so that thread must
	 * have one; the success event is posted through it.
	 */
	private Handler handler;

	public WorldTourArchiveHandler(Context ctx, WorldTour tour)
	{
		context                = ctx;
		sharedPreferencesHelper = new SharedPreferencesHelper(ctx, FILE_NAME);
		this.worldTour = tour;
		handler = new Handler();
	}

	private Context getContext()
	{
		return context;
	}

	private boolean hasEnoughSpaceOnDevice()
	{
		// The long division by 1024*1024 happens before widening to float, so fractions are
		// dropped: 25.9 MB becomes 25 and fails the strictly-greater-than-25 check. The size
		// buckets below only feed the log line.
		long    oneMB = 1024 * 1024;
		long    free  = FileUtil.FreeMemory();
		float   freeM = free / oneMB;
		boolean ret   = freeM > 25 ? true : false;
		String  str   = "no_info";
		if (freeM > 500)
		{
			str = "500+MB";
		}
		else if (freeM > 100)
		{
			str = "100+MB";
		}
		else if (freeM > 50)
		{
			str = "50+MB";
		}
		else if (freeM > 25)
		{
			str = "25+MB";
		}
		else if (freeM > 10)
		{
			str = "10+MB";
		}
		else if (freeM > 0)
		{
			str = "0+MB";
		}
		Logger.d("has free space  ? "+ret+" "+str);
		return ret;
	}

	public int getCurrentIndex()
	{
		// The stored index is read only for the log line; the returned value does not depend on
		// it.
		int index = sharedPreferencesHelper.getSharedPrefs().getInt(PREF_CURRENT_INDEX, 1);
		Logger.d("currentIndex = " + index);
		int     availableCities = getAvailableCountries();
		// Two slices make one country, and two countries advance one package, all in integer
		// steps: 8 slices give 4 countries and index 3, and no slices give 1.
		int ret = 1 + availableCities/2;
		return ret;
	}

	public int getAvailableCountries()
	{
		// Rounds down, so 5 slices give 2 countries.
		int ret = getAvailableSlices()/2;
		return ret;
	}

	public int getAvailableSlices()
	{
		int ret = 0;
		Assert.True(getContext() != null, " no context ");
		if (getContext() != null)
		{
			File dir = FileUtil.getInternalDirWorldTour(getContext());
			String[] files = dir.list();
			sliceTable.clear();
			int slicesCount13000plus = 0;
			int continuousSlices = 0;
			// Counts every name containing ".jpg", including ones that fail to parse below; this
			// total is only logged.
			for (String slice : files)
			{
				if (slice.contains(".jpg"))
				{
					slicesCount13000plus++;
				}
			}
			for (int i = 0; i < files.length; i++)
			{
				String fileName = files[i];

				if(!fileName.contains(".jpg"))
					continue;

				// "slice12.jpg" becomes "12" and is stored under 12. A name such as "cover.jpg"
				// fails to parse, is reported to analytics and is left out of the returned count.
				String numberOnly = fileName.replace(IMG_PREFIX, "");
				numberOnly = numberOnly.replace(".jpg","");
				try
				{
					Integer index = Integer.parseInt(numberOnly);
					Logger.d("adding index "+index+" "+fileName);
					sliceTable.put(index, fileName);
					continuousSlices++;
				}catch (Exception ex)
				{
					AnalyticsHelper.logCrashlyticsException(ex);
				}
			}
			Logger.d("total slices "+ slicesCount13000plus);
			ret = continuousSlices;
		}

		return ret;
	}

	private void setCurrentIndex(int index)
	{
		sharedPreferencesHelper.getSharedPrefs().edit().putInt(PREF_CURRENT_INDEX, index).apply();
	}

	private void setStatus(Status s)
	{
		status = s;
		Logger.d(" "+s.name());
		if (getContext() != null)
		{
			switch (status)
			{
			}
		}
	}

	public boolean canStart()
	{
		// The checks run in order and stop at the first failure, so the free-space and network
		// queries are skipped when the context is null.
		boolean ret = getContext() != null && hasEnoughSpaceOnDevice() && ConnectivityUtils.hasNetworkConnection(getContext());
		if (ret)
		{
			Logger.d("status " + status);
			ret = status == Status.idle;
		}
		return ret;
	}

	/**
	 * Returns true only when a download was started; false means a canStart check failed or the
	 * status is not idle.
	 */
	public boolean checkQueue()
	{
		boolean ret = false;
		if (canStart())
		{
			ret = true;
			int index = getCurrentIndex();
			loadArchive(index);
		}
		return ret;
	}

	private void loadArchive(int index)
	{
		setStatus(Status.loading);
		// The zip is saved as archive_N.zip, the same name the URL ends with, so onFileLoaded can
		// read the package number back from the file name.
		final String url = getPackageUrl(index, getContext());
		final File tempFile = new File(getContext().getCacheDir(), getPackageZipName(index));
		Logger.d("url "+url+" tempFile "+tempFile.getAbsolutePath());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new FileAsyncHttpResponseHandler(tempFile)
		{
			@Override
			public void onSuccess(final File file)
			{
				super.onSuccess(file);
				// Unzipping and database writes run inside the SimpleTask. The event is then
				// handed to handler, so subscribers receive it on the thread that built this
				// object.
				new SimpleTask(new Runnable()
				{
					@Override
					public void run()
					{
						// Inside this Runnable, this is the anonymous Runnable, so it becomes the
						// event's source.
						final CountryDataEvent e = new CountryDataEvent(this, onFileLoaded(file));
						handler.post(new Runnable() {
							@Override
							public void run() {
								GlobalEventBus.get().post(e);
							}
						});
					}
				}).execute();
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response)
			{
				Logger.d("statusCode " + statusCode + " e " + e.getMessage());
				// HTTP 404 becomes not_found, and any other failure becomes download_error. Either
				// way the status stays off idle, so canStart refuses later runs while this object
				// keeps that status.
				if (statusCode == 404)
				{
					setStatus(Status.not_found);

				}
				else
				{
					setStatus(Status.download_error);
				}
				// onFileLoaded(null) only logs and returns null, so a failure is reported as an
				// event with a null WorldTourMock. Unlike the success path, this post is made
				// directly rather than through handler.
				GlobalEventBus.get().post(new CountryDataEvent(this, onFileLoaded(null)));
			}
		});
	}

	private WorldTourMock onFileLoaded(File file)
	{
		WorldTourMock ret = null;
		if (getContext() != null && file != null)
		{
			// The number comes from the zip's name, e.g. "archive_7.zip" gives 7; -1 means no
			// usable digits were found.
			int packageIndex = getIndexFromFile(file);
			if (packageIndex < 0)
			{
				Logger.d("bad package index ");
				setStatus(Status.download_error);
			}
			else
			{
				File destinationDir = FileUtil.getInternalDirWorldTour(getContext());
				if (!destinationDir.exists())
				{
					boolean result1 = destinationDir.mkdirs();
					Logger.d("destinationDir mkdirs " + result1);
				}
				Logger.d("unzip dir " + destinationDir.getAbsolutePath() + " zip file " + file.getAbsolutePath());
				try
				{
					// Any exception from unzipping onward, including reading or parsing data.json,
					// lands in the catch: the status becomes unzip_error and null is returned.
					ZipUtil.decompressNative(file, destinationDir);
					Logger.d("archive has files " + destinationDir.list().length);
					File jsonFile = new File(destinationDir, JSON_FILE);
					String json = getStringFromFile(jsonFile.getAbsolutePath());
					Logger.d("json " + json);
					ret = WorldTourMock.fromJson(json);
					List<CityInfo> infos = ret.getCityList();
					worldTour.getDbHelper().updateCountryInfo(infos);
					worldTour.worldTourPlayerInfo.addCityInfos(infos);
					// The next package number is stored only after the cities are saved, e.g. 8
					// after archive_7.zip.
					setCurrentIndex(packageIndex + 1);
					setStatus(Status.idle);
				}
				catch (Exception e)
				{
					Logger.d("ex " + e.getMessage());
					AnalyticsHelper.logCrashlyticsException(e);
					setStatus(Status.unzip_error);
					ret = null;
				}
				finally
				{
					// The downloaded zip is removed whether or not installation worked, and the
					// WorldTour's database helper is closed as well.
					file.delete();
					worldTour.getDbHelper().close();
				}
			}
		}
		else
		{
			Logger.e("onFileLoaded context released, returning");
		}
		return ret;
	}

	public static String convertStreamToString(final InputStream stream) throws Exception
	{
		// InputStreamReader without a charset uses the platform default. Each line gets a trailing
		// "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream gives "". Closing the reader also
		// closes the stream.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		final StringBuilder sb = new StringBuilder();
		String line = null;
		while((line = reader.readLine()) != null)
		{
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	public static String getStringFromFile(String filePath) throws Exception
	{
		final File fl = new File(filePath);
		final FileInputStream fin = new FileInputStream(fl);

		String ret = convertStreamToString(fin);

		fin.close();
		return ret;
	}

	public static String getPackageUrl(int index, Context context)
	{
		// No slash is inserted between the base URL and the resolution category, only before the
		// zip name. Locale.US keeps the digits ASCII under any device locale.
		return String.format(Locale.US,"%s%s/%s", BASE_CDN_URL, getDensityDir(context), getPackageZipName(index));
	}

	public static String getDensityDir(Context context)
	{
		return ResolutionCategory.getCategory(context);
	}

	public static String getPackageZipName(int index)
	{
		return String.format(Locale.US,"archive_%d.zip", index);
	}

	private static int getIndexFromFile(File file)
	{
		final int PARSE_FAIL = -1;
		String name = file.getName();
		// Takes the first run of digits: "archive_12.zip" gives 12. A name without digits, or with
		// a number too large for an int, gives -1.
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(name);
		int ret = PARSE_FAIL;
		if (matcher.find())
		{
			try
			{
				ret = Integer.parseInt(matcher.group());
			}catch (NumberFormatException ex)
			{
				Logger.e("invalid index in package name");
			}
			if (ret < 0)
			{
				ret = PARSE_FAIL;
			}
		}
		return ret;
	}

	/**
	 * loading is set while a download and install are under way; the last three record how the
	 * latest attempt failed.
	 */
	private enum Status
	{
		idle,
		loading,
		download_error,
		unzip_error,
		not_found
	}
}
