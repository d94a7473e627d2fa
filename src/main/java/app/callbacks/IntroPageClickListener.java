/*
 * Click handler on the intro page that opens Main and finishes IntroPage, so Back from Main does
 * not return to the intro.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import id.weldelin.kbk1911494.main.IntroPage;
import id.weldelin.kbk1911494.main.Main;

public final class IntroPageClickListener implements View.OnClickListener {

  public final IntroPage page;

  @Override
  public void onClick(View v) {

    Intent main = new Intent(page.context, Main.class);
    page.startActivity(main);
    page.finish();

  }

  public IntroPageClickListener(IntroPage introPage) {
    this.page = introPage;
  }
}
