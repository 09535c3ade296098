/*
 * Turns an engine command string into one split array and offers typed views over it. create
 * splits the string once. Each getXxxCmd wraps that same array in a new subclass, whose getters
 * read fixed indexes and fall back to empty text or zero when a field is absent. The wrappers
 * don't check the id, so the caller picks one after reading getCommandId.
 */
package com.norlavex.manager.bean;

/**
 * Builds command objects from the strings the engine sends, "id@arg1@arg2...". Index 0 of the
 * array is the numeric id, the arguments start at index 1. Empty fields are kept, so "300@@0@12"
 * gives {"300", "", "0", "12"}.
 */
public class AGMCommander {

    /**
     * Never throws: a null string or an id that is not a number gives a command with id -1, which
     * the handler only logs.
     */
    public static AGMCommand create(String cmd) {
        if (cmd == null) {
            cmd = "";
        }
        // The -1 limit keeps trailing empty fields: "1001@" gives {"1001", ""}, where a plain
        // split would drop the last one. An empty input still gives one element, so index 0 always
        // exists.
        return new AGMCommand(cmd.split("@", -1));
    }

    /**
     * One command as sent by the engine. The typed getters read the same array; a missing field
     * reads as "" (or 0 for numbers).
     */
    public static class AGMCommand {

        /**
         * Fixed at construction: later changes to element 0 of the shared array don't change it.
         */
        private final int commandId;
        /**
         * Shared, not copied: every wrapper made from this command sees the same array, and so
         * does the caller of getCommandArray.
         */
        private final String[] commandArray;

        protected AGMCommand(String[] commandArray) {
            this.commandArray = commandArray;
            // Element 0 is trimmed, so " 1006 " gives 1006, while "" or "abc" gives -1.
            this.commandId = parseInt(commandArray[0], -1);
        }

        public int getCommandId() {
            return commandId;
        }

        public String[] getCommandArray() {
            return commandArray;
        }

        public int getCommandSize() {
            return commandArray.length;
        }

        protected String getString(int index) {
            // Indexes past the end read as empty text. A negative index is not checked and throws.
            return index < commandArray.length ? commandArray[index] : "";
        }

        protected int getInt(int index) {
            // "12" gives 12. An empty, non-numeric or out-of-range value such as "9999999999"
            // gives 0, since Integer.parseInt throws NumberFormatException for all of them.
            return parseInt(getString(index), 0);
        }

        private static int parseInt(String value, int defaultValue) {
            try {
                // value is never null here: split never yields null elements, and getString
                // returns "" past the end.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /**
         * Makes a new wrapper on every call, and its constructor parses the id again from element
         * 0.
         */
        public LoginCmd getLoginCmd() {
            return new LoginCmd(commandArray);
        }

        public LogoutCmd getLogoutCmd() {
            return new LogoutCmd(commandArray);
        }

        public UserCenterCmd getUserCenterCmd() {
            return new UserCenterCmd(commandArray);
        }

        public SwitchAccountCmd getSwitchAccountCmd() {
            return new SwitchAccountCmd(commandArray);
        }

        public SetFloatViewCmd getSetFloatViewCmd() {
            return new SetFloatViewCmd(commandArray);
        }

        public PurchaseCmd getPurchaseCmd() {
            return new PurchaseCmd(commandArray);
        }

        public CustomerServiceCmd getCustomerServiceCmd() {
            return new CustomerServiceCmd(commandArray);
        }

        public UserInfoSubmitCmd getUserInfoSubmitCmd() {
            return new UserInfoSubmitCmd(commandArray);
        }

        public BeginnerMissionStatusCmd getBeginnerMissionStatusCmd() {
            return new BeginnerMissionStatusCmd(commandArray);
        }

        public ShareCmd getShareCmd() {
            return new ShareCmd(commandArray);
        }

        public SDKShareCmd getSDKShareCmd() {
            return new SDKShareCmd(commandArray);
        }

        public SystemShareCmd getSystemShareCmd() {
            return new SystemShareCmd(commandArray);
        }
    }

    /**
     * 1001: [1] login callback script name.
     */
    public static class LoginCmd extends AGMCommand {
        /**
         * Package-private, so wrappers are only made through the getters of AGMCommand.
         */
        LoginCmd(String[] commandArray) {
            super(commandArray);
        }

        public String getLoginCallbackScriptName() {
            return getString(1);
        }
    }

    // 1002
    public static class LogoutCmd extends AGMCommand {
        LogoutCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    // 1003
    public static class UserCenterCmd extends AGMCommand {
        UserCenterCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    // 1004
    public static class SwitchAccountCmd extends AGMCommand {
        SwitchAccountCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    // 1005
    public static class SetFloatViewCmd extends AGMCommand {
        SetFloatViewCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    /**
     * 1006: [1] product id, [2] user id, [3] order info.
     */
    public static class PurchaseCmd extends AGMCommand {
        PurchaseCmd(String[] commandArray) {
            super(commandArray);
        }

        /**
         * Missing trailing fields read as empty: "1006@p1" gives product "p1" and an empty user id
         * and order info.
         */
        public String getProductId() {
            return getString(1);
        }

        public String getUserId() {
            return getString(2);
        }

        public String getOrderInfo() {
            return getString(3);
        }
    }

    // 1007
    public static class CustomerServiceCmd extends AGMCommand {
        CustomerServiceCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    /**
     * 1011-1017: [1] role id, [2] role name, [3] server id, [4] role career, [5] role level,
     * [6] CE, [7] DPH, [8] VIP level.
     */
    public static class UserInfoSubmitCmd extends AGMCommand {
        UserInfoSubmitCmd(String[] commandArray) {
            super(commandArray);
        }

        public String getRoleId() {
            return getString(1);
        }

        public String getRoleName() {
            return getString(2);
        }

        public String getServerId() {
            return getString(3);
        }

        public String getRoleCareer() {
            return getString(4);
        }

        /**
         * A level that is not a number reads as 0.
         */
        public int getRoleLevel() {
            return getInt(5);
        }

        public String getCE() {
            return getString(6);
        }

        public String getDPH() {
            return getString(7);
        }

        public int getVipLevel() {
            return getInt(8);
        }
    }

    // 1018
    public static class BeginnerMissionStatusCmd extends AGMCommand {
        BeginnerMissionStatusCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    // 1031-1036
    public static class ShareCmd extends AGMCommand {
        ShareCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    // 1028
    public static class SDKShareCmd extends AGMCommand {
        SDKShareCmd(String[] commandArray) {
            super(commandArray);
        }
    }

    /**
     * 2006: [1] content mode (1 text, 2 image, 3 text with optional image), [2] chooser title,
     * [3] subject, [4] text, [5] image path relative to the resource folder.
     */
    public static class SystemShareCmd extends AGMCommand {
        SystemShareCmd(String[] commandArray) {
            super(commandArray);
        }

        public int getShareContentMode() {
            // A missing or non-numeric mode reads as 0, which is none of the modes 1 to 3.
            return getInt(1);
        }

        public String getSystemDialogTitle() {
            return getString(2);
        }

        public String getShareContentTitle() {
            return getString(3);
        }

        /**
         * Text and image are returned as sent; nothing here checks them against the mode.
         */
        public String getShareContentText() {
            return getString(4);
        }

        public String getShareContentImage() {
            return getString(5);
        }
    }
}
