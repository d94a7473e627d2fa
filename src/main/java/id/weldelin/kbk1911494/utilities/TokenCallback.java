/*
 * Response listener whose success and error handlers both do nothing, so any response it receives
 * is dropped.
 */
package id.weldelin.kbk1911494.utilities;

import org.json.JSONObject;

public final class TokenCallback implements AppStorageHelper.ResponseListener
{
    @Override
    public final void onSuccess(JSONObject result) {

    }

    @Override
    public final void onError(JSONObject error) {

    }
}
