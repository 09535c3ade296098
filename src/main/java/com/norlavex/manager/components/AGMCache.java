/*
 * String keys for the native key/value cache written through AGMNativeHelper.setNativeCache;
 * AGMBase.loadPropData stores "true" or "false" under LOG. The keys fall into three groups: the
 * log switch, readings such as application memory, battery and network state, and device facts
 * such as serial, CPU, memory totals, locale, root status and versions. Each constant is the
 * literal key text stored in the cache, so changing a value changes the key that gets written.
 */
package com.norlavex.manager.components;

public class AGMCache {

    ////sign for log open
    public static final String LOG = "log";


    public static final String APPLICATION_USE_MEMORY = "applicationUseMemory";

    public static final String BATTERY_STATE = "batteryState";

    public static final String NET_STATE = "netState";




    /////plantform message
    public static final String SERIAL ="serial";

    public static final String UID = "uid";

    public static final String MAC_ADDRESS = "macAddress";

    public static final String PLATFORM = "platform";

    public static final String PLATFORM_DEVICE = "platformDevice";

    public static final String PLATFORM_TOTAL_MEMORY = "platformTotalMemory";

    public static final String PLATFORM_AVAILABLE_MEMORY = "platformAvailableMemory";

    public static final String PLATFORM_CPU = "platformCPU";

    public static final String PLATFORM_CORE_NUM = "platformCoreNum";

    public static final String PLATFORM_CPU_MAX_FREQ = "platformCPUMaxFreq";

    public static final String PLATFORM_GPU_MAX_FREQ = "platformGPUMaxFreq";

    public static final String PLATFORM_IS_EMULATOR = "platformIsEmulator";

    public static final String PLATFORM_LOCALE = "platformLocale";

    public static final String EGLS_APP_ID = "eglsAppId";

    public static final String PLATFORM_VERSION = "platformVersion";

    public static final String SDK_VERISON = "sdkVersion";

    public static final String WIFI = "wifi";

//  得到当前的是默认的语言
    public static final String DEFAULT_LANGUAGE_INDEX = "defaultLanguageIndex";


    public static final String PALTFORM_IS_ROOT = "platformIsRoot";

    /**
     * 上下虚拟按钮栏的高度
     */
    public static final String PLATFORM_VIRTUAL_BAR_SIZE = "platformVirtualBarSize";

    public static final String PATH ="path";
}
