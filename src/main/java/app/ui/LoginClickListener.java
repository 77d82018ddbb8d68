/*
 * Click handler that creates a new login button on the fragment's context and triggers its click
 * in code, running its login handling without the button being shown.
 */
package app.ui;

import android.view.View;

import com.facebook.login.widget.LoginButton;

/** Clicking the Login button. */
public final class LoginClickListener implements View.OnClickListener {

    public final TaggedPlacesFragment fragment;

    @Override
    public final void onClick(View v) {
        new LoginButton(fragment.getContext()).performClick();
    }

    public LoginClickListener(TaggedPlacesFragment fragment) {
        this.fragment = fragment;
    }
}
