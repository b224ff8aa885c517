package com.galvenex.xyzw.network.responseModel;

/**
 * 天气接口返回: code "00000000" means success, data carries the result.
 */
public class WeatherResult<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WeatherResult{code='" + code + "', msg='" + msg + "', data=" + data + '}';
    }
}
