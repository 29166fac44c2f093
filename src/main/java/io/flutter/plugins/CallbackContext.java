/*
 * Carries one Dart call's id and method name and replies to that call once the chosen plugin is
 * done: callback(JSONObject) serializes the object and delegates to callback(String), which hands
 * the text to the channel's Result.
 */
package io.flutter.plugins;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

/**
 * dart端一次调用的响应函数：callbackId 标识这次调用，method 是被调用的方法名；
 * 结果以JSON字符串经 MethodChannel 的 Result 回给 dart 端。
 */
public class CallbackContext {

    private final String callbackId;
    private final String method;
    private final MethodChannel.Result result;
    /** 处理这次调用的插件类，由 PluginManager.exec 设置 */
    private Class<?> cls;

    public CallbackContext(String callbackId, String method, MethodChannel.Result result) {
        this.callbackId = callbackId;
        this.method = method;
        this.result = result;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getMethod() {
        return method;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }

    /**
     * 返回结果给dart端
     */
    public void callback(JSONObject jsonObject) {
        callback(jsonObject.toString());
    }

    /**
     * 返回结果给dart端，jsonString 是JSON字符串
     */
    public void callback(String jsonString) {
        // This is the only reply path here, and Flutter expects each Result to be answered at most
        // once, so a plugin should call back once per context.
        result.success(jsonString);
    }

    @Override
    public String toString() {
        // With cls unset, the class part is left out, giving for example CallbackContext(openURL,
        // cb-openURL).
        return "CallbackContext(" + (cls == null ? "" : cls.getSimpleName() + ".") + method + ", " + callbackId + ")";
    }
}
