/*
 * Builds the booking lookup form from a layout and shows or hides the first-name input, login
 * prompt and landscape-only views depending on whether the user is logged in and on the
 * is_landscape resource, then prefills the names of the current user. The continue button
 * validates the fields and passes last name and booking reference to the hosting activity, which
 * onAttach requires to implement Listener. Logged-in users also trigger a booking retrieval. A
 * local broadcast receiver, registered in onResume and removed in onPause, keeps the login button
 * and its info text visible only while the user is logged out.
 */
package com.jalvalor.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.helpers.AppInitializer;
import com.jalvalor.android.helpers.Logger;
import com.jalvalor.android.helpers.TitleProvider;

/**
 * Fragment displaying the UI elements required for editing the booking details
 * for manual synchronization
 */
public class MyBookingsFragment extends Fragment implements TitleProvider {

    /** private EditText holding the last name */
    private EditText lastNameField;
    /**
     * First name input; validateFields requires it only while the user is logged in, and its text
     * is passed to retrieveBooking.
     */
    private EditText firstNameField;
    private EditText bookingRefField;
    private TextView loginButton;
    /**
     * Hosting activity, cast in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached.
     */
    private MyBookingsFragment.Listener listener;
    /**
     * Error icon given to setError; TextView needs a drawable whose bounds are already set, which
     * onAttach does, and a null lookup result is passed through as null.
     */
    private Drawable errorIcon;
    private TextView loginInfo;

    /**
     * Stores noBookingFound under the "empty" argument key; onCreateView reads it only for a
     * logged-in user in portrait, to swap the heading text. A null Boolean would throw on unboxing
     * in putBoolean.
     */
    public static MyBookingsFragment newInstance(Boolean noBookingFound) {
        MyBookingsFragment f = new MyBookingsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("empty", noBookingFound);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_bookings_responsive, viewContainer,false);

        TextView firstNameLabel = (TextView) root.findViewById(R.id.my_bookings_firstname_label);

        firstNameField = (EditText) root.findViewById(R.id.my_bookings_firstname);
        lastNameField = (EditText) root.findViewById(R.id.my_bookings_lastname);
        bookingRefField = (EditText) root.findViewById(R.id.my_bookings_booking_ref);

        loginButton = (TextView) root.findViewById(R.id.got_an_account_login_button);
        loginInfo = (TextView) root.findViewById(R.id.checkin_login_info);

        TextView manageBookingsLabel = (TextView) root.findViewById(R.id.my_bookings_manage_bookings_label);

        RelativeLayout landscapeLogin = (RelativeLayout) root.findViewById(R.id.my_bookings_landscape_login);
        LinearLayout firstNameLandscapeLayout = (LinearLayout) root.findViewById(R.id.my_bookings_firstname_landscape_layout);
        Space firstNameLandscapeSpace = (Space) root.findViewById(R.id.my_bookings_firstname__landscape_space);
        TextView bookingReferenceInfo = (TextView) root.findViewById(R.id.booking_reference_info);
        View divider = root.findViewById(R.id.my_bookings_divier);

        // Four layouts: logged-in landscape hides the login block, divider and reference info and
        // shows the first-name row; logged-in portrait shows the first-name field; logged-out
        // landscape reverses the logged-in landscape settings; logged-out portrait hides the
        // first-name field.
        if (AppInitializer.isUserLoggedIn()) {
            // logged-in user
            if (getResources().getBoolean(R.bool.is_landscape)) {
                manageBookingsLabel.setText(R.string._add_missing_bookings_);
                landscapeLogin.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                bookingReferenceInfo.setVisibility(View.GONE);
                firstNameLandscapeLayout.setVisibility(View.VISIBLE);
                firstNameLandscapeSpace.setVisibility(View.VISIBLE);
            } else {
                // getArguments is null when the fragment was not built through newInstance, and
                // the heading then keeps its layout text.
                if (getArguments() != null && getArguments().getBoolean("empty", false)) {
                    if (manageBookingsLabel != null) {
                        manageBookingsLabel.setText(R.string._my_bookings_overview_no_booking_found_);
                    }
                }
                firstNameLabel.setVisibility(View.VISIBLE);
                firstNameField.setVisibility(View.VISIBLE);
            }
        } else {
            if (getResources().getBoolean(R.bool.is_landscape)) {
                manageBookingsLabel.setText(R.string._my_booking_info_text_);
                landscapeLogin.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                bookingReferenceInfo.setVisibility(View.VISIBLE);
                firstNameLandscapeLayout.setVisibility(View.GONE);
                firstNameLandscapeSpace.setVisibility(View.GONE);

                // Only the logged-out landscape form marks the booking reference label as required
                // by appending an asterisk to its layout text, so a label X becomes X*.
                TextView bookingRefTextView = (TextView) root.findViewById(R.id.my_bookings_booking_ref_textview);
                String refText = bookingRefTextView.getText().toString();
                bookingRefTextView.setText(refText + "*");
            } else {
                firstNameLabel.setVisibility(View.GONE);
                firstNameField.setVisibility(View.GONE);
            }
        }
        // Prefill runs in every branch; TextUtils.isEmpty treats null as empty, so a missing name
        // leaves its field untouched.
        String lastName = AppInitializer.getUser().getLastName();
        String firstName = AppInitializer.getUser().getFirstName();

        if (!TextUtils.isEmpty(lastName)) {
            lastNameField.setText(lastName);
        }
        if (!TextUtils.isEmpty(firstName)) {
            firstNameField.setText(firstName);
        }
        // set the fragment's OnClickListener for the continue button
        root.findViewById(R.id.my_bookings_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user is validated here and, on success, is both reported through
                // onContinue and sent to retrieveBooking with the first name included; a
                // logged-out user goes through submitBooking, which only notifies the listener. A
                // failed validation shows the field errors and does nothing else.
                if (AppInitializer.isUserLoggedIn() && validateFields()) {
                    listener.onContinue(lastNameField.getText().toString(), bookingRefField.getText().toString());
                    AppInitializer.retrieveBooking((BaseActivity) getActivity(), firstNameField.getText().toString(),
                            lastNameField.getText().toString(), bookingRefField.getText().toString(), null);
                } else if (!AppInitializer.isUserLoggedIn()) {
                    submitBooking();
                }
            }
        });



        root.findViewById(R.id.got_an_account_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is null between onDetach and the next onAttach, so a click in that
                // window is ignored.
                if(listener!=null)
                    listener.onLoginRequested();

            }
        });

        return root;
    }

    /**
     * Performs validation against user data and notifies the listener for
     * submitting the booking if there is no validation error
     */
    private void submitBooking() {

        if (listener != null && validateFields()) {
            listener.onContinue(lastNameField.getText().toString(), bookingRefField.getText().toString());
        }
    }

    /**
     * Checks every mandatory field instead of stopping at the first failure, so all empty inputs
     * show their error together; the first name counts only while logged in. For example, a
     * logged-out user with an empty last name and an empty reference gets two errors and false.
     */
    private boolean validateFields() {
        boolean validated = true;
        if (AppInitializer.isUserLoggedIn() && TextUtils.isEmpty(firstNameField.getText())) {
            firstNameField.setError(getString(R.string._validation_mandatory_field_missing_), errorIcon);
            validated = false;
        }

        if (TextUtils.isEmpty(lastNameField.getText())) {
            lastNameField.setError(getString(R.string._validation_mandatory_field_missing_), errorIcon);
            validated = false;
        }

        if (TextUtils.isEmpty(bookingRefField.getText())) {
            bookingRefField.setError(getString(R.string._validation_mandatory_field_missing_), errorIcon);
            validated = false;
        }
        return validated;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast doubles as the contract check: a host that is not a Listener gets a
        // ClassCastException naming the activity.
        try {
            listener = (MyBookingsFragment.Listener) activity;
            errorIcon = super.getResources().getDrawable(R.drawable.error);
            if (errorIcon != null) {
                // Uses the drawable's intrinsic width and height as its bounds so setError can
                // draw it.
                errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
            }
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the click handlers from calling into an activity the
        // fragment has left.
        listener = null;
    }

    @Override
    public String getTitle() {
        return "My Booking";
    }


    /**
     * Interface to be implemented by the hosting Activity
     */
    public interface Listener {

        /**
         * Called when the user presses the continue button, indicating that the
         * user has provided the required booking details
         *
         * @param lastName the (potential) last name of the user provided
         * @param bookingRef the (potential) booking reference provided by the user
         */
        void onContinue(String lastName, String bookingRef);

        void onSubmitBooking(String lastName, String bookingRef);

        void onLoginStateChanged(boolean isLoggedIn);

        /**
         * Called from the login button click, only while a listener is attached.
         */
        void onLoginRequested();
    }

    /**
     * Turns the two login broadcasts into the isLoggedOut flag of updateLoginState: a login hides
     * the prompt, a logout shows it.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("USER_LOGGED_IN")) {
                updateLoginState(false);
            }
            if (intent.getAction().equals("USER_LOGGED_OUT")) {
                updateLoginState(true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_LOGGED_IN");
        intentFilter.addAction("USER_LOGGED_OUT");

        // Registration pairs with the unregister in onPause, so broadcasts are handled only while
        // resumed; the state is then read directly because changes made while paused were not
        // received.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, intentFilter);
        updateLoginState(!AppInitializer.isUserLoggedIn());
        Logger.logScreen(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    /**
     * Takes a logged-out flag, not a logged-in one: true shows both the login button and its info
     * text, false hides both.
     */
    private void updateLoginState(boolean isLoggedOut) {
        loginButton.setVisibility(isLoggedOut ? View.VISIBLE : View.GONE);
        loginInfo.setVisibility(isLoggedOut ? View.VISIBLE : View.GONE);
    }
}
