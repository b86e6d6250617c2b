/*
 * Confirm dialog fragment configured entirely from an arguments Bundle. The static get and getArgs
 * methods pack the title, message and button labels, either as string resource ids or as literal
 * strings, along with image, icon, optional action names, background and a close-button flag.
 * setParams unpacks these into fields. onViewCreated resolves any ids to text, fills the layout
 * and wires the buttons. A button click goes to a ConfirmDialogListener when one is set, otherwise
 * it posts a ConfirmDialogEvent with the configured action on GlobalEventBus. The listener lives
 * only in a field, so it must be set on the instance after creation.
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent;
import com.solvavex.solitaire.game.events.ConfirmDialogEvent.Action;

@SuppressLint("ValidFragment")
public class ConfirmDialogFragment extends AnalyticsFragment {
	
	/**
	 * Short form: no icon, no actions, no close button and the layout's own background. Without a
	 * listener, confirm only hides the dialog and cancel does nothing.
	 */
	public static ConfirmDialogFragment get(int titleRes, int messageRes, int btnConfirmRes, int btnCancelRes, int imgRes) {
		return get(titleRes, messageRes, btnConfirmRes, btnCancelRes, imgRes, 0, null, null, false);
	}

    public static ConfirmDialogFragment get(int titleRes, int messageRes, int btnConfirmRes, int btnCancelRes, int imgRes, int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, boolean showBtnClose) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = getArgs(titleRes, messageRes, btnConfirmRes, btnCancelRes, imgRes, iconResId, positiveAction, negativeAction, showBtnClose);

        fragment.setArguments(args);

        return fragment;
    }
	
	/**
	 * Literal-string variant; the text is stored under the keys without the "_id" suffix.
	 */
	public static ConfirmDialogFragment get(String title, String message, String btnConfirm, 
        String btnCancel, int imgRes, int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, boolean showBtnClose) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = getArgs(title, message, btnConfirm, btnCancel, imgRes, iconResId, positiveAction, negativeAction, showBtnClose);

        fragment.setArguments(args);

        return fragment;
    }
    
    public static Bundle getArgs(String title, String message, String btnConfirm, 
        String btnCancel, int imgRes, int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, boolean showBtnClose) {
    	// A background of 0 means no background key is written.
    	return getArgs(title, message, btnConfirm, btnCancel, imgRes, iconResId, positiveAction, negativeAction, 0, showBtnClose);
    }

    public static Bundle getArgs(String title, String message, String btnConfirm, 
        String btnCancel, int imgRes, int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, int background, boolean showBtnClose) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("label_positive", btnConfirm);
        args.putString("label_negative", btnCancel);
        args.putInt("res_id_img", imgRes);
        args.putInt("res_id_icon", iconResId);

        // Actions travel as enum names because the Bundle holds strings; a null action writes no
        // key, so setParams leaves the field null.
        if (positiveAction != null) {
            args.putString("action_positive", positiveAction.name());
        }

        if (negativeAction != null) {
            args.putString("action_negative", negativeAction.name());
        }

        if (background != 0) {
            args.putInt("background_res", background);
        }

        // Only true is written; a missing key leaves showBtnClose false in setParams.
        if (showBtnClose) {
            args.putBoolean("show_btn_close", showBtnClose);
        }

        return args;
    }

    public static Bundle getArgs(int titleRes, int messageRes, int btnConfirmRes, int btnCancelRes, int imgRes,
        int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, boolean showBtnClose) {
    	// Resource-id variant with no background override.
    	return getArgs(titleRes, messageRes, btnConfirmRes, btnCancelRes, imgRes, iconResId, positiveAction, negativeAction, 0, showBtnClose);
    }

    public static Bundle getArgs(int titleRes, int messageRes, int btnConfirmRes, int btnCancelRes, int imgRes,
        int iconResId, ConfirmDialogEvent.Action positiveAction, ConfirmDialogEvent.Action negativeAction, int background, boolean showBtnClose) {
        Bundle args = new Bundle();
        // Id keys are kept separate from the literal-string keys, and onViewCreated prefers ids
        // greater than 0.
        args.putInt("title_id", titleRes);
        args.putInt("message_id", messageRes);
        args.putInt("label_positive_id", btnConfirmRes);
        args.putInt("label_negative_id", btnCancelRes);
        args.putInt("res_id_img", imgRes);
        args.putInt("res_id_icon", iconResId);

        if (positiveAction != null) {
            args.putString("action_positive", positiveAction.name());
        }

        if (negativeAction != null) {
            args.putString("action_negative", negativeAction.name());
        }

        if (background != 0) {
            args.putInt("background_res", background);
        }

        if (showBtnClose) {
            args.putBoolean("show_btn_close", showBtnClose);
        }

        return args;
    }

    /**
     * Ids stay 0 when unset. onViewCreated resolves nonzero ids into the matching string fields.
     */
    private int positiveLabelId = 0;
    private int negativeLabelId = 0;
    private int promptMessageId = 0;
    private int titleId = 0;
    private String positiveLabel;
    private String negativeLabel;
    private String promptMessage;
    private String title;
    private boolean showBtnClose;
    private int iconResId, backgroundResId;
    private ConfirmDialogEvent.Action positiveAction, negativeAction;
    private int imageResId;

    private boolean warn = true;

    /**
     * Parse out any information passed along in the arguments to the fragment.
     */
    @Override
    protected void setParams(Bundle args) {
        // Each field is set only when its key is present, so absent keys keep the field defaults
        // above.
        super.setParams(args);
        if (args != null) {
        	
        	if (args.containsKey("title_id")) {
        		titleId = args.getInt("title_id");
        	}
        	if (args.containsKey("title")) {
                title = args.getString("title");
            }
        	if (args.containsKey("message_id")) {
        		promptMessageId = args.getInt("message_id");
        	}
        	if (args.containsKey("message")) {
                promptMessage = args.getString("message");
            }
        	if (args.containsKey("label_positive_id")) {
        		positiveLabelId = args.getInt("label_positive_id");
        	}
        	if (args.containsKey("label_positive")) {
                positiveLabel = args.getString("label_positive");
            }
        	if (args.containsKey("label_negative_id")) {
        		negativeLabelId = args.getInt("label_negative_id");
        	}
        	if (args.containsKey("label_negative")) {
                negativeLabel = args.getString("label_negative");
            }

        	if (args.containsKey("res_id_icon")) {
        		iconResId = args.getInt("res_id_icon");
        	}
            
            if (args.containsKey("res_id_img")) {
                imageResId = args.getInt("res_id_img");
            }

            if (args.containsKey("action_positive")) {
                // The stored name must match an Action constant, or valueOf throws
                // IllegalArgumentException. The "none" default applies only when the key maps to
                // null.
                positiveAction = ConfirmDialogEvent.Action.valueOf(args.getString("action_positive", "none"));
            }

            if (args.containsKey("action_negative")) {
                negativeAction = ConfirmDialogEvent.Action.valueOf(args.getString("action_negative", "none"));
            }

            if (args.containsKey("background_res")) {
                backgroundResId = args.getInt("background_res");
            }

            if (args.containsKey("show_btn_close")) {
                showBtnClose = args.getBoolean("show_btn_close");
            }
        }
    }

    /**
     * Both callbacks have empty defaults, so a caller overrides only the ones it needs.
     */
    public abstract static class ConfirmDialogListener {

        public void onPositiveAction() {
        }

        public void onNegativeAction() {
        }
    }

    /**
     * Not stored in the arguments, so an instance built only from the Bundle has no listener and
     * falls back to the event actions.
     */
    private ConfirmDialogListener confirmDialogListener;

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        confirmDialogListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prompt_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final Button btnConfirm = findViewById(R.id.btnConfirm, Button.class);
        final Button btnCancel = findViewById(R.id.btnCancel, Button.class);

        View btnClose = findViewById(R.id.btnClose);

        if (showBtnClose) {
            btnClose.setVisibility(View.VISIBLE);
        }

        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The close button behaves like back and hides the dialog.
                    onBackPressed();
                }
            });
        }

        // Without a background argument, the container keeps the background set in the layout.
        if (backgroundResId != 0) {
            View container = findViewById(R.id.container);
            if (container != null) {
                container.setBackgroundResource(backgroundResId);
            }
        }

        /*
         * 
         * Restore the state of the UI based on the values passed in through the
         * args
         */

        if (titleId > 0) {
        	// A resource id overrides any literal title. For example, an id-based getArgs writes
        	// only "title_id", and this line then fills title from it.
        	title = getString(titleId);
        }
        if (promptMessageId > 0) {
        	promptMessage = getString(promptMessageId);
        }
        if (positiveLabelId > 0) {
        	positiveLabel = getString(positiveLabelId);
        }
        if (negativeLabelId > 0) {
        	negativeLabel = getString(negativeLabelId);
        }
        
        // With no image id, the picture view is removed from layout with GONE instead of showing
        // an empty image.
        if (imageResId != 0) {
            findViewById(R.id.imgPicture, ImageView.class).setImageResource(imageResId);
        }
        else {
            findViewById(R.id.imgPicture, ImageView.class).setVisibility(View.GONE);
        }

        findViewById(R.id.txtTitle, TextView.class).setText(title);

        if (iconResId != 0) {
            // With an icon, the title's compound drawables are cleared and the icon shows in a
            // separate ImageView.
            findViewById(R.id.txtTitle, TextView.class).setCompoundDrawables(null, null, null, null);

            findViewById(R.id.txtIcon, ImageView.class).setImageResource(iconResId);
            findViewById(R.id.txtIcon, ImageView.class).setVisibility(View.VISIBLE);
        }

        // The message and both labels go through Html.fromHtml, so they may carry simple markup.
        findViewById(R.id.txtMessage, TextView.class).setText(Html.fromHtml(promptMessage));
        btnConfirm.setText(Html.fromHtml(positiveLabel));
        btnCancel.setText(Html.fromHtml(negativeLabel));

        /*
         * Attach listeners to the confirm/cancel buttons
         */
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Confirm hides the dialog first. A listener takes precedence over the posted
                // action, and with neither, the click just closes the dialog.
                getNavManager().hideDialogFragment();
                if (confirmDialogListener != null) {
                    getNavManager().hideDialogFragment();
                    confirmDialogListener.onPositiveAction();
                }
                else if (positiveAction != null) {
                    GlobalEventBus.get().post(new ConfirmDialogEvent(ConfirmDialogFragment.this, positiveAction));
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel hides the dialog only on the listener path. When an action is posted, the
                // dialog stays until something else hides it.
                if (confirmDialogListener != null) {
                    getNavManager().hideDialogFragment();
                    confirmDialogListener.onNegativeAction();
                }
                else if (negativeAction != null) {
                    GlobalEventBus.get().post(new ConfirmDialogEvent(ConfirmDialogFragment.this, negativeAction));
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {

        // Returns true to mark back as handled even when the fragment has no nav manager.
        if (getNavManager() != null) {
            getNavManager().hideDialogFragment();
        }
        return true;
    }

	@Override
	public String getScreenName() {
		// Yields "Confirm " plus the title, e.g. title "Quit" gives "Confirm Quit". A null or
		// empty title gives "Confirm " with a trailing space. An id-based title is known only
		// after onViewCreated has resolved it.
		StringBuilder builder = new StringBuilder();

		builder.append("Confirm ");
		if (title != null && !title.isEmpty()) {
			builder.append(title);
		}
		
		return builder.toString();
	}
}
