package com.norlavex.manager.components;

public class AGMConst {

    /**
     * name of file for game properties
     */
    static public final String NAME_FILE_GAME_PROP      = "game.prop";


    /**
     * name of file for game properties
     */
    static public final String NAME_FILE_GAME0_PROP     = "game0.prop";

}
