/*
 * Asks the user to rate the app, the step reached after answering yes to the like question. Yes
 * opens the app store, records through StatsHelper that the app has been rated, logs a store event
 * and finishes. No logs a cancel event and only finishes.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

/**
 * Feedback Flow Inner steps
 * - Rate
 */
public class FeedbackFlowRate extends ConfirmDialogFragment
{
	@SuppressWarnings("deprecation")
	public FeedbackFlowRate()
	{
		// Uses the same layout as the other flow steps, with the rate question as the message.
		setArguments(getArgs(R.string.app_name, R.string.rate_dialog_question_rate, R.string.yes, R.string.no, 0, R.drawable.icon_modal_happyface, null, null, R.color.modal_background_old, false));
		setConfirmDialogListener(new ConfirmDialogListener()
		{
			
			@Override
			public void onPositiveAction()
			{
				//Navigate to market
				getNavManager().showAppStore();
				//set preferences to never ask for rate again
				StatsHelper.setAppRated(getNavManager(), true);
				// Rate events go through trackRate rather than trackFeedback, which the other two
				// steps use.
				GoogleAnalyticsHandler.trackRate(EventDefinitions.ActionFeedback.display, EventDefinitions.LabelFeedback.store);
				// Finish is sent after the store has been opened and the rated flag has been
				// saved.
				navigationEvent(NavDef.Event.finish);
			}
			
			@Override
			public void onNegativeAction()
			{
				GoogleAnalyticsHandler.trackRate(EventDefinitions.ActionFeedback.close, EventDefinitions.LabelFeedback.cancel);
				// A "no" leaves the rated flag unset.
				navigationEvent(NavDef.Event.finish);
			}
		});
	}
}
