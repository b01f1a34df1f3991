package be.rennetra.combowarehouse.utilities;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Base Retrofit callback. onFailure only logs the failure and does not send the call again: the
 * callers call super.onFailure and then report the failure themselves.
 */
public abstract class CallbackWithRetry<T> implements Callback<T> {
    private static final String TAG = CallbackWithRetry.class.getSimpleName();

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "Request failed", t);
    }
}
