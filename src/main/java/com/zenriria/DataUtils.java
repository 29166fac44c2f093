package com.zenriria;

import com.zenriria.network.bean.DataBean;

/**
 * Holds the init data that YFSdk fetched, for the reports and the reward ads read later.
 */
public class DataUtils {

    private static final DataUtils INSTANCE = new DataUtils();

    /**
     * Written on the network thread, read on the main thread.
     */
    private volatile DataBean dataBean;

    private DataUtils() {
    }

    public static DataUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the init data has arrived.
     */
    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }
}
