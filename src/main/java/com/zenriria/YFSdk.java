/*
 * Starts up to five ad SDKs from settings fetched at runtime and reports one overall result to the
 * caller's InitCallback. initSdk stores the context, callback and config in static fields, wraps
 * the AdController's privacy answers into one controller per SDK, then asks NetWork for the init
 * data. When the data arrives, each init method whose source app id is non-empty starts its SDK,
 * all but initCsj on a new thread. Each SDK that starts, or for two of them each init call that
 * returns, posts one empty message to mHandler, and the handler reports success once the message
 * count equals the configured SDK number. Failures go straight to InitCallback.fail with a
 * per-platform code.
 */
package com.zenriria;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.SdkConfig;
import com.meishu.sdk.core.AdSdk;
import com.meishu.sdk.core.MSAdConfig;
import com.octopus.ad.Octopus;
import com.octopus.ad.OctopusAdSdkController;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.zenriria.network.NetWork;
import com.zenriria.network.ResultCallback;
import com.zenriria.network.bean.DataBean;
import com.zenriria.utils.AdUtils;

import java.util.List;

public class YFSdk {

    private static AdConfig adConfig;
    /**
     * Per-SDK privacy controllers built by setConfigs from the AdController; they stay unset when
     * no AdController is given, and the init methods pass them on as they are.
     */
    private static KsCustomController ksCustomController;
    private static TTCustomController ttController;
    private static OctopusAdSdkController octopusAdSdkController;
    private static MSAdConfig.CustomController msController;
    /**
     * Context and callback of the latest initSdk call, used later by the background init threads
     * and the SDK callbacks.
     */
    private static Context mContext;
    private static InitCallback initCallback;
    /**
     * Init data from the latest successful fetch; its real source holds one app id per platform
     * and the expected SDK count.
     */
    private static DataBean data;

    /**
     * Changed only on the handler's thread, by handleMessage and by the reset posted in onData, so
     * success messages from different init threads are counted one at a time.
     */
    static int successNum = 0;
    // Counts successful platform inits; reports success once all configured SDKs are up
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            successNum++;
            // Example: getSdkNum() is 3 and three SDKs start; the third message makes successNum
            // 3, so isInit is set and success() fires once, while a fourth message would give 4
            // and fire nothing.
            if (successNum == data.getRealSource().getSdkNum()) {
                AdUtils.setIsInit(true);
                initCallback.success();
            }
        }
    };

    /**
     * Does nothing without init data, so no callback fires in that case. Each init call only
     * starts work and checks its own app id; the order in which they finish doesn't matter,
     * because only the count is compared.
     */
    private static void initAds() {
        if (data != null) {
            initKs();
            initTx();
            initCsj();
            initZy();
            initMs();
        }
    }

    /**
     * Runs on the thread that delivered the init data, not a new thread; TTAdSdk.init must come
     * before start, and only the start callback decides between the success message and failure
     * code 1.
     */
    private static void initCsj() {
        if (!TextUtils.isEmpty(data.getRealSource().getSource2())) {
            String appID = data.getRealSource().getSource2();
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(appID)
                    .customController(ttController == null ? null : ttController)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .debug(false)
                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                    .supportMultiProcess(false) //是否支持多进程
                    .useMediation(true)
                    .build();
            TTAdSdk.init(mContext, config);
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void fail(int code, String msg) {
                    initCallback.fail(1, msg);
                }
            });
        }
    }

    /**
     * Builds and starts KsAdSDK on a new thread; the init callback set in the config sends the
     * success message or reports code 3.
     */
    private static void initKs() {
        if (!TextUtils.isEmpty(data.getRealSource().getSource3())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = data.getRealSource().getSource3();
                    SdkConfig config = new SdkConfig.Builder()
                            .appId(appId)
                            .nightThemeStyleAssetsFileName("ks_adsdk_night_styles.xml")
                            .showNotification(true)
                            .debug(false)
                            .customController(ksCustomController)
                            .setInitCallback(new KsInitCallback() {
                                @Override
                                public void onSuccess() {
                                    mHandler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    initCallback.fail(3, msg);
                                }
                            })
                            .build();
                    KsAdSDK.init(mContext, config);
                    KsAdSDK.start();
                }
            }).start();
        }
    }

    /**
     * Sends the success message as soon as AdSdk.init returns on its worker thread, since no start
     * callback is used here.
     */
    private static void initMs() {
        if (!TextUtils.isEmpty(data.getRealSource().getSource9())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = data.getRealSource().getSource9();
                    MSAdConfig msAdConfig = new MSAdConfig.Builder()
                            .appId(appId)
                            .customController(msController == null ? null : msController)
                            .enableDebug(true)
                            .downloadConfirm(1)
                            .build();
                    AdSdk.init(mContext, msAdConfig);

                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Entry point. setConfigs runs before the fetch because every init method reads the
     * controllers it builds. A null config throws inside setConfigs and is caught, which clears
     * adConfig and reports code 5; a failed fetch reports code 4.
     */
    public static void initSdk(Context context, AdConfig config, InitCallback initCallback) {
        try {
            YFSdk.mContext = context;
            YFSdk.initCallback = initCallback;
            adConfig = config;
            setConfigs();
            new NetWork().getInitData(config.appId(), new ResultCallback() {
                @Override
                public void onData(DataBean dataBean) {
                    data = dataBean;
                    // Also shared through DataUtils, where ad loaders such as TXRewardAd read the
                    // platform app ids.
                    DataUtils.getInstance().setDataBean(dataBean);
                    // The reset is queued on mHandler before initAds starts any SDK, so it runs
                    // ahead of every success message of this round and a count left from an
                    // earlier call can't reach getSdkNum early.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            successNum = 0;
                        }
                    });
                    YFSdk.initAds();
                }

                @Override
                public void onFailed() {
                    YFSdk.initCallback.fail(4, "获取数据失败");
                }
            });
        } catch (Exception e) {
            adConfig = null;
            initCallback.fail(5, e.toString());
        }
    }

    /**
     * Uses initWithoutStart and then start so the result comes through the listener: success sends
     * the message, and failure reports code 2 with the exception text.
     */
    private static void initTx() {
        if (!TextUtils.isEmpty(data.getRealSource().getSource1())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = data.getRealSource().getSource1();
                    GDTAdSdk.initWithoutStart(mContext, appId);
                    GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                        public void onStartSuccess() {
                            mHandler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onStartFailed(Exception e) {
                            initCallback.fail(2, e.toString());
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Octopus.init gets the controller, which is null when no AdController was given; the message
     * is sent as soon as init returns.
     */
    private static void initZy() {
        if (!TextUtils.isEmpty(data.getRealSource().getSource6())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String appId = data.getRealSource().getSource6();
                    Octopus.init(mContext, appId, octopusAdSdkController);
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Without an AdController nothing is built, so the SDKs receive null controllers and
     * GlobalSetting is left untouched. Each anonymous controller answers its SDK's permission and
     * device-id queries by delegating to the same AdController, captured as a final local.
     */
    private static void setConfigs() {
        if (adConfig.adController() == null)
            return;
        final AdController controller = adConfig.adController();
        // Network state and MAC address both follow isCanUseWifiState, and OAID permission follows
        // isCanUseAndroidId; the getters that call super (Android id, IMEI, installed packages)
        // keep the SDK's default answers.
        ksCustomController = new KsCustomController() {
            @Override
            public boolean canReadInstalledPackages() {
                return controller.alist();
            }

            @Override
            public boolean canReadLocation() {
                return controller.isCanUseLocation();
            }

            @Override
            public boolean canUseMacAddress() {
                return controller.isCanUseWifiState();
            }

            @Override
            public boolean canUseNetworkState() {
                return controller.isCanUseWifiState();
            }

            @Override
            public boolean canUseOaid() {
                return controller.isCanUseAndroidId();
            }

            @Override
            public boolean canUsePhoneState() {
                return controller.isCanUsePhoneState();
            }

            @Override
            public boolean canUseStoragePermission() {
                return controller.isCanUseWriteExternal();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public String getImei() {
                return super.getImei();
            }

            @Override
            public String[] getImeis() {
                return super.getImeis();
            }

            @Override
            public List<String> getInstalledPackages() {
                return super.getInstalledPackages();
            }

            @Override
            public Location getLocation() {
                return controller.getLocation();
            }

            @Override
            public String getMacAddress() {
                return controller.getMacAddress();
            }

            @Override
            public String getOaid() {
                return controller.getDevOaid();
            }

        };


        // Answers for TTAdSdk; the mediation privacy config and the audio recording permission are
        // not mapped to the AdController and fall back to the superclass.
        ttController = new TTCustomController() {

            @Override
            public boolean alist() {
                return controller.alist();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return controller.isCanUsePhoneState();
            }

            @Override
            public String getDevImei() {
                return controller.getDevImei();
            }

            @Override
            public boolean isCanUseLocation() {
                return controller.isCanUseLocation();
            }

            // Reads the location up to three times; when it is non-null, latitude and longitude go
            // into a TTLocation, otherwise the superclass default is returned.
            @Override
            public LocationProvider getTTLocation() {
                if (controller.getLocation() != null) {
                    return new TTLocation(controller.getLocation().getLatitude(), controller.getLocation().getLongitude());
                }
                return super.getTTLocation();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return controller.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return controller.getDevOaid();
            }

            @Override
            public String getAndroidId() {
                return controller.getAndroidId();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return controller.isCanUseAndroidId();
            }

            @Override
            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                return super.getMediationPrivacyConfig();
            }

            @Override
            public boolean isCanUseWifiState() {

                return controller.isCanUseWifiState();
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            @Override
            public String getMacAddress() {

                return controller.getMacAddress();
            }


        };


        // Octopus is asked only about phone state, IMEI and OAID, all taken from the AdController.
        octopusAdSdkController = new OctopusAdSdkController() {
            @Override
            public boolean isCanUsePhoneState() {

                return controller.isCanUsePhoneState();
            }

            @Override
            public String getImei() {
                return controller.getDevImei();
            }

            @Override
            public String getOaid() {
                return controller.getDevOaid();
            }


        };
        //聚合sdk内部获取应用列表的配置：
        GlobalSetting.setEnableCollectAppInstallStatus(controller.alist());

        // Controller for AdSdk; isCsjUsePhoneState reuses the phone-state flag, and isCanUseImsi
        // keeps the superclass default.
        msController = new MSAdConfig.CustomController() {
            public String getDevImei() {
                return controller.getDevImei();
            }

            @Override
            public String getAndroidId() {
                return controller.getAndroidId();
            }

            @Override
            public String getOaid() {
                return controller.getDevOaid();
            }

            public Location getLocation() {
                return controller.getLocation();
            }

            public boolean canReadInstalledPackages() {
                return controller.alist();
            }

            public boolean isCanUsePhoneState() {
                return controller.isCanUsePhoneState();
            }

            public boolean isCanUseWifiState() {
                return controller.isCanUseWifiState();
            }

            public boolean isCanUseAndroidId() {
                return controller.isCanUseAndroidId();
            }

            public boolean isCanUseLocation() {
                return controller.isCanUseLocation();
            }

            public String getMacAddress() {
                return controller.getMacAddress();
            }

            @Override
            public boolean isCanUseImsi() {
                return super.isCanUseImsi();
            }

            @Override
            public boolean isCsjUsePhoneState() {
                return controller.isCanUsePhoneState();
            }
        };


    }

    /**
     * Codes passed to fail: 1 for TTAdSdk start, 2 for GDTAdSdk start, 3 for KsAdSDK init, 4 for
     * the init data fetch, 5 for an exception in initSdk.
     */
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

}
