/*
 * Screen where the user types a feedback message and an email address and sends them. On send, the
 * message is checked for content and the email for a valid format, then the message is cleaned and
 * handed to FeedbackApiHelper. While registered on GlobalEventBus, the screen reacts to
 * RequestPending events: it shows a loading view while pending, re-enables editing after a
 * failure, and clears and closes after a success. The static save and get methods keep a draft in
 * shared preferences; the helper writes that draft after each send and onViewCreated reads it back
 * to prefill the fields.
 */
package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.HideSoftKeyboardEvent;
import com.solvavex.solitaire.game.events.RequestPending;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.anim.AnimationUtils;
import com.solvavex.solitaire.ui.modals.AnalyticsFragment;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class FeedbackFragment extends AnalyticsFragment {

    /**
     * Holds the loading view that replaces the send button while a request is pending.
     */
    LinearLayout mMessageContainer;
    RelativeLayout btnSendFeedback;



    CustomEditText editTextEmail;
    CustomEditText editTextMessage;

    /**
     * Kept in step with the two fields by their text watchers; these are the values read when send
     * is tapped.
     */
    String userEmail, userMessage;

    /**
     * Preference file and keys shared by all four static draft methods.
     */
    public static final  String PREF_FILE_FEEDBACK = "feedback_file";
    public static final String PREF_MESSAGE = "user_message_key";
    public static final String PREF_EMAIL = "user_email_key";

    User user;

    public FeedbackFragment(){
    }

    public static void saveUserMessage(Context context, String userMessage) {
        Logger.d("saving user feedback message "+ userMessage);
        // apply writes in the background; the helper passes "" to clear the draft.
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_FEEDBACK, Context.MODE_PRIVATE);
        pref.edit().putString(PREF_MESSAGE, userMessage).apply();
    }

    public static String getLastUserMessage(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_FEEDBACK, Context.MODE_PRIVATE);
        // Returns "" when nothing is saved, which is why callers test with TextUtils.isEmpty.
        return pref.getString(PREF_MESSAGE, "");
    }

    public static void saveUserEmail(Context context, String email) {
        Logger.d("saving user feedback message "+ email);
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_FEEDBACK, Context.MODE_PRIVATE);
        pref.edit().putString(PREF_EMAIL, email).apply();
    }

    public static String getUserEmail(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE_FEEDBACK, Context.MODE_PRIVATE);
        return pref.getString(PREF_EMAIL, "");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while the fragment
        // is not attached; onRequestPending guards against that.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        // A failed unregister is only logged, so super.onDestroy still runs.
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMessageContainer = (LinearLayout)findViewById(R.id.feedbackMessageContainer);
         btnSendFeedback = (RelativeLayout)findViewById(R.id.btnSendFeedback);
         editTextEmail = (CustomEditText)findViewById(R.id.editTextUserEmail);
         editTextMessage = (CustomEditText)findViewById(R.id.editTextUserMessage);
        ImageView imgHeader = (ImageView)findViewById(R.id.feedbackHeader);

        // Prefills from a draft saved by an earlier failed send.
        if(!TextUtils.isEmpty(getUserEmail(getNavManager())))
        {
            editTextEmail.setText(getUserEmail(getNavManager()));
        }

         if(!TextUtils.isEmpty(getLastUserMessage(getNavManager())))
        {
            // Matches the top-left gravity the message watcher sets for non-empty text.
            editTextMessage.setGravity(Gravity.TOP | Gravity.LEFT);
            editTextMessage.setText(getLastUserMessage(getNavManager()));
        }

        editTextEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // setFocusable(false) in disableEditTexts also clears touch-mode focusability, and
                // enableEditTexts restores only plain focusability, so a touch turns it back on;
                // returning false lets the field still handle the touch.
                editTextEmail.setFocusableInTouchMode(true);
                return false;
            }
        });

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                userEmail  = editTextEmail.getText().toString();
            }
        });
        editTextEmail.setOnEditTextImeBackListener(new CustomEditTextImeBackListener() {
            @Override
            public void onImeBack(CustomEditText ctrl) {
            }
        }, editTextEmail, imgHeader);

        editTextMessage.setOnEditTextImeBackListener(new CustomEditTextImeBackListener() {
            @Override
            public void onImeBack(CustomEditText ctrl) {
            }
        }, editTextMessage, imgHeader);

        editTextMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextMessage.setFocusableInTouchMode(true);
                return false;
            }
        });


        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length()>0) {
                    editTextMessage.setGravity(Gravity.TOP | Gravity.LEFT);
                }

                else {
                    editTextMessage.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                userMessage  = editTextMessage.getText().toString();

            }
        });



        // The watchers were added after the prefill setText calls, so they never saw that text;
        // reading it here keeps the fields in step.
        userEmail  = editTextEmail.getText().toString();
        userMessage  = editTextMessage.getText().toString();



        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                user = new User(getNavManager());


                // The message is checked before the email, so an empty message with a bad email
                // shows only the content toast.
                if(userMessage.isEmpty()){
                    Toast toast = Toast.makeText(getNavManager(), getString(R.string.feedback_invalid_content), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(!isValidEmail(userEmail)) {
                    Toast toast = Toast.makeText(getNavManager(), getString(R.string.feedback_invalid_email), Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Logger.d("unformatted user message " + userMessage);
                    // The regex "\\\\" matches one backslash and "\\n" matches a newline; a
                    // message typed as a\b, a line break and c is sent as "a b c". Only the
                    // backslash replacement is stored back into userMessage.
                    userMessage = userMessage.replaceAll("\\\\", " ");
                    String updatedMessage = userMessage.replaceAll("\\n", " ");
                    Logger.d("formatted user message " + updatedMessage);
                    FeedbackData feedbackData = FeedbackApiHelper.getData(user, getNavManager(), updatedMessage, userEmail);
                    // Editing stays off while the request is pending and is turned back on only
                    // after a failure.
                    disableEditTexts();
                    FeedbackApiHelper.makeFeedbackRequest(getNavManager(), feedbackData);
                }
            }
        });


        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Subscribe
    public void onRequestPending(RequestPending event) {
        // Events can arrive while the fragment is detached, because the bus registration lasts
        // until onDestroy.
        if (isAdded()) {

            if (!event.isFinished()) {
                showMessage(true);
            }
            else {
                if(!event.isSuccessful()){
                    // The Handler uses the looper of the posting thread; the runnable checks
                    // isAdded again because the fragment may leave during the 1200 ms delay.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            showMessage(false);
                            Toast toast = Toast.makeText(getNavManager(), getString(R.string.feedback_error_message), Toast.LENGTH_LONG);
                            toast.show();
                            enableEditTexts();
                        }
                    }, 1200);


                }
                else {
                    // Setting null text fires the watchers, which empties userEmail and
                    // userMessage; the helper has already cleared the saved draft.
                    clearFields();
                    Toast toast = Toast.makeText(getNavManager(), getString(R.string.feedback_message_sent), Toast.LENGTH_LONG);
                    toast.show();
                    onBackPressed();
                }

            }
        }
    }

    protected void showMessage(boolean show) {
        // If activity is null, the fragment is probably transitioning or
        // being destroyed. Do nothing.
        if (getActivity() != null && isAdded()) {
            // INVISIBLE rather than GONE keeps the send button's layout space while the loading
            // view shows.
            mMessageContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            btnSendFeedback.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            if(show) {
                View imgLoading = mMessageContainer.findViewById(R.id.imgLoading);
                AnimationUtils.startAnimationDrawable(imgLoading);
            }
        }
    }

    protected void disableEditTexts(){
        // Turning off focus as well as enabled state stops the keyboard from reopening on either
        // field while sending.
        editTextEmail.setFocusable(false);
        editTextEmail.setEnabled(false);
        editTextMessage.setFocusable(false);
        editTextMessage.setEnabled(false);

    }

    protected void enableEditTexts(){
        editTextEmail.setFocusable(true);
        editTextEmail.setEnabled(true);
        editTextMessage.setFocusable(true);
        editTextMessage.setEnabled(true);
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // The whole text must match Android's email pattern; null and empty input both fail.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public void clearFields(){
        editTextEmail.setText(null);
        editTextMessage.setText(null);
    }


    @Override
    public String getScreenName() {
        return "fragment_feedback";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Asks bus subscribers to hide the soft keyboard once this screen leaves its activity.
        GlobalEventBus.get().post(new HideSoftKeyboardEvent(this));
    }
}
