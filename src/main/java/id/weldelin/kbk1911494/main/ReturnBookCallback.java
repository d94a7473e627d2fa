/*
 * Receives the server's reply to a book-return report from Main and leaves both success and error
 * replies unhandled.
 */
package id.weldelin.kbk1911494.main;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

public final class ReturnBookCallback implements AppStorageHelper.ResponseListener {
    @Override
    public final void onSuccess(JSONObject response) {
    }

    @Override
    public final void onError(JSONObject response) {

    }
}
