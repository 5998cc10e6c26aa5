/*
 * Renders the login form and acts as the View for LoginContract. ButterKnife binds the layout's
 * views into package-visible fields, link texts become tappable without underlines, and the login
 * text view either submits the typed credentials or asks to log out, depending on the presenter's
 * state. The presenter arrives through setPresenter and restarts on each resume, then drives the
 * form through the enable, disable, progress and dialog methods. Dialogs that callbacks may
 * request are posted with runOnUiThread and skipped once the activity is gone.
 */
package com.dortario.airqualityapp.generalhome.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;

/**
 * User interface fragment that used to hold layouts for the Login page
 */
public class LoginFragment extends Fragment implements LoginContract.View {

    /**
     * These fields stay package-visible because LoginFragment_ViewBinding assigns them directly;
     * they are null until onCreateView binds them.
     */
    @BindView(R.id.username_relative_layout)
    RelativeLayout usernameLayout;

    @BindView(R.id.password_relative_layout)
    RelativeLayout passwordLayout;

    @BindView(R.id.cloud_storage_message)
    AppCompatTextView cloudStorageMessage;

    @BindView(R.id.forgot_username)
    AppCompatTextView forgot_username;

    @BindView(R.id.forgot_password)
    AppCompatTextView forgot_password;


    @BindView(R.id.sign_up_message)
    AppCompatTextView signUpMessage;


    @BindView(R.id.username)
    EditText usernameEt;

    @BindView(R.id.password)
    EditText passwordEt;

    @BindView(R.id.login_text_view)
    AppCompatTextView loginTv;

    @BindView(R.id.login_progress)
    ProgressBar loginProgress;

    /**
     * Set only through setPresenter, which rejects null; onResume and the click handler assume it
     * was set before the fragment resumes.
     */
    private LoginContract.Presenter mPresenter;

    public LoginFragment() {
    }


    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.login_fragment, container, false);
        // Binding must come before any use of the view fields below, which stay null until this
        // call fills them.
        ButterKnife.bind(this, root);

        // LinkMovementMethod makes the URL spans in these texts respond to taps; stripUnderlines
        // then swaps the spans so the links keep working but draw without underlines.
        cloudStorageMessage.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(cloudStorageMessage);
        forgot_username.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(forgot_username);
        forgot_password.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(forgot_password);
        signUpMessage.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(signUpMessage);

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One control toggles: while logged in a tap asks to confirm logout, otherwise it
                // submits a login.
                if (mPresenter.isUserLogin()) {
                    showLogoutWarningDialog();
                } else {
                    // The presenter checks for empty fields, so blank input is passed on as empty
                    // strings rather than rejected here.
                    mPresenter.login(new User(usernameEt.getText().toString(), passwordEt.getText().toString()));
                }
            }
        });
        return root;
    }

    /**
     * Replaces each URLSpan with a URLNoUnderline holding the same URL and range; for example, a
     * link over characters 10 to 20 is removed and a new span is set over 10 to 20 again.
     */
    private void stripUnderlines(AppCompatTextView textView) {
        // The spans are edited on a mutable copy, so the text must be set back at the end for the
        // change to show.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the saved user on every resume, so returning to the screen reapplies the
        // logged-in or logged-out layout.
        mPresenter.start();
    }

    @Override
    public void showLoginButton() {
        loginTv.setText(getString(R.string.login));
    }

    @Override
    public void showLogoutButton() {
        // isUiReady skips the update when the fragment is detached or its activity is finishing.
        if (isUiReady()) {
            loginTv.setText(getString(R.string.logout));
        }
    }

    @Override
    public void showLoginCredentials(User user) {
        usernameEt.setText(user.getUsername());
        passwordEt.setText(user.getPassword());
    }

    @Override
    public void showWrongCredentialDialog() {
        if (isUiReady()) {
            // Posted to the main thread so this dialog can be requested from a callback running on
            // another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setCancelable(false)
                            .setMessage(R.string.invalid_credentials)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming a rejected login calls logout, which deletes the
                                    // saved user and clears and re-enables both fields.
                                    mPresenter.logout();
                                }
                            }).create().show();
                }
            });

        }
    }


    /**
     * True only while the fragment has an activity that is not finishing; guarded dialogs and
     * field updates are dropped otherwise.
     */
    private boolean isUiReady() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void showLogoutWarningDialog() {
        new AlertDialog.Builder(getContext(), R.style.Dialog)
                .setCancelable(false)
                .setMessage(R.string.logout_warning_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Logging out clears the saved user and re-enables the form; cancel only
                        // closes the dialog and keeps the login state.
                        mPresenter.logout();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void disableUserNameField() {
        if (isUiReady()) {
            // Both the wrapper layout and the EditText are disabled, so a saved user's credentials
            // are shown read-only.
            usernameLayout.setEnabled(false);
            usernameEt.setEnabled(false);
        }
    }

    @Override
    public void disablePasswordField() {
        if (isUiReady()) {
            passwordLayout.setEnabled(false);
            passwordEt.setEnabled(false);
        }
    }

    @Override
    public void enableUserNameField() {
        usernameLayout.setEnabled(true);
        // Enabling also empties the field, so no old credentials remain in the form after logout.
        usernameEt.getText().clear();
        usernameEt.setEnabled(true);
    }

    @Override
    public void enablePasswordField() {
        passwordLayout.setEnabled(true);
        passwordEt.getText().clear();
        passwordEt.setEnabled(true);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        // Preconditions.checkNotNull throws a NullPointerException for a null presenter instead of
        // storing it.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showInternetConnectionDialog() {
        if (isUiReady()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setCancelable(false)
                            .setMessage(R.string.connection_problem)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                // The button has no action of its own; pressing it just closes the
                                // dialog.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                }
            });
        }
    }

    @Override
    public void showLoginSuccess(final boolean userLogin) {
        if (isUiReady()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setCancelable(false)
                            .setMessage(R.string.login_success)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The screen is left only when the user confirms, and the
                                    // login flag from the presenter goes back to the caller as the
                                    // result.
                                    goToHome(userLogin);
                                }
                            }).create().show();
                }
            });
        }
    }

    @Override
    public void showNewLoginSuccess(final boolean userLogin) {
        if (isUiReady()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown instead of the plain success dialog when the presenter reset the
                    // sensor timestamps, so the records message is the body and the success text
                    // becomes the title.
                    new AlertDialog.Builder(getContext(), R.style.Dialog)
                            .setCancelable(false)
                            .setMessage(R.string.redownload_records_message)
                            .setTitle(R.string.login_success)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    goToHome(userLogin);
                                }
                            }).create().show();
                }
            });
        }
    }

    @Override
    public void hideLoginProgress() {
        loginProgress.setVisibility(View.GONE);
    }

    @Override
    public void showLoginProgress() {
        loginProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableLoginButton() {
        loginTv.setEnabled(false);
    }

    @Override
    public void enableLoginButton() {
        loginTv.setEnabled(true);
    }


    @Override
    public void goToHome(boolean isUserLoggedIn) {
        // The starting screen receives RESULT_OK with the login flag stored under
        // LoginActivity.IS_USER_LOGGED_IN once the activity finishes.
        Intent result = new Intent();
        result.putExtra(LoginActivity.IS_USER_LOGGED_IN, isUserLoggedIn);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void showEmptyInputWarningDialog() {
        // Posted to the main thread; it needs an attached activity, since getActivity is used
        // directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getContext(), R.style.Dialog)
                        .setCancelable(false)
                        .setMessage(R.string.empty_input_warning)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create().show();
            }
        });
    }
}
