package cn.galvivo.service.socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builds the socket's text frames in the shape MessageHandler reads from the server: {"id":...,
 * "type": "request"|"response", "body": {"action":..., "data": {...}}}.
 */
public class MessageBuilder {

    /** A request with a new id; data may be null (then the body has no "data"). */
    public static String buildRequest(String action, JSONObject data) {
        JSONObject message = new JSONObject();
        try {
            JSONObject body = new JSONObject();
            body.put("action", action);
            if (data != null) {
                body.put("data", data);
            }
            message.put("id", UUID.randomUUID().toString());
            message.put("type", "request");
            message.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    /** The acknowledgement of the server's request with this id. */
    public static String buildResponse(String msgId) {
        JSONObject message = new JSONObject();
        try {
            message.put("id", msgId);
            message.put("type", "response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message.toString();
    }
}
