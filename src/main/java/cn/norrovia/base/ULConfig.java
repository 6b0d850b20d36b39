package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

/**
 * Values of the loaded config that the modules share.
 */
public class ULConfig {

    /**
     * The game's id, config s_sdk_game_id; "" when it is not set.
     */
    public static String getGameId() {
        return ULTool.getConfigString("s_sdk_game_id", "");
    }
}
