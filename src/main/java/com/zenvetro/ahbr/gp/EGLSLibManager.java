/*
 * Builds the native-message handler that MainActivity passes to AGMHelper. Each call returns a
 * fresh AGMNativeHandler subclass whose handleMessage runs the base handling first and then
 * switches on the command id.
 */
package com.zenvetro.ahbr.gp;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMNativeHandler;

/**
 * SDK库管理
 */
public class EGLSLibManager {

    /** 额外数据 */
    public static final int MESSAGE_EXTRA = 1100;

    /** AGMNativeHandler */
    public static AGMNativeHandler getAGMNativeHandler() {
        return new AGMNativeHandler() {
            @Override
            public void handleMessage(AGMCommander.AGMCommand msg) {
                super.handleMessage(msg);
                // Both branches, MESSAGE_EXTRA and default, do nothing, so the result matches the
                // base handler alone.
                switch (msg.getCommandId()) {
                    //TODO 游戏客户端自定义协议...

                    case MESSAGE_EXTRA:
                        break;

                    default:
                        break;
                }
            }
        };
    }

}
