/*
 * Click handler that finishes the TransactionDetail screen, closing it whichever view was clicked.
 */
package app.callbacks;

import android.view.View;

import id.weldelin.kbk1911494.main.TransactionDetail;

public final class TransactionDetailCloseListener implements View.OnClickListener {
	public final TransactionDetail detail;

	public TransactionDetailCloseListener(TransactionDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onClick(View view) {
		this.detail.finish();
	}
}
