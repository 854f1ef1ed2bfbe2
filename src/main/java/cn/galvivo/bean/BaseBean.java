package cn.galvivo.bean;

/** What the app's beans and bus events are (the beans implement it; it asks for nothing). */
public interface BaseBean {
}
