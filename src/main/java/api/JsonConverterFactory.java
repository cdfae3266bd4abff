/*
 * Lets Retrofit return a response body as an org.json JSONObject; for any other type it returns
 * null, so later factories handle it.
 */
package api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** Reads response bodies declared as {@link JSONObject}. */
final class JsonConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            return null;
        }
        // Reads the whole body as a string and closes it in every case. Text that isn't a JSON
        // object becomes an IOException, which Retrofit passes to the call's failure callback.
        return (Converter<ResponseBody, JSONObject>) body -> {
            try {
                return new JSONObject(body.string());
            } catch (JSONException e) {
                throw new IOException("not a JSON object", e);
            } finally {
                body.close();
            }
        };
    }
}
