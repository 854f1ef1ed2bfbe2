/*
 * Bridges Gson and the renderer's JsonValue by going through JSON text. Reading turns the Gson
 * element into an object string and parses it with JsonValue.parse. Writing renders the JsonValue
 * to a string and reparses it with Gson's JsonParser.
 */
package cn.galvivo.modules.short_film.adapter

import cn.galvivo.renderer.library.json.JsonValue

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * @Description: JsonValue的Gson解析适配器
 */
class JsonValueAdapter : JsonSerializer<JsonValue>, JsonDeserializer<JsonValue> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): JsonValue {
        // getAsJsonObject throws for arrays or primitives, so only object-shaped input reaches
        // JsonValue.parse.
        var jsonValue : JsonValue = JsonValue.parse(json?.getAsJsonObject().toString())
        return jsonValue
    }

    override fun serialize(src: JsonValue?, typeOfT: Type?, context: JsonSerializationContext?): JsonElement? {
        val jsonString = JsonValue.toJsonString(src)
        val parser = JsonParser()
        val el: JsonElement = parser.parse(jsonString)
        // If the reparsed element is not an object, for example an array, asJsonObject throws and
        // the result becomes an empty object rather than an error.
        val jsonObject: JsonObject = try {
            el.asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
        return jsonObject
    }
}
