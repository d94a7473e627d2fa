/*
 * Click handler that opens the About activity, building its Intent from the owning
 * ProfileFragment's context and starting it through the fragment itself.
 */
package app.books;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.About;

public final class AboutClickListener implements View.OnClickListener {
    public final ProfileFragment owner;

    public AboutClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(owner.context, About.class);
        owner.startActivity(it);
    }
}
