/*
 * Sends ad outcome reports and fetches the app's configuration over HTTP through OkHttpUtil.
 * reportFail and the three reportSuccess overloads each fill a new map with per-event fields and
 * pass it to report. report adds device and app fields and posts the map with a Callback, so the
 * outcome arrives later and callers get nothing back. getInitData appends an appStr to base_url,
 * issues a GET, and parses the body with Gson into BaseResponse<DataBean> for ResultCallback.
 * report reads appStr and appName from the DataBean held by DataUtils, so that bean must be in
 * place before any report is sent.
 */
package com.zenriria.network;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwad.sdk.api.KsAdSDK;
import com.zenriria.DataUtils;
import com.zenriria.network.bean.BaseResponse;
import com.zenriria.network.bean.DataBean;
import com.zenriria.utils.AdCodeFormatUtil;
import com.zenriria.utils.AdUtils;
import com.zenriria.utils.RandomCodeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetWork {

    /**
     * Static so the static report path can use it; base_url below is an instance field, so
     * getInitData needs a NetWork object.
     */
    private static String report_url = "https://api.service.example/api/callback/save";

    private String base_url = "https://api.service.example/api/getCache/listAdvert?appStr=";

    /**
     * Writes the shared fields into the caller's map in place, after the caller's own keys, so a
     * same-named key set earlier is overwritten. "system" is always "2" and "sdkPackage" always
     * "1" on every report.
     */
    private static void report(Map<String, String> params) {
        params.put("phoneSerial", KsAdSDK.getDid());
        params.put("system", "2");
        params.put("systemVer", Build.VERSION.RELEASE);
        params.put("phoneModel", AdUtils.getDeviceModel());
        // Both values are read through DataUtils.getInstance().getDataBean(), so this line throws
        // if no bean has been stored yet, and nothing is posted.
        params.put("appStr", DataUtils.getInstance().getDataBean().getAppStr());
        params.put("appName", DataUtils.getInstance().getDataBean().getAppName());
        params.put("sdkPackage", "1");
        params.put("sdkVer", AdUtils.getVersion());
        // doPost receives a Callback instead of returning a result, so report returns before the
        // request finishes.
        OkHttpUtil.getInstance().doPost(report_url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String message = "onFailure: Key: " + entry.getKey() + ", Value: " + entry.getValue();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status reads the body; any other status is passed over silently.
                if (response.isSuccessful()) {
                    String message = "onResponse: " + response.body().string();
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * handleRes "2" marks a failure, where every reportSuccess overload sends "1"; failCode and
     * message are sent only on this path. Ints go out as decimal strings, e.g. failCode 40 becomes
     * "40".
     */
    public static void reportFail(int adType, int comportment, String footnote, String sign,
                                  String source, String advertStr, int failCode, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("handleRes", "2");
        map.put("sign", sign);
        map.put("adType", String.valueOf(adType));
        map.put("comportment", String.valueOf(comportment));
        map.put("failCode", String.valueOf(failCode));
        map.put("message", message);
        map.put("footnote", footnote);
        map.put("source", source);
        map.put("advertStr", advertStr);
        report(map);
    }

    /**
     * adCode is added only when first > 0; a first of 0 or below leaves the key out entirely
     * rather than sending an empty value.
     */
    public static void reportSuccess(int adType, int comportment, String footnote, String sign,
                                     String source, String advertStr, int first) {
        Map<String, String> map = new HashMap<>();
        map.put("handleRes", "1");
        map.put("sign", sign);
        map.put("adType", String.valueOf(adType));
        map.put("comportment", String.valueOf(comportment));
        map.put("footnote", footnote);
        map.put("source", source);
        map.put("advertStr", advertStr);
        if (first > 0) {
            map.put("adCode", AdCodeFormatUtil.formatCharToString(first));
        }
        report(map);
    }

    /**
     * When first > 0, adCode joins three hyphen-separated parts: formatCharToString(first),
     * formatCharToString(second) and six characters from RandomCodeUtil.randomAscii. Because of
     * the random tail, two calls with the same numbers send different codes. second is only read
     * when first > 0.
     */
    public static void reportSuccess(int adType, int comportment, String footnote, String sign, String source,
                                     String advertStr, int first, int second) {
        Map map = new HashMap<>();
        map.put("handleRes", "1");
        map.put("sign", sign);
        map.put("adType", String.valueOf(adType));
        map.put("comportment", String.valueOf(comportment));
        map.put("footnote", footnote);
        map.put("source", source);
        map.put("advertStr", advertStr);
        if (first > 0) {
            map.put("adCode", AdCodeFormatUtil.formatCharToString(first)
                    + "-" + AdCodeFormatUtil.formatCharToString(second) + "-" + RandomCodeUtil.randomAscii(6));
        }
        report(map);
    }

    /**
     * Success report that never carries an adCode, for callers that have no first value.
     */
    public static void reportSuccess(int adType, int comportment, String footnote, String sign,
                                     String source, String advertStr) {
        Map<String, String> map = new HashMap<>();
        map.put("handleRes", "1");
        map.put("sign", sign);
        map.put("adType", String.valueOf(adType));
        map.put("comportment", String.valueOf(comportment));
        map.put("footnote", footnote);
        map.put("source", source);
        map.put("advertStr", advertStr);
        report(map);
    }

    /**
     * appStr is appended to base_url as given, with nothing added between them. A transport error
     * calls callback.onFailed; only a 2xx response reaches onData.
     */
    public void getInitData(String appStr, ResultCallback callback) {
        String url = base_url + appStr;
        OkHttpUtil.getInstance().doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    String message = "onResponse: " + result;
                    BaseResponse<DataBean> dataBean = new Gson()
                            .fromJson(result, new TypeToken<BaseResponse<DataBean>>() {
                            }.getType());
                    // Only the data part of the parsed envelope reaches the caller.
                    callback.onData(dataBean.getData());
                } else {
                    response.close();
                    callback.onFailed();
                }
            }
        });

    }

}
