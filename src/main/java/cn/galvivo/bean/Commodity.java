package cn.galvivo.bean;

/**
 * A VIP goods offer (data of the commodity request), parsed by ServerHandler.fetchCommodity.
 * Gson fills it from the server's JSON; its fields come in with the screens that read them.
 */
public class Commodity implements java.io.Serializable {
}
