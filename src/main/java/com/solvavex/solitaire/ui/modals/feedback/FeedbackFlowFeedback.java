/*
 * Three yes/no dialogs make up a feedback flow, each built on ConfirmDialogFragment. The Like step
 * is the entry point: yes moves on to the Rate step and no moves on to the Feedback step, and each
 * answer is first logged to analytics. Each step passes a finish event to navigationEvent, in the
 * Like step ahead of the next step's event. This step asks whether the user wants to send
 * feedback. It opens the native feedback screen only when that feature flag is on.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

/**
 * Feedback Flow Inner steps
 * - Feedback
 */
public class FeedbackFlowFeedback extends ConfirmDialogFragment
{
	public FeedbackFlowFeedback()
	{
		// The dialog shows the app name as its title, the feedback question, Yes and No buttons, a
		// happy-face icon and the old modal background.
		setArguments(getArgs(R.string.app_name, R.string.rate_dialog_question_feedback, R.string.yes, R.string.no, 0, R.drawable.icon_modal_happyface, null, null, R.color.modal_background_old, false));
		setConfirmDialogListener(new ConfirmDialogListener()
		{
			@Override
			public void onPositiveAction()
			{
				// With the feature flag off, nothing is opened, but the display/sent event below
				// is still logged.
				if (Config.enabled(FeatureDef.FT_ENABLE_NATIVE_FEEDBACK_MODAL))
				{
					getNavManager().showFeedback();
				}
				GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.display, EventDefinitions.LabelFeedback.sent);
			}
			
			@Override
			public void onNegativeAction()
			{
				GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.close, EventDefinitions.LabelFeedback.cancel);
				// The cancel event is tracked before the finish event, so it is logged even if
				// finishing tears the dialog down.
				navigationEvent(NavDef.Event.finish);
			}
		});
	}
}
