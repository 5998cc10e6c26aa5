/*
 * Connects LoginFragment's annotated fields to the views of its inflated layout. The constructor
 * looks up each view by id in the given root and assigns it, cast to the field's type, straight
 * into the fragment's package-visible fields. unbind later sets the same ten fields back to null
 * and drops the fragment reference.
 */
package com.dortario.airqualityapp.generalhome.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class LoginFragment_ViewBinding implements Unbinder {

	private LoginFragment target;

	public LoginFragment_ViewBinding(LoginFragment target, View source) {
		this.target = target;

		// Each lookup is required: ButterKnife uses the quoted field description in the error it
		// raises when the id is absent or the view has another type.
		target.usernameLayout = Utils.findRequiredViewAsType(source, R.id.username_relative_layout, "field 'usernameLayout'", RelativeLayout.class);
		target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_relative_layout, "field 'passwordLayout'", RelativeLayout.class);
		target.cloudStorageMessage = Utils.findRequiredViewAsType(source, R.id.cloud_storage_message, "field 'cloudStorageMessage'", androidx.appcompat.widget.AppCompatTextView.class);
		target.forgot_username = Utils.findRequiredViewAsType(source, R.id.forgot_username, "field 'forgot_username'", androidx.appcompat.widget.AppCompatTextView.class);
		target.forgot_password = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'forgot_password'", androidx.appcompat.widget.AppCompatTextView.class);
		target.signUpMessage = Utils.findRequiredViewAsType(source, R.id.sign_up_message, "field 'signUpMessage'", androidx.appcompat.widget.AppCompatTextView.class);
		target.usernameEt = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEt'", EditText.class);
		target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEt'", EditText.class);
		target.loginTv = Utils.findRequiredViewAsType(source, R.id.login_text_view, "field 'loginTv'", androidx.appcompat.widget.AppCompatTextView.class);
		target.loginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'loginProgress'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		LoginFragment target = this.target;
		// The target is cleared before the fields, so a second unbind finds null and throws
		// instead of clearing twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.usernameLayout = null;
		target.passwordLayout = null;
		target.cloudStorageMessage = null;
		target.forgot_username = null;
		target.forgot_password = null;
		target.signUpMessage = null;
		target.usernameEt = null;
		target.passwordEt = null;
		target.loginTv = null;
		target.loginProgress = null;
	}
}
