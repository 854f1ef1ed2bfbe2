/*
 * Turns a Retrofit response body into the declared return type. convert reads the text and lets
 * the configured ApiConfig see the parsed object. BaseResponse types then go whole to JsonUtil;
 * otherwise, when state is 200, the data field is mapped, an object to the target class and an
 * array to a List of the element class. A class that implements an interface whose simple name
 * matches ParseInterface is built through parse(JSONObject) on a fresh no-argument instance, and
 * other classes go to JsonUtil.parseObject. Reflection and JSON failures are logged and rethrown
 * as IOException.
 */
package app.network;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.exception.ParseException;
import cn.galvivo.network.interfaces.ParseInterface;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.util2.LogUtils2;

import config.ApiConfig;

import json.JsonUtil;

import network.RetrofitProvider;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 自定义响应Body转换器
 */

public final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final String tag = ResponseBodyConverter.class.getSimpleName();
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The declared return type of the Retrofit call; its shape chooses the branch taken in
     * convert.
     */
    public final Type type;
    public final Gson gson;
    public final Annotation[] annotations;

    public ResponseBodyConverter(Type type, Gson gson, Annotation[] annotations) {
        this.type = type;
        this.gson = gson;
        this.annotations = annotations;
    }

    /**
     * 将服务器返回的json信息转化为相应的Bean Data数据
     */
    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        try {
            // string() reads the whole body once, and the same text feeds both the JSONObject and
            // the BaseResponse parser.
            final String jsonText = responseBody.string();
            // Parsing happens before the type checks, so even a BaseResponse call fails with
            // IOException when the text is not a JSON object.
            JSONObject res = new JSONObject(jsonText);

            //预处理
            ApiConfig conf = RetrofitProvider.INSTANCE.getConfig();
            if (conf != null) {
                conf.handleResponse(res);
            }



            if (type instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) type;
                // BaseResponse types skip the state and data checks below and receive the whole
                // text.
                if (pType.getRawType().equals(BaseResponse.class)) {
                    return (T) JsonUtil.parseBaseResponse(jsonText, pType);
                }
            }

            // optInt gives 0 when state is missing or not numeric, which fails the 200 check; for
            // example {"state":500,"data":{}} leaves convert with null.
            int state = res.optInt("state");
            Object jsonData = res.opt("data");

            if (state == 200 && jsonData != null) {
                if (jsonData instanceof JSONObject) {
                    //Class<T> data
                    JSONObject jsonObject = (JSONObject) jsonData;
                    if (type instanceof Class) {
                        Class tClass = (Class) type;
                        Class[] interfaces = tClass.getInterfaces();
                        for (Class interfaceItem : interfaces) {
                            // The match is by simple name and only covers interfaces that the
                            // class declares itself, not those of its superclasses.
                            if (interfaceItem.getSimpleName().equals(ParseInterface.class.getSimpleName())) {
                                Method method = tClass.getMethod("parse", JSONObject.class);
                                // newInstance needs an accessible no-argument constructor; without
                                // one, the reflection error becomes an IOException.
                                return (T) method.invoke(tClass.newInstance(), jsonObject);
                            }
                        }
                        return (T) JsonUtil.parseObject(jsonObject, (Class) type);
                    } else {
                        // A JSON object data field with a parameterized type, such as List<Item>,
                        // ends up here.
                        throw new ParseException("Call<T> 里面传入的泛型不是Class!");
                    }
                } else if (jsonData instanceof JSONArray){
                    //判断是否是list
                    if (type instanceof ParameterizedType) {
                        JSONArray jsonArray = (JSONArray) jsonData;
                        ParameterizedType pType = (ParameterizedType) type;

                        Type[] typeParams = pType.getActualTypeArguments();
                        if (pType.getRawType().equals(List.class)) {
                            if(typeParams!= null){
                                // Only the first type argument is used, which for List is the
                                // element type.
                                Type realType = typeParams[0];
                                if (realType instanceof Class) {

                                    List dataList = new ArrayList();
                                    // getJSONObject throws JSONException when an element is not an
                                    // object, for example in [1,2], and that fails the whole list.
                                    for (int i=0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        boolean isParse=false;
                                        Class tClass = (Class) realType;
                                        Class[] interfaces = tClass.getInterfaces();
                                        if(interfaces!=null){
                                            for(Class interfaceItem : interfaces){
                                                if(interfaceItem.getSimpleName().equals(ParseInterface.class.getSimpleName())){
                                                    isParse = true;
                                                    Method m = tClass.getMethod("parse",JSONObject.class);
                                                    dataList.add(m.invoke(tClass.newInstance(),jsonObject));
                                                    break;
                                                }
                                            }
                                        }
                                        if(!isParse){
                                            dataList.add(JsonUtil.parseObject(jsonObject, tClass));
                                        }
                                    }
                                    return (T) dataList;
                                }else{
                                    throw new ParseException("List内部传入的泛型不是Class !");
                                }
                            }else{
                                throw new ParseException("List内部必须嵌套实体类 !");
                            }
                        } else {
                            throw new ParseException("Call<T> 里面传入的类型不是List!");
                        }
                    } else {
                        throw new ParseException("Call<T> 里面传入的类型不是List!");
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            LogUtils2.logException(e);
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            LogUtils2.logException(e);
            throw new IOException(e);
        } catch (JSONException e) {
            LogUtils2.logException(e);
            throw new IOException(e);
        } catch (InstantiationException e) {
            LogUtils2.logException(e);
            throw new IOException(e);
        } catch (InvocationTargetException e) {
            LogUtils2.logException(e);
            throw new IOException(e);
        }

        // Reached when state is not 200, when data is missing, or when data is neither an object
        // nor an array; the caller then gets null.
        return null;
    }
}
