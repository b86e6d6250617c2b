/*
 * Keeps the app's list of timed sale offers, downloads and unpacks each offer's zip package into
 * an internal sales directory, and answers which offers can be shown now. onAppStart optionally
 * deletes the files of offers that ended more than 21 days ago, then requests the sales JSON from
 * the CDN. The parsed list and each finished package download are posted on the global event bus
 * and handled by the @Subscribe method onSalesInfo. That method replaces mSales, moves dropped
 * offers into a discarded list kept in shared preferences, and builds a queue of packages to
 * fetch. Downloads are chained: onSalesInfo starts the first, and each package's success or
 * failure starts the next.
 */
package com.solvavex.solitaire.sales;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solvavex.android.util.FileUtil;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.MD5;
import com.solvavex.android.util.TimeUtil;
import com.solvavex.android.util.ZipUtil;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.SalesDataReady;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.sales.cdn.Sales;
import com.solvavex.solitaire.ui.views.CustomWebView;
import com.solvavex.solitaire.ui.views.FontButton;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SalesHelper extends SharedPreferencesHelper {

	/**
	 * Name of this helper's shared preferences file, returned by getFile.
	 */
	public static final String PREFS_SALES = "PREFS_SALES";
	/**
	 * Holds the JSON of the current sale list; it is written from mSales in onDestroy and read
	 * back in init.
	 */
	public static final String PREF_SALES_JSON = "PREF_SALES_JSON";
	/**
	 * Holds the JSON of sales that left the CDN list, so their active time still counts in
	 * getDelayedSecondsSinceInstall.
	 */
	public static final String PREF_SALES_JSON_DISCARDED = "PREF_SALES_JSON_DISCARED";

	public static boolean sLocalDebug = false;

	public static final String DEFAULT_HTML_FILE_NAME_MODAL = "offer.modal.html";
	public static final String DEFAULT_HTML_FILE_NAME_BUTTON = "offer.button.html";

	private static final String SUFFIX_PACKAGE = ".zip";
	/**
	 * Appended to the CDN base URL; getSalesInfoUrl adds a rand query parameter so each request
	 * URL differs from the last.
	 */
	private static final String SUFFIX_SALES_JSON = "sales.json";

	/**
	 * Read once, when the class loads.
	 */
	private static final String BASE_CDN_URL = UrlConfig.CDN_SALES.get();
	/**
	 * Ids of packages still to fetch, built by syncPackages and drained one id per
	 * checkDownloadQueue call.
	 */
	private ArrayBlockingQueue<Long> mDownloadQueue;

	/**
	 * init sets this from getLocalSales, which always constructs a Sales, so the methods that read
	 * it without a null check rely on init having run.
	 */
	private Sales mSales;
	private boolean isSalePlatformDisabled = false;
	// AsyncHttpClient 1.4.4 holds a response handler only weakly until it calls it back: the downloads keep theirs
	private FileAsyncHttpResponseHandler mSalesJsonDownload, mPackageDownload;

    private void setSales(Sales sales) {
        this.mSales = sales;
    }

    private void setDownloadQueue(ArrayBlockingQueue<Long> downloadQueue) {
        this.mDownloadQueue = downloadQueue;
    }

    /**
     * init loads the stored sale list before registering for events, so mSales is set before
     * onSalesInfo can run.
     */
    public SalesHelper(Context context) {
		super(context);
		init();
	}

	/**
	 * The download finishes asynchronously; cleanUp only touches files on disk, never the stored
	 * lists.
	 */
	public void onAppStart() {
		Logger.d("appStart");
		// Both lists are cleaned because a discarded sale keeps its zip and unpacked folder until
		// its end is 21 days past.
		if (Config.enabled(FeatureDef.FT_SALE_CLEAN_UP)) {
			cleanUp(getDiscardedSales());
			cleanUp(getLocalSales());
		}
		doDownloadSalesJson();
	}

	/**
	 * Deletes an offer's package and folder once its end is more than 21 days in the past, and
	 * leaves the entry in the list. Each path comes from the same Sales object that was passed in,
	 * not from mSales.
	 */
	private void cleanUp(Sales sales) {
		if (sales == null) {
			Logger.d(" no sales ");
			return;
		}
		for (Long id : sales.getIdList()) {
			SaleInfo s = sales.getSale(id);
			if (s == null)
				Logger.d(" no saleInfo  " + id);
			else {
				// Example: a sale that ended 30 days ago gives 2,592,000 s, which is more than
				// 1,814,400 s, so it is deleted. One that ended 5 days ago is kept and logged with
				// 16 days left.
				if (TimeUtil.getUTCSeconds() - s.getEnd() > TimeUnit.DAYS.toSeconds(21)) {
					deleteSale(sales, id);
					Logger.d("deleted sale " + id);
				} else {
					Logger.d("not deleting sale " + id + " still has " + TimeUnit.SECONDS.toDays(TimeUnit.DAYS.toSeconds(21) - (TimeUtil.getUTCSeconds() - s.getEnd())) + " days left ");
				}
			}
		}
	}

	/**
	 * Any exception is sent to crash analytics and not rethrown, so one bad entry does not stop
	 * cleanUp's loop.
	 */
	private void deleteSale(Sales sales, Long id) {
		try {
			File zipFile = new File(getZipFilePath(sales, id));
			if (zipFile.exists())
				zipFile.delete();
			File unzippedDir = new File(getUnzipDirectoryPath(sales, id));
			// The unpacked folder is removed even if no zip file was found.
			FileUtil.deleteRecursive(unzippedDir);
		} catch (Exception e) {
			AnalyticsHelper.logCrashlyticsException(e);
		}
	}

	private Long getActiveSaleId(long utcSeconds) {
		return mSales.getActiveSaleId(utcSeconds);
	}

	private Long getUpcomingSaleId(long utcSeconds) {
		return mSales.getUpcomingSaleId(utcSeconds);
	}

	/**
	 * Delegates to Sales.getUpcomingSaleId with the current UTC seconds; mSales must be non-null.
	 */
	public Long getUpcomingSaleTime() {
        return mSales.getUpcomingSaleId(TimeUtil.getUTCSeconds());
    }

	/**
	 * Sorts the list in place by ascending start time; sortByEnd does the same by end time.
	 */
	public static void sortByStart(List<SaleInfo> offers) {
		Collections.sort(offers, new Comparator<SaleInfo>() {
			@Override
			public int compare(SaleInfo lhs, SaleInfo rhs) {
				return (int) (lhs.getStart() - rhs.getStart());
			}
		});
	}

	public static void sortByEnd(List<SaleInfo> offers) {
		Collections.sort(offers, new Comparator<SaleInfo>() {
			@Override
			public int compare(SaleInfo lhs, SaleInfo rhs) {
				return (int) (lhs.getEnd() - rhs.getEnd());
			}
		});
	}

	/**
	 * Returns the available sales minus those whose end is already past; sales that have not
	 * started yet are kept. A false argument merges the non-payer offers in through
	 * getAllAvailableSales.
	 */
	public List<SaleInfo> getUpcomingSales(boolean isBuyer) {
		List<SaleInfo> retList = getAllAvailableSales(isBuyer);
		List<SaleInfo> toBeDeleted = null;
		for (SaleInfo s : retList) {
			if (s.getEnd() < TimeUtil.getUTCSeconds()) {
				if (toBeDeleted == null)
					toBeDeleted = new ArrayList<>();
				toBeDeleted.add(s);
			}
		}
		// Ended sales are collected first and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException.
		if (toBeDeleted != null)
			retList.removeAll(toBeDeleted);
		Logger.d(" " + retList);
		return retList;
	}

	@Override
	public String getFile() {
		return PREFS_SALES;
	}

	/**
	 * Order matters: mSales must be set before any bus event can reach onSalesInfo, which reads
	 * it.
	 */
	private void init() {
		setSales(getLocalSales());
		registerOnBus();
    }

    public Set<String> getSkuList() {
        return mSales.getSkuList();
    }

    /**
     * Returns the first constant whose window contains the given offset, or null. Example: 12 days
     * after install gives Day10. 14.5 days gives null, because Day10 covers days 10 to 14 and
     * Day16 only starts at day 15.
     */
    public NonPayerSale getNonPayerSale(long numSecondsSinceInstall) {
        for (NonPayerSale sale : NonPayerSale.values()) {
            if (sale.isActive(numSecondsSinceInstall))
                return sale;
        }
        return null;
    }

    /**
     * Reports whether interval y starts inside x, ends inside x, or covers x. Every comparison is
     * strict, so intervals that only share endpoints give false. Example: x=[0,10] and y=[5,20]
     * gives true because 5 lies inside x. A reversed or empty interval is logged and gives false.
     */
    public static boolean overlap(long x1, long x2, long y1, long y2) {
        boolean res = false;
        if (x1 >= x2) {
            Logger.d("wrong interval [" + x1 + " , " + x2 + "]");
        } else if (y1 >= y2) {
            Logger.d("wrong interval [" + y1 + " , " + y2 + "]");
        } else if (y1 < x2 && y1 > x1
                || y2 < x2 && y2 > x1
                || y1 < x1 && y2 > x2) {
            res = true;
        }
        return res;
    }

    /**
     * Builds an offer for a bundled asset with no CDN id. The null id makes path lookups such as
     * getWebViewUrl use FileUtil.getDirAssets(sku). Returns null when toSku is empty or the
     * context is gone.
     */
    public SaleInfo getAssetSaleInfo(String toSku) {
        SaleInfo asset = null;
        if (!TextUtils.isEmpty(toSku) && getContext() != null) {
            asset = new SaleInfo();
            asset.setId(null);
            asset.setSku(toSku);
            asset.setSkuOld(toSku);
            asset.setStatus(SaleInfo.SaleStatus.UNZIP_OK);
        }
        return asset;
    }

    /**
     * Same as above for a non-payer sale, timed from the install. Example: installed at T, Day10
     * runs from T+864000 to T+1209600.
     */
    public SaleInfo getAssetSaleInfo(NonPayerSale np, long installTime) {
        SaleInfo asset = null;
        if (np != null && getContext() != null) {
            asset = new SaleInfo();
            asset.setId(null);
            asset.setSku(np.getSku(getContext()));
            asset.setSkuOld(np.getOldSku(getContext()));
            asset.setStatus(SaleInfo.SaleStatus.UNZIP_OK);
            asset.setStart(np.getStartTimeSeconds(installTime));
            asset.setEnd(np.getEndTimeSeconds(installTime));
        }
        return asset;
    }

    /**
     * True only when the list has sale info and some sale is active at the current UTC time.
     */
    public boolean isScheduledSale() {
		return mSales != null && mSales.hasSaleInfo()
				&& getActiveSaleId(TimeUtil.getUTCSeconds()) != null;
	}

    /**
     * Buyers are never eligible. A non-buyer becomes eligible after 1,728,000 delayed seconds (20
     * days), or at any time when the feature flag is on.
     */
    public boolean isEligibleForAds(boolean userIsBuyer) {
        // The delayed time leaves out time covered by sales, so ads start 20 sale-free days after
        // install.
        boolean isEligibleAfterSale = !userIsBuyer && getDelayedSecondsSinceInstall() >= NonPayerSale.getDurationSeconds();
        boolean isEligibleDuringSale = false;
        if (Config.enabled(FeatureDef.FT_BANNER_ADS_AVAILABLE_DURING_NP_SALE))
            isEligibleDuringSale = !userIsBuyer;
        return isEligibleDuringSale || isEligibleAfterSale;
    }

    /**
     * getUpcomingSales keeps start order, so the earliest-starting sale that strictly contains the
     * current time wins.
     */
    public SaleInfo getCurrentSale(boolean isEligible) {
        List<SaleInfo> upcomingSales = getUpcomingSales(isEligible);
        for (SaleInfo sale : upcomingSales) {
            if (sale.getStart() < TimeUtil.getUTCSeconds() && sale.getEnd() > TimeUtil.getUTCSeconds())
                return sale;
        }
        return null;
    }

    /**
     * Looks up the sale that is active now in mSales.
     */
    public SaleInfo getScheduledSale() {
        return mSales.getSale(getActiveSaleId(TimeUtil.getUTCSeconds()));
    }

	/**
	 * Example: installed 25 days ago, with 3 days covered by current sales and 2 days by discarded
	 * sales, gives 20 days of delay.
	 */
	public long getDelayedSecondsSinceInstall() {
		long installSeconds = StatsHelper.getAppInstallUtcTimeSeconds(getContext());
		long delay = TimeUtil.getUTCSeconds() - installSeconds;
		delay -= mSales.getTotalActiveDuration(installSeconds,
                TimeUtil.getUTCSeconds());
		// Discarded sales are subtracted too, so time they were active still counts after they
		// left the CDN list.
		delay -= getDiscardedSales().getTotalActiveDuration(installSeconds,
				TimeUtil.getUTCSeconds());

		// Clamped so callers never see a negative delay.
		if (delay < 0)
			delay = 0;

		return delay;
	}

	/**
	 * An offer must be unzipped. With FT_SALE_CHECK_RESOURCE on, an offer with an id also needs
	 * its unzip folder path to exist with non-zero length. Offers without an id skip that check.
	 */
	public boolean canShowSale(SaleInfo info) {
		boolean canShow = false;
		if (info != null) {
            canShow = info.isUnzipped();
            boolean isScheduledOrNp = info.getId() != null;
			if (Config.enabled(FeatureDef.FT_SALE_CHECK_RESOURCE) && isScheduledOrNp) {
				canShow &= hasHtml(info);
			}
		}
		return canShow;
	}

	private boolean hasHtml(SaleInfo info) {
		return hasHtml(info.getId() != null ? getUnzipDirectoryPath(info.getId()) :
                FileUtil.getDirAssets(info.getSku()));
	}

	/**
	 * Checks only that the given path exists and that File.length() is above zero.
	 */
	private boolean hasHtml(String dir) {
		File f = new File(dir);
		return f.exists() && f.length() > 0;
	}

	public boolean isUpcomingSaleAvailable() {
		return mSales != null && mSales.hasSaleInfo()
				&& getUpcomingSaleId(TimeUtil.getUTCSeconds()) != null;
	}

	/**
	 * The rand value is the current UTC second.
	 */
	private String getSalesInfoUrl() {
		return BASE_CDN_URL + SUFFIX_SALES_JSON + "?rand=" + TimeUtil.getUTCSeconds();
	}

	/**
	 * The base URL and package name are joined with nothing between them.
	 */
	private String getSalePackageUrl(long id) {
		return String.format(Locale.US, "%s%s", BASE_CDN_URL,
				getDevicePackageName(id));
	}

	private String getDevicePackageName(Long offerId) {
		return getDevicePackageName(mSales, offerId);
	}

	/**
	 * Whitespace around the JSON value is trimmed before it is used as a file name or URL part.
	 */
	private String getDevicePackageName(Sales sales, Long offerId) {
		return sales.getPackageName(offerId).trim();
	}

	/**
	 * Example: package "offer42.zip" unpacks into folder "offer42". A name without the .zip suffix
	 * is used as it is.
	 */
	private String getUnzipDirectoryName(Sales sales, Long saleId) {
		String sFileName = getDevicePackageName(sales, saleId);
		if (sFileName.endsWith(SUFFIX_PACKAGE))
			return sFileName.substring(0, sFileName.length() - (SUFFIX_PACKAGE.length()));
		return sFileName;
	}

	private String getUnzipDirectoryPath(Long id) {
		return getUnzipDirectoryPath(mSales, id);
	}

	private String getUnzipDirectoryPath(Sales sales, Long saleId) {
		return getPathInSalesDir(getUnzipDirectoryName(sales, saleId), String.valueOf(saleId));
	}

	/**
	 * Resolves name inside the internal sales folder. If the canonical path falls outside that
	 * folder, or canonicalizing throws IOException, it returns base/fallbackName instead. Example:
	 * name "../x.zip" for sale 7 gives base/7.zip.
	 */
	private String getPathInSalesDir(String name, String fallbackName) {
		File base = FileUtil.getInternalDirSales(getContext()).getAbsoluteFile();
		try {
			// The trailing separator stops a sibling folder whose name merely begins with the base
			// folder's name from passing the prefix test.
			String basePath = base.getCanonicalPath() + File.separator;
			if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
				StringBuffer path = new StringBuffer();
				path.append(base).append("/").append(name);
				return path.toString();
			}
		} catch (IOException e) {
			Logger.e("getPathInSalesDir " + e.getMessage());
		}
		Logger.e("getPathInSalesDir name outside sales dir: " + name);
		// The fallback for a folder is the sale id, and for a zip file it is the id plus ".zip".
		return new File(base, fallbackName).getAbsolutePath();
	}

	private String getZipFilePath(Long id) {
		return getZipFilePath(mSales, id);
	}

	/**
	 * The zip is stored under the package name, next to its unzip folder.
	 */
	private String getZipFilePath(Sales sales, Long saleId) {
		return getPathInSalesDir(getDevicePackageName(sales, saleId), saleId + SUFFIX_PACKAGE);
	}

	/**
	 * commit() writes to disk synchronously; nothing is written when the list or the context is
	 * missing.
	 */
	private void saveLocalSales(Sales sales) {
		if (sales == null || getContext() == null)
			return;
		String json = sales.getSaleListJson();
		getSharedPrefs().edit().putString(PREF_SALES_JSON, json).commit();
	}

	/**
	 * Parsed from an empty JSON array when the key is absent.
	 */
	private Sales getLocalSales() {
		return new Sales(getSharedPrefs().getString(PREF_SALES_JSON, "[]"));
	}

	private Sales getDiscardedSales() {
		return new Sales(getSharedPrefs().getString(PREF_SALES_JSON_DISCARDED, "[]"));
	}

	/**
	 * Merges with the stored list through addAllUnique and writes it back. Entries are only ever
	 * added here; cleanUp deletes files but not entries.
	 */
	private void addToDiscardedSales(Sales discardedSales) {
		Sales sales = getDiscardedSales();
		sales.addAllUnique(discardedSales);
		saveDiscardedSales(sales);
	}

	private void saveDiscardedSales(Sales sales) {
		if (sales == null || getContext() == null)
			return;
		String json = sales.getSaleListJson();
		getSharedPrefs().edit().putString(PREF_SALES_JSON_DISCARDED, json).commit();
	}

	@Override
	public String toString() {
		if (mSales == null || getContext() == null)
			return "[no sales!]";
		return mSales + "\n\nDISCARDED:\n\n" + getDiscardedSales();
	}

	/**
	 * Persists the in-memory list, including statuses changed during this run, before the base
	 * class tears down.
	 */
	@Override
	public void onDestroy() {
		saveLocalSales(mSales);
		super.onDestroy();
	}

	@Override
	public boolean isGlobal() {
		return false;
	}

	/**
	 * For each sale, decides whether to download. A missing zip is fetched only if the sale has
	 * not ended yet. An existing zip is fetched again only when a non-empty MD5 is given and does
	 * not match. An existing, accepted zip that is not unzipped is unpacked right away.
	 */
	private ArrayBlockingQueue<Long> syncPackages() {
		// Capacity equals the sale count; each id from getIdList is added at most once.
		ArrayBlockingQueue<Long> toBeDownloaded = new ArrayBlockingQueue<>(
				mSales.getSize());
		for (Long saleId : mSales.getIdList()) {
			boolean download;
			boolean isMD5ok = false;

			boolean packageExists = packageFileExists(saleId);
			// The existence check uses the path from getZipFilePath, including its fallback name.
			if (!packageExists) {
				Logger.d("syncPackages " + saleId
						+ " zipFile doesn't exist.. status = "
						+ mSales.getSale(saleId).getStatus());
				// Uses >=, so a sale ending this very second is still downloaded.
				download = mSales.getSale(saleId).getEnd() >= TimeUtil.getUTCSeconds();
				if (!download)
					Logger.d("syncPackages package " + saleId + " too old ");
			} else {
				download = false;
				// check md5 here
				String remoteMD5 = mSales.getSale(saleId).getMD5();
				// With no MD5 given, an existing file is accepted as it is.
				if (remoteMD5 != null && !remoteMD5.isEmpty()) {
					isMD5ok = MD5.checkMD5(remoteMD5, new File(getZipFilePath(saleId)));
					if (!isMD5ok) {
						download = true;
						Logger.d("syncPackages " + saleId
								+ " MD5 mismatch.. status = "
								+ mSales.getSale(saleId).getStatus());
					}
				}
                // After an MD5 mismatch the zip is not unpacked here; the download path unpacks it
                // once the new file arrives.
                if (!download && !mSales.getSale(saleId).isUnzipped()) {
                    Logger.d("syncPackages " + saleId + " archive exists but was not unzipped");
                    doUnzipPackage(saleId);
                }
			}
			if (download) {
				toBeDownloaded.add(saleId);
			} else {
				Logger.d("syncPackages " + saleId + " up to date");
			}
		}
		return toBeDownloaded;
	}

	private boolean packageFileExists(Long id) {
		File f = new File(getZipFilePath(id));
		return f.exists();
	}

	/**
	 * On failure the error is only logged, and the previously loaded mSales stays in use.
	 */
	private void doDownloadSalesJson() {
		Logger.d("doDownloadSalesJson");
		String[] allowedTypes = new String[] { "application/json" };
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.get(getSalesInfoUrl(), mSalesJsonDownload = new FileAsyncHttpResponseHandler(
				getContext()) {
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				Logger.d("doDownloadSalesJson() onSuccess "
						+ file.getAbsolutePath());
				// The file is handed to onJsonFile, which posts it on the bus instead of applying
				// it here.
				onJsonFile(file);
			}

			@Override
			public void onFailure(int statusCode, Throwable e, File response) {
				super.onFailure(statusCode, e, response);
				Logger.e("doDownloadSalesJson() "
						+ " onFailure status = " + statusCode + " "
						+ e.getMessage());
			}
		});
	}

	/**
	 * Fetches one package into its zip path. On failure the sale is marked LOAD_ERROR and the
	 * queue moves on, so one failed package does not hold back the rest.
	 */
	private void doDownloadSalePackage(final long id) {
		if (getContext() == null) {
			Logger.e("doDownloadSalePackage context released, returning");
			return;
		}
		Logger.d("doDownloadSalePackage() " + id);
		String[] allowedTypes = new String[] { "application/zip",
				"application/octet-stream" };
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

		client.get(getSalePackageUrl(id),
				mPackageDownload = new FileAsyncHttpResponseHandler(new File(getZipFilePath(id))) {
					@Override
					public void onSuccess(File file) {
						Logger.d("doDownloadSalePackage() onSuccess " + " id = " + id + "  " + file.getAbsolutePath());
						onPackageZipFileDownloaded(file, id);
					}

					@Override
					public void onFailure(int statusCode, Throwable e,
										  File response) {
						super.onFailure(statusCode, e, response);
						Logger.e("doDownloadSalePackage() " + id
								+ " onFailure status = " + statusCode + " "
								+ e.getMessage());
						SaleInfo saleInfo = mSales.getSale(id);
						if (saleInfo != null)
							saleInfo.setStatus(SaleInfo.SaleStatus.LOAD_ERROR);
						// Starts the next queued download, if any.
						checkDownloadQueue();
					}
				});
	}

	/**
	 * Decodes the whole file as UTF-8 and posts the parsed Sales, so the update is applied in the
	 * synchronized onSalesInfo.
	 */
	private void onJsonFile(File file) {
		try {
			String s = new String(FileUtil.copyToByteArray(file), "utf-8");
			if (s == null)
				return;
			Sales sales = new Sales(s);
			GlobalEventBus.get().post(new SalesDataReady(this, sales));
		} catch (IOException e) {
			Logger.e("onJsonFile " + e.getMessage());
		}
	}

	/**
	 * Posts the package id only when the file is the expected zip for that id. Each early return
	 * posts nothing, so the queue is not advanced from this download.
	 */
	private void onPackageZipFileDownloaded(File file, Long id) {
		if (getContext() == null) {
			Logger.e("doDownloadSalePackage context released, returning");
			return;
		}
		if (id == null) {
			Logger.e("doDownloadSalePackage id is null, returning");
			return;
		}
		String expectedPath = getZipFilePath(id);
		String providedPath = file.getAbsolutePath();
		if (!expectedPath.equals(providedPath)) {
			Logger.e("doDownloadSalePackage provided file path not valid: expected: " + expectedPath + "  provided" + providedPath);
			return;
		}

		GlobalEventBus.get().post(new SalesDataReady(this, id));
	}

	/**
	 * Creates the unzip folder if needed and unpacks the sale's zip into it. Success sets UNZIP_OK
	 * and records the local start time; an IOException sets UNZIP_ERROR. Nothing happens for an id
	 * that is not in mSales.
	 */
	public void doUnzipPackage(Long saleId) {
		SaleInfo sale = mSales.getSale(saleId);
		if (sale == null) {
			Logger.e("doUnzipPackage trying to unzip package for invalid sale ID "
					+ saleId);
			return;
		}
		File outputDir = new File(getUnzipDirectoryPath(saleId));
		if (!outputDir.exists()) outputDir.mkdirs();
		File zipFile = new File(getZipFilePath(saleId));
		Logger.d("doUnzipPackage unzip dir " + outputDir.getAbsolutePath() + " zip file " + zipFile.getAbsolutePath());
		try {
			// Existing files in the folder are not cleared first.
			ZipUtil.decompressNative(zipFile, outputDir);
			Logger.d("doUnzipPackage " + saleId + " to " + outputDir.getAbsolutePath());
			sale.setStatus(SaleInfo.SaleStatus.UNZIP_OK);
			sale.setLocalStart(TimeUtil.getUTCSeconds());
			Logger.d("unzipped offer " + sale);
		} catch (IOException e) {
			e.printStackTrace();
			sale.setStatus(SaleInfo.SaleStatus.UNZIP_ERROR);
		}
	}

	/**
	 * Handles two kinds of event. A sales list replaces mSales and restarts package syncing. A
	 * package id marks that sale loaded, unpacks it and starts the next download. synchronized
	 * keeps the two from interleaving.
	 */
	@Subscribe
	public synchronized void onSalesInfo(SalesDataReady sdr) {
		if (isDestroyed()) {
			Logger.e("onSalesInfo context released, returning");
			return;
		}
		// An invalid list is only logged, and the current mSales and queue are kept.
		if (sdr.getSales() != null) {
			Sales sales = sdr.getSales();
			if (!sales.isValid()) {
				Logger.e("onSalesInfo INVALID sales.json with "
						+ sales.getIdList().size() + " offers");
			} else {
				Logger.d("onSalesInfo loaded sales.json with "
						+ sales.getIdList().size() + " offers");
				// This is the list as it was last persisted, which happens in onDestroy, not the
				// current mSales.
				Sales s = getLocalSales();
				// Called with the outgoing mSales before it is replaced.
				sales.getLocalProperties(mSales);
				setSales(sales);
				// What removeCommonSales leaves in the old list is appended to the discarded list,
				// so its active time keeps counting.
				s.removeCommonSales(sales);
				addToDiscardedSales(s);

				if (mSales.hasSaleInfo()) {
					// The queue is rebuilt only when the new list has sale info; otherwise the
					// previous queue is kept and the next line continues it.
					setDownloadQueue(syncPackages()); // call to start packages sync
				}
				checkDownloadQueue();
			}
		} else if (sdr.hasPackageId()) {
			// If this id is no longer in mSales, for example after a newer list replaced it,
			// nothing is unpacked and the queue is not advanced.
			Long id = sdr.getPackageId();
			Logger.d("onSalesInfo finished downloading package " + id);
			SaleInfo saleInfo = mSales.getSale(id);
			if (saleInfo != null) {
				saleInfo.setStatus(SaleInfo.SaleStatus.LOAD_OK);
				doUnzipPackage(id);
				checkDownloadQueue();
			}
		}
	}

	/**
	 * Starts at most one download per call, and does nothing when the queue was never built or is
	 * empty.
	 */
	public void checkDownloadQueue() {
		if (isDestroyed())
			return;

		if (mDownloadQueue != null) {
			// isEmpty is checked first because take() blocks on an empty queue.
			if (mDownloadQueue.isEmpty()) {
				Logger.d("checkDownloadQueue Queue EMPTY ");
			} else {
				Long id = null;
				try {
					// If the wait is interrupted, id stays null and the error is logged.
					id = mDownloadQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (id != null) {
					Logger.d("checkDownloadQueue starting download for ID "
							+ id);
					doDownloadSalePackage(id);
				} else {
					Logger.e("checkDownloadQueue got NULL");
				}
			}
		}
	}

	public void setDebug(boolean value) {
		sLocalDebug = value;
	}

	public boolean isLocalDebug() {
		return false;
	}

	public String getWebViewUrl(SaleInfo sale, boolean isModal) {
		String dir = sale.getId() != null ? getUnzipDirectoryPath(sale.getId()) :
                FileUtil.getDirAssets(sale.getSku());
		String path = "file://"
                + new File(dir,
						isModal ? DEFAULT_HTML_FILE_NAME_MODAL
								: DEFAULT_HTML_FILE_NAME_BUTTON)
						.getAbsolutePath();
		if (isLocalDebug())
			path = "http://sale-preview.example/"
					+ (isModal ? DEFAULT_HTML_FILE_NAME_MODAL
							: DEFAULT_HTML_FILE_NAME_BUTTON) + "?rand="
					+ System.currentTimeMillis();
		return path;
	}

	/**
	 * Counts only the current list's active time since install, unlike
	 * getDelayedSecondsSinceInstall, which also subtracts discarded sales.
	 */
	public long getAllScheduledSaleDuration() {
		long installSeconds = StatsHelper
				.getAppInstallUtcTimeSeconds(getContext());
        return mSales.getTotalActiveDuration(installSeconds,
                TimeUtil.getUTCSeconds());
	}

	public long getMegaSaleEnd() {
		return MagicHelper.getSaleEnd(getContext());
	}

	/**
	 * Reads the modal HTML line by line and cuts the title out of the 60 characters that follow
	 * the last title_zone class marker. Returns "Great Magic Sale" when no marker is found.
	 */
	public String getSaleTitleOld(SaleInfo sale) {
		String dir = sale.getId() != null ? getUnzipDirectoryPath(sale.getId())
				: FileUtil.getDirAssets(sale.getSku());
		String path = new File(dir, DEFAULT_HTML_FILE_NAME_MODAL)
				.getAbsolutePath();
		String line = null;
		FileReader fil = null;
		try {
			fil = new FileReader(new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BufferedReader br = new BufferedReader(fil);
		StringBuffer ret = new StringBuffer();
		try {
			line = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		while (line != null) {
			ret.append(line).append("\n");
			try {
				line = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String title = "Great Magic Sale";
		if (ret.toString().contains("class=\"title_zone\">")) {
			Logger.d("contains title zone at index " +
                            ret.toString().lastIndexOf("title_zone\">"));
			int idx = ret.toString().lastIndexOf("class=\"title_zone\">") + 1;
			StringBuffer sb = new StringBuffer();
			sb.append(ret.toString().substring(idx, idx + 60));
			Logger.d("sale title is " + sb);
			String str = sb.toString();
			int first = str.lastIndexOf("\">");
			int last = str.indexOf("</");
			title = str.substring(first + 1, last);
		}

		return title;
	}

	/**
	 * Picks the title from the em elements of the first span in the body, using the class-name
	 * part after the first underscore as a language code. An exact match with the device language
	 * returns at once; otherwise the last "en" match is used, or else the default. Only
	 * IOException from reading the file is caught, and it leaves the default title.
	 */
	public String getSaleTitle(SaleInfo sale) {
		String title = "Great Magic Sale";
		String dir = sale.getId() != null ?
				getUnzipDirectoryPath(sale.getId()) :
				FileUtil.getDirAssets(sale.getSku());
		String path = new File(dir, DEFAULT_HTML_FILE_NAME_MODAL)
				.getAbsolutePath();

		try {
			File f = new File(path);
			// An empty base URI is given because only element text is read.
			Document doc = Jsoup.parse(f, "UTF-8", "");
			Elements body = doc.select("body");
			Elements span = body.get(0).select("span");
			Elements ems = span.get(0).getElementsByTag("em");
			String currentLang = Locale.getDefault().getLanguage();
			for (Element e : ems) {
				// Example: class "title_fr" gives indexOf("_")=5, so the suffix is "fr". A class
				// with no underscore is compared whole.
				if (e.className().substring(e.className().indexOf("_") + 1, e.className().length()).equals(currentLang)) {
					title = e.text();
					return title;
				} else if (e.className().substring(e.className().indexOf("_") + 1, e.className().length()).equals("en"))
					title = e.text();
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return title;

	}

	/**
	 * Hides the web view in viewParent and fills the ad container with a native sale button titled
	 * by getSaleTitle.
	 */
	public FontButton setupNativeSaleBtn(Context context, View viewParent, View btnSaleContainer,
			View adContainerParent, SaleInfo saleInfo) {
		((CustomWebView) viewParent.findViewById(R.id.webview)).setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns adContainerParent itself, so the next calls act
		// on that container.
		View view = inflater.inflate(R.layout.btn_sale, (ViewGroup) adContainerParent, true);
		view.setVisibility(View.VISIBLE);
		FontButton btnSale = (FontButton) view.findViewById(R.id.btnSale);
		String saleTitle = getSaleTitle(saleInfo);
		btnSale.setText(saleTitle);
		return btnSale;
	}

	/**
	 * Sales offered to non-payers, timed in whole days after install.
	 */
	public enum NonPayerSale {
		/**
		 * Windows are [10,14) and [15,20) days. ordinal() indexes the SKU resource arrays, so the
		 * order of constants must match the order of those arrays.
		 */
		Day10(10, 4), Day16(15, 5);

		/**
		 * Both offsets are stored in seconds. Example: Day10 gets 864000 and 1209600.
		 */
		NonPayerSale(int dayStart, int dayDuration) {
			startSecondsOffset = TimeUnit.DAYS.toSeconds(dayStart);
			endSecondsOffset = TimeUnit.DAYS.toSeconds(dayStart + dayDuration);
		}

		long startSecondsOffset;
		long endSecondsOffset;

		/**
		 * Throws if the SKU array has fewer entries than this constant's position.
		 */
		public String getSku(Context context) {
			return getNonPayerSkus(context).get(ordinal());
		}

		public String getOldSku(Context context) {
			return getNonPayerOldSkus(context).get(ordinal());
		}

		/**
		 * Start is inclusive and end is exclusive.
		 */
		public boolean isActive(long secondsFromInstall) {
			return (startSecondsOffset <= secondsFromInstall && endSecondsOffset > secondsFromInstall);
		}

		public long getStartTimeSeconds(long installTimeSeconds) {
			return startSecondsOffset + installTimeSeconds;
		}

		public long getEndTimeSeconds(long installTimeSeconds) {
			return endSecondsOffset + installTimeSeconds;
		}

		/**
		 * The end offset of the last constant, 1,728,000 s, which assumes the last constant ends
		 * latest.
		 */
		public static long getDurationSeconds() {
			return values().length == 0 ? 0 : values()[values().length - 1].endSecondsOffset;
		}
	}

	/**
	 * Returns an empty list when the context is null.
	 */
	public static List<String> getNonPayerSkus(Context context) {
		return context == null ?
				new ArrayList<String>() : Arrays.asList(context.getResources().getStringArray(R.array.store_item_sku_nonpayer));	}

	public static List<String> getNonPayerOldSkus(Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.store_item_sku_nonpayer_old));
	}

	/**
	 * Collects the unzipped CDN offers in start order. When the argument is false, adds the
	 * install-relative non-payer offers and shifts them around the CDN offers with
	 * skewSaleSchedule.
	 */
	public List<SaleInfo> getAllAvailableSales(boolean isEligibleForSales) {
		List<SaleInfo> retVal = new ArrayList<>();
        List<SaleInfo> nps = new ArrayList<>();
		long installDate = StatsHelper.getAppInstallUtcTimeSeconds(getContext());

		if (mSales != null) {
			Logger.d("mSales " + mSales);
			for (SaleInfo saleInfo : mSales.getSaleList()) {
				// Offers not yet unpacked are skipped, so the caller never gets an offer without
				// files.
				if (saleInfo.isUnzipped())
				    retVal.add(saleInfo);
			}
			sortByStart(retVal);
			Logger.d("cdnSales " + retVal);
		} else {
			Logger.d("mSales null");
		}

		// A true argument leaves out non-payer offers completely.
		if (!isEligibleForSales) {
			for (NonPayerSale npsale : NonPayerSale.values()) {
				SaleInfo si = getAssetSaleInfo(npsale, installDate);
				if (si != null) {
					nps.add(si);
				}
			}

            // skewSaleSchedule empties the list it is given, so retVal is replaced by its result.
            retVal = skewSaleSchedule(retVal, nps);
		}
		return retVal;
	}

    /**
     * For each non-payer sale in order, takes a block of consecutive CDN offers from the front of
     * cdnSales, chained while each overlaps the block so far. A non-payer sale that overlaps the
     * block is pushed past it and tried again. Example: block [100,200] and NP [150,300] give NP
     * [200,400]. NP [50,300] instead also yields a piece [50,100].
     */
    private List<SaleInfo> skewSaleSchedule(List<SaleInfo> cdnSales, List<SaleInfo> npSales) {
        List<SaleInfo> result = new ArrayList<>();
        result.addAll(cdnSales);
        while (npSales.size() > 0) {
            long mos = 0, meos = 0;
            SaleInfo npSale = npSales.remove(0);
            List<SaleInfo> block = new ArrayList<>();
            // The first offer is always taken because mos is still 0; later offers join only while
            // they overlap [mos, meos].
            for (;cdnSales.size() > 0;) {
                SaleInfo cdnSale = cdnSales.get(0);
                if (mos > 0 && !overlap(mos, meos, cdnSale.getStart(), cdnSale.getEnd()))
                    break;
                if (mos == 0)
                    mos = cdnSale.getStart();
                // meos is the end of the offer added last, not the largest end in the block.
                meos = cdnSale.getEnd();
                block.add(cdnSale);
                cdnSales.remove(cdnSale);
            }
            // if NP sale overlaps the merged offers, move it after them
            if (mos > 0 && overlap(npSale.getStart(), npSale.getEnd(), mos, meos)) {
                // The moved sale is extended by the block's length so it keeps its span beyond the
                // block.
                long moLength = meos - mos;
                // NP sale starts first: keep the part before the merged offers, shift the rest after them
                if (npSale.getStart() < mos) {
                    // The piece before the block reuses the sale's SKUs and has no id, so its
                    // files are looked up in the asset folder.
                    SaleInfo npSaleInfo = new SaleInfo();
                    long start = npSale.getStart(), end = mos;
                    npSale.setStart(meos);
                    npSale.setEnd(npSale.getEnd() + moLength);
                    npSaleInfo.setId(null);
                    npSaleInfo.setStart(start);
                    npSaleInfo.setEnd(end);
                    npSaleInfo.setSku(npSale.getSku());
                    npSaleInfo.setSkuOld(npSale.getOldSku());
                    npSaleInfo.setStatus(SaleInfo.SaleStatus.UNZIP_OK);
                    result.add(npSaleInfo);
                }

                // NP sale starts inside the merged offers: shift it after them by their total duration
                else {
                    // Only the end is extended; the start jumps to the block end.
                    npSale.setStart(meos);
                    npSale.setEnd(npSale.getEnd() + moLength);
                }
                // Retried against the next block. The loop ends because every retry has already
                // removed a non-empty block from cdnSales.
                npSales.add(0, npSale);
            } else {
                // merged offers after this NP sale stay available for the next one
                if (mos > 0 && mos >= npSale.getEnd())
                    cdnSales.addAll(0, block);
                result.add(npSale);
            }
        }
        // Puts split pieces and moved sales into start order among the CDN offers.
        sortByStart(result);
        return result;
    }
}
