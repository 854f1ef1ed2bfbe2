package cn.galvivo.bean;

import org.json.JSONObject;

/**
 * The server's answer about a payment order (ServerHandler.createOrder): the order data, with
 * pay_status 1 once the order is paid.
 */
public class CreateOrderResponse implements java.io.Serializable {

    public int pay_status;
    private String data;

    public void parse(JSONObject json) {
        data = json == null ? null : json.toString();
        pay_status = json == null ? 0 : json.optInt("pay_status");
    }

    @Override
    public String toString() {
        return "CreateOrderResponse" + data;
    }
}
