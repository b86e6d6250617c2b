/*
 * Abstract base for share screens that sends a message out through Facebook, Twitter, email or SMS
 * and logs a click event for each choice. Twitter, email and SMS start an outside activity and set
 * a close flag. onResume then closes the fragment when the user comes back. Facebook sets its own
 * pending flag when no post could be started and the user is not connected. A later onResume opens
 * the feed dialog once the user is connected. Facebook results come in through mCallback or
 * onFacebookPost, and both end in onFacebookPostFinished. Subclasses supply the message text and
 * the event tracking.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.solvavex.android.util.Utils;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.social.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public abstract class BasicSharingFragment extends AnalyticsFragment {
	protected abstract void trackEvent(EventDefinitions.ActionShare action, EventDefinitions.LabelShare network);

	/**
	 * Set after an outside share app is launched and read by checkClosePending on the next
	 * onResume.
	 */
	protected boolean mClosePending = false;

	protected final boolean LAUNCH_OFFICIAL_TWITTER = false;

	/**
	 * Only a finished post closes the screen; a cancel or failure leaves it open so another
	 * network can be tried.
	 */
	protected void onFacebookPostFinished(boolean didPost) {
		if (didPost) {
			onClose();
		}
	}
	/*
	 * 
	 * Facebook
	 * 
	 */
	
	FacebookHelper.onFeedDialogClosed mCallback = new FacebookHelper.onFeedDialogClosed() {

		@Override
		public void onClosed(boolean completed) {
			// Maps the dialog outcome to a post event when completed and a fail event otherwise,
			// before the close logic runs.
			trackEvent(completed ? EventDefinitions.ActionShare.post : EventDefinitions.ActionShare.fail, EventDefinitions.LabelShare.fb);
			onFacebookPostFinished(completed);
		}
	};

	public void onShareFacebook() {

		String caption = getString(R.string.share_caption);

        String sharelink = getString(R.string.share_link_universal);

		// Amazon builds swap in their own caption and build the link from the Amazon link prefix
		// followed by this app's package name.
		if (ReleaseConfig.isAmazon()) {
			caption = getString(R.string.share_caption_amazon);
			sharelink = getString(R.string.share_link_amazon) + getNavManager().getPackageName();
		}

		// Returns whether a Facebook post flow was started; the outcome reaches mCallback later.
		boolean didStartFacebook = FacebookHelper.doPostToFacebook(getNavManager(), getString(R.string.app_name),
				caption, getString(R.string.share_description), sharelink, mCallback);

		// should only happen on devices that don't have the facebook app
		if (!didStartFacebook && !getNavManager().getAppUser().isFacebookConnected()) {
			// Defers the share: checkFacebookPending opens the feed dialog on a later resume once
			// the user is connected.
			setFacebookPending(true);
		}

		trackEvent(EventDefinitions.ActionShare.click, EventDefinitions.LabelShare.fb);
		trackShareIntention();
	}

	/*
	 * 
	 * Twitter
	 * 
	 */

	public void onShareTwitter() {
		// The Twitter hashtag string is passed as the medium, so subclasses can tailor the text
		// per network.
		this.onShareTwitter(getSharingMessage(getString(R.string.twitter_hashtag)), getString(R.string.share_link_universal));

		// Closes the screen when the user returns from the tweet page.
		setClosePending(true);
		trackEvent(EventDefinitions.ActionShare.click, EventDefinitions.LabelShare.tw);
		trackShareIntention();
	}

	/*
	 * 
	 * Mail
	 * 
	 */

	public void onShareEmail() {
		String message = getSharingMessage("");
		// A chooser over the mailto intent, so only apps that handle mailto are offered.
		Intent intent = Intent.createChooser(getEmailIntent(message), "Email..");

		startActivity(intent);
		setClosePending(true);
		trackEvent(EventDefinitions.ActionShare.click, EventDefinitions.LabelShare.email);
		trackShareIntention();
	}

	/*
	 * 
	 * SMS
	 * 
	 */

	public void onShareSms() {
		String message = getSharingMessage("");
		Intent smsIntent = Intent.createChooser(getSMSIntent(message), "SMS..");

		startActivity(smsIntent);
		setClosePending(true);
		trackEvent(EventDefinitions.ActionShare.click, EventDefinitions.LabelShare.sms);
		trackShareIntention();
	}

	/*
	 * 
	 * 
	 * Utility functions
	 * 
	 */

	public void onShareTwitter(String pre, String link) {
		if (getNavManager() != null) {
			// Message and link both go through Utils.urlEncode before they are placed into the
			// tweet intent's query parameters.
			String tweetUrl = String.format(Locale.US, "https://twitter.com/intent/tweet?text=%s&url=%s", Utils.urlEncode(pre), Utils.urlEncode(link));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

			// Resolving first means startActivity runs only when some app or browser can open the
			// URL. With no match, nothing happens and no error is shown.
			List<ResolveInfo> matches = getNavManager().getPackageManager().queryIntentActivities(intent, 0);

			if (matches != null) {
				try {
					if (matches.size() > 0) {
						startActivity(intent);
					}
				}
				catch (Exception e) {
					// ignored: the intent could not be started
				}
			}
		}
	}

	public boolean isTwitterAppInstalled() {
		return false;
	}

	/**
	 * Receives the hashtag for Twitter and an empty string for email and SMS.
	 */
	protected abstract String getSharingMessage(String medium);

	/*
	 * 
	 * Other utility functions
	 * 
	 */

	protected void setFacebookPending(boolean pending) {
        mFacebookSharePending = pending;
    }

    protected boolean isFacebookPending() {
        return mFacebookSharePending;
    }
	
	/**
	 * Cleared by checkFacebookPending once the deferred dialog has been opened.
	 */
	protected boolean mFacebookSharePending = false;
	
	/**
     * Handles the result of a Facebook post.
     * 
     * @param result "post", "cancel", or anything else for a failed post
     */
    public void onFacebookPost(String result) {

        Logger.d("FacebookPostEvent " + result);

        // When the fragment has no nav manager, the result is dropped and no event is tracked.
        if (getNavManager() != null) {

            if ("post".equals(result)) {
                Logger.d("user posted on Facebook");

                trackEvent(EventDefinitions.ActionShare.post, EventDefinitions.LabelShare.fb);

                onFacebookPostFinished(true);
            }
            else {

                // Any result other than "post" or "cancel", including null, is tracked as a
                // failure.
                if ("cancel".equals(result)) {
                    Logger.d("user hit cancel on Facebook");
                    trackEvent(EventDefinitions.ActionShare.cancel, EventDefinitions.LabelShare.fb);
                }
                else {
                    Logger.d("post failed");
                    trackEvent(EventDefinitions.ActionShare.fail, EventDefinitions.LabelShare.fb);
                }

                onFacebookPostFinished(false);
            }
        }
    }
    
    protected void setClosePending(boolean pending) {
        mClosePending = pending;
    }
    
    protected boolean isClosePending() {
        return mClosePending;
    }
    
    protected boolean checkFacebookPending() {
        
        // The deferred dialog always uses the universal caption and link, even on Amazon builds.
        if (mFacebookSharePending && getNavManager().getAppUser().isFacebookConnected()) {
            FacebookHelper.publishFeedDialog(getNavManager(),
                    getString(R.string.app_name),
                    getString(R.string.share_caption),
                    getString(R.string.share_description),
                    getString(R.string.share_link_universal), mCallback);
            
            // Clearing the flag stops the dialog from opening again on every later resume.
            setFacebookPending(false);
            return true;
        }
        return false;
    }

    protected boolean checkClosePending() {
        if (isClosePending()) {
            onClose();
            return true;
        }
        return false;
    }
    
    @Override
    public void onResume() {
        Logger.d("onResume()");
        super.onResume();
        // A pending close wins, so the Facebook check runs only when the screen stays open.
        if (!checkClosePending()) {
            checkFacebookPending();
        }
    }

    @TargetApi(19)
    public Intent getSMSIntent(String message) {
        Intent smsIntent = null;

        // On API 19 and later, a plain-text send is aimed at the default SMS app when one is set.
        // With no default, any text handler may answer.
        if (Build.VERSION.SDK_INT >= 19 && getNavManager() != null) {
            // this is supported on KitKat and later
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getNavManager());
            smsIntent = new Intent(Intent.ACTION_SEND);

            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, message);

            if (defaultSmsPackageName != null)// null when there is no default SMS app
            {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        }

        else if (Build.MANUFACTURER.toLowerCase().contains("sony")) {
            // On Sony devices, the legacy sms: view intent is tried first. If exactly one activity
            // handles it, it is replaced by a plain-text send pinned to that package; with zero or
            // several matches, the view intent is kept.
            smsIntent = new Intent(Intent.ACTION_VIEW);

            Uri uri = Uri.parse("sms:");
            smsIntent.setData(uri);
            smsIntent.putExtra("sms_body", message);
            smsIntent.setType("vnd.android-dir/mms-sms");

            PackageManager pm = getNavManager().getPackageManager();

            List<ResolveInfo> resInfoSms = pm.queryIntentActivities(smsIntent, 0);
            if (resInfoSms != null && resInfoSms.size() == 1) {
                ResolveInfo info = resInfoSms.get(0);
                String defaultSmsInstalled = info.activityInfo.packageName;
                smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setPackage(defaultSmsInstalled);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TEXT, message);
            }
        }

        else {
            // Other pre-KitKat devices get the legacy sms: view intent with the body in the
            // "sms_body" extra.
            smsIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("sms:");
            smsIntent.setData(uri);
            smsIntent.putExtra("sms_body", message);
            smsIntent.setType("vnd.android-dir/mms-sms");
        }
        return smsIntent;
    }

    public Intent getEmailIntent(String message) {

        // A mailto with an empty address restricts handlers to email apps and leaves the recipient
        // for the user.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        return emailIntent;
    }

	public Intent getSharingIntent() {
		Intent selectedSMS = new Intent(Intent.ACTION_SEND);
		selectedSMS.setType("text/plain");
		// Carries a single space as its text.
		selectedSMS.putExtra(Intent.EXTRA_TEXT, " ");
		return selectedSMS;
    }

	/**
	 * Keeps only share targets whose package also answers smsIntent. Example: share activities A
	 * in package p and B in package q, with SMS activities in p only, give one labeled entry for
	 * A. A package with two SMS activities gets its share entry added twice.
	 */
	public Intent filterSMSApps(Intent shareIntent, Intent smsIntent, String message) {
		PackageManager pm = getNavManager().getPackageManager();
		List<ResolveInfo> resInfoShare = pm.queryIntentActivities(shareIntent, 0);	
		List<ResolveInfo> resInfoSms = pm.queryIntentActivities(smsIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		Intent selectedIntent = null;
		for (ResolveInfo resShareInfo : resInfoShare) {
			String packageName = resShareInfo.activityInfo.packageName;
			for (ResolveInfo resSmsInfo : resInfoSms) {
				Intent intent = new Intent();
				selectedIntent = intent;
				intent.setComponent(new ComponentName(packageName, resShareInfo.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				if (packageName.equals(resSmsInfo.activityInfo.packageName)) {
					intentList.add(new LabeledIntent(intent, packageName, resShareInfo.loadLabel(pm), resShareInfo.icon));
				}
			}
		}

		// selectedIntent is null only when either query found nothing; smsIntent is then returned
		// unchanged. Otherwise the last built intent seeds a chooser, and the matched entries are
		// added as initial choices.
		if (selectedIntent != null) {
			Intent chooserIntent = Intent.createChooser(selectedIntent, "sms:");
			LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			smsIntent = chooserIntent;
		}
		return smsIntent;
	}
}
