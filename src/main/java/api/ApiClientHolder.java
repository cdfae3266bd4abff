/*
 * Builds and caches a Retrofit instance for the server URL in AppContext and rebuilds it when that
 * URL changes. Calls made through it report their results on the main thread. Every service shares
 * one OkHttpClient; responses declared as JSONObject go through JsonConverterFactory and the rest
 * through Gson.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;


import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit clients of the app's server; the base URL follows the server setting. */
public final class ApiClientHolder {

    /** Which of the server's APIs a request goes to. */
    public enum SourceType {
        OldAPI_Normal
    }

    /**
     * Posts Retrofit callbacks to the main looper, so the ApiCallback methods run on the UI
     * thread.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static Retrofit retrofit;
    /** The one HTTP client of the app's API calls. */
    public static final okhttp3.OkHttpClient CLIENT = new okhttp3.OkHttpClient();

    private ApiClientHolder() {
    }

    private static synchronized Retrofit retrofit() {
        String baseUrl = AppContext.getServerUrl();
        // Retrofit rejects a base URL whose path lacks a trailing slash, and the cached instance's
        // URL is compared in this slashed form.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // A changed server setting swaps in a new instance, but services created earlier keep the
        // old base URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // The JSON factory is added before Gson so that it is asked first about JSONObject
            // types, since the Gson factory accepts any type.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(new JsonConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** The HTTP client of the given API's calls. */
    public static okhttp3.OkHttpClient getOkHttpClient(SourceType type) {
        return CLIENT;
    }

    public static <T> T getService(Class<T> service) {
        return retrofit().create(service);
    }

    /** Sends the call; the callback hears on the main thread. */
    public static <T> void request(Call<T> call, final ApiCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A success status with a null body still counts as a failure and is reported as
                // "HTTP" plus the code, for example "HTTP 204". onFinish follows either outcome.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure("HTTP " + response.code());
                }
                callback.onFinish();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(String.valueOf(t.getMessage()));
                callback.onFinish();
            }
        });
    }
}
