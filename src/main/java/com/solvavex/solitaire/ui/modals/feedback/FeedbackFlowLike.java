/*
 * Asks whether the user likes the app and routes the flow on the answer. Yes continues to the rate
 * step and no continues to the feedback step. Each answer is logged as a like action, labelled yes
 * or no.
 */
package com.solvavex.solitaire.ui.modals.feedback;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;

/**
 * Feedback Flow Inner steps
 * - Like
 */
public class FeedbackFlowLike extends ConfirmDialogFragment
{
	public FeedbackFlowLike()
	{
		// Uses the same dialog layout as the other steps in the flow; only the question string
		// differs.
		setArguments(getArgs(R.string.app_name, R.string.rate_dialog_question_like, R.string.yes, R.string.no, 0, R.drawable.icon_modal_happyface, null, null, R.color.modal_background_old, false));
		setConfirmDialogListener(new ConfirmDialogListener()
		{
			@Override
			public void onPositiveAction()
			{
				GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.like, EventDefinitions.LabelFeedback.yes);
				// Finish comes first, so this dialog is closed before the rate step is requested.
				navigationEvent(NavDef.Event.finish, NavDef.Event.feedback_flow_rate);
			}
			
			@Override
			public void onNegativeAction()
			{
				GoogleAnalyticsHandler.trackFeedback(EventDefinitions.ActionFeedback.like, EventDefinitions.LabelFeedback.no);
				// A "no" sends the user to the feedback question instead of the store prompt.
				navigationEvent(NavDef.Event.finish,NavDef.Event.feedback_flow_feedback);
			}
		});
	}
}
