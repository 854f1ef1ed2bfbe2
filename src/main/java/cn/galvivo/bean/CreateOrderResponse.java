package cn.galvivo.bean;

import org.json.JSONObject;

/**
 * The server's answer to a new payment order (ServerHandler.createOrder): the order data the
 * payment SDK is started with.
 */
public class CreateOrderResponse implements java.io.Serializable {

    private String data;

    public void parse(JSONObject json) {
        data = json == null ? null : json.toString();
    }

    @Override
    public String toString() {
        return "CreateOrderResponse" + data;
    }
}
