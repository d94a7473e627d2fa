/*
 * On click, hides the login screen's warning layout and shows its main container again, taking the
 * user from the warning panel back to the form.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.Login;

public final class LoginPanelSwitchListener implements View.OnClickListener {
    public final Login login;
    public LoginPanelSwitchListener(Login login) {
        this.login = login;
    }
    @Override
    public final void onClick(View view) {
        this.login.warningLayout.setVisibility(View.GONE);
        this.login.mainContainer.setVisibility(View.VISIBLE);
    }
}
