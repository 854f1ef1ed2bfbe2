/*
 * Retrofit converter factory that sends request bodies through JsonRequestBodyConverter, using a
 * Gson adapter for the declared type. Response bodies go through ResponseBodyConverter, which
 * receives the type, the Gson instance and the method annotations. One shared Gson instance serves
 * both directions.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import json.JsonUtil;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson转换器
 */
public class GsonConverterFactory extends Converter.Factory {

    public Gson gson;

    public GsonConverterFactory(Gson gson) {
        // Fails fast, so converters never hold a null Gson.
        if (gson == null)
            throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static GsonConverterFactory createDefault() {
        return new GsonConverterFactory(JsonUtil.getGson());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up for the parameter's full generic type each time a converter is
        // created.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        return new ResponseBodyConverter<>(type, gson, annotations);
    }
}
