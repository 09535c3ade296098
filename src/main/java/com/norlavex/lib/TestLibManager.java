/*
 * Supplies the AGMNativeHandler that TestActivity gives to AGMHelper; each call builds a new one
 * whose handleMessage runs the base handling first and then reads the command's id.
 */
package com.norlavex.lib;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMNativeHandler;

public class TestLibManager {

    public static final int MESSAGE_EXTRA = 1100;

    public static AGMNativeHandler getAGMNativeHandler() {
        return new AGMNativeHandler() {
            @Override
            public void handleMessage(AGMCommander.AGMCommand command) {
                super.handleMessage(command);
                command.getCommandId();
            }
        };
    }

}
