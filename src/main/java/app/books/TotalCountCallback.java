/*
 * Response callback that puts the total field of a code-200 reply into the profile's booksReadText
 * view.
 */
package app.books;

import id.weldelin.kbk1911494.utilities.AppStorageHelper;

import org.json.JSONObject;

// Callback for fetching total count
public final class TotalCountCallback implements AppStorageHelper.ResponseListener {
    public final ProfileFragment owner;

    public TotalCountCallback(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            int code = response.getInt("code");
            // Other codes leave the text as it is; a missing key throws and only prints a stack
            // trace.
            if (code == 200) {
                String total = response.getString("total");
                owner.booksReadText.setText(total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error callbacks are ignored, so the text keeps its previous value.
     */
    @Override
    public void onError(JSONObject errorData) {
    }
}
