package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * A module named in config a_sdk_modules. NorroViaManager creates it, calls init(), hands it every
 * game command that is not an ad command, asks it for its support flags and releases it.
 */
public abstract class ULModuleBase {

    public abstract void init();

    /**
     * Sets this module's flags in obj, the answer to /c/getSupportFlags.
     */
    public abstract JsonObject addSupportFlag(JsonObject obj);

    public abstract String getExtra(String key);

    public abstract void release();

    /**
     * cmd is the game's whole command, {"cmd": "...", "data": {...}}.
     */
    public abstract String handleCommand(String cmd);
}
