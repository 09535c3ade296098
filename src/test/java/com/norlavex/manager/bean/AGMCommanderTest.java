/*
 * Checks AGMCommander.create. It splits a command on '@' keeping empty and trailing fields, reads
 * the id from field 0, and gives -1 for bad input instead of throwing. Typed views read their
 * values starting at field 1.
 */
package com.norlavex.manager.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The engine's command strings: '@' fields, the id first, never an exception. */
public class AGMCommanderTest {

    @Test
    public void splitsOnAtKeepingEmptyFieldsAndNeverThrows() {
        AGMCommander.AGMCommand cmd = AGMCommander.create("300@@0@12");
        assertEquals(300, cmd.getCommandId());
        assertArrayEquals(new String[]{"300", "", "0", "12"}, cmd.getCommandArray());
        // "1024@@" keeps both trailing empty fields, giving three fields where String.split would
        // give one.
        assertArrayEquals(new String[]{"1024", "", ""}, AGMCommander.create("1024@@").getCommandArray());
        assertEquals(1, AGMCommander.create("3969").getCommandSize());
        for (String bad : new String[]{null, "", "abc@1", "@300"}) {
            // Null, empty, non-numeric and an empty first field all give id -1.
            assertEquals(-1, AGMCommander.create(bad).getCommandId());
        }
    }

    @Test
    public void typedCommandsReadTheirFieldsFromIndex1() {
        AGMCommander.UserInfoSubmitCmd role = AGMCommander.create("1012@r1@Ann@s9@mage@12@300@45@x").getUserInfoSubmitCmd();
        // Field 8 is "x", which is not a number, so the vip level reads 0.
        assertEquals("r1|Ann|s9|mage|12|300|45|0", role.getRoleId() + "|" + role.getRoleName() + "|" + role.getServerId() + "|"
                + role.getRoleCareer() + "|" + role.getRoleLevel() + "|" + role.getCE() + "|" + role.getDPH() + "|" + role.getVipLevel());
        AGMCommander.PurchaseCmd pay = AGMCommander.create("1006@gem_1@u7").getPurchaseCmd();
        // A missing order field reads as an empty string.
        assertEquals("gem_1|u7|", pay.getProductId() + "|" + pay.getUserId() + "|" + pay.getOrderInfo());
        AGMCommander.SystemShareCmd share = AGMCommander.create("2006@3@Share@Subj@Hi@img/a.png").getSystemShareCmd();
        assertEquals("3|Share|Subj|Hi|img/a.png", share.getShareContentMode() + "|" + share.getSystemDialogTitle() + "|"
                + share.getShareContentTitle() + "|" + share.getShareContentText() + "|" + share.getShareContentImage());
        assertEquals("Channel_cb", AGMCommander.create("1001@Channel_cb").getLoginCmd().getLoginCallbackScriptName());
        assertEquals(1006, pay.getCommandId());
    }
}
