/*
 * Serialises a value with a Gson TypeAdapter into a UTF-8 JSON request body labelled
 * application/json.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * Gson 请求Body构建器
 */
public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public final String TAG = JsonRequestBodyConverter.class.getSimpleName();
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // Gson writes characters, and the OutputStreamWriter encodes them as UTF-8 into the Okio
        // buffer.
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter flushes the writer's pending characters into the buffer; reading
        // the buffer before this could miss data.
        jsonWriter.close();
        // readByteString drains the buffer into an immutable byte string that backs the body.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
