/*
 * Base of every ad: subclasses do the network work in initAdv, loadAdv and showAdv and call the
 * protected on... hooks as things happen. Each hook updates ready and showing where it has to,
 * then sends one /c/advEvent whose event string names what happened. ULSplashActivity matches the
 * loadFailed, showFailed and timeout events of the splash ad, so those strings must not change.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad of config o_sdk_advs. ULAdvManager calls initAdv() before each show, then showAdv.
 * Every callback below keeps the ad's state and tells the game /c/advEvent
 * {advType, advName, event, msg or info}; show, click and close results are sent by the ads
 * themselves where they are owed.
 */
public abstract class ULAdvObjectBase {
    private static final String EVENT_CMD = "/c/advEvent";

    /**
     * State flags left to subclasses and ULAdvManager; initialized decides whether
     * ULAdvManager.showAdv goes on to show.
     */
    protected boolean enabled = true;
    protected boolean initialized = false;
    protected int advState = 0;

    private final String advPosId;
    private final String advType;
    private final String advName;
    private String moduleName = "";
    private String showType = "";
    /**
     * ready is set by a load success and cleared by a load failure and by a show, which uses it
     * up; showing is set by a show and cleared by a failed show, a close or a timeout.
     */
    boolean ready = false;
    boolean showing = false;

    public ULAdvObjectBase(String advPosId, String advType, String advName) {
        this.advPosId = advPosId;
        this.advType = advType;
        this.advName = advName;
    }

    protected abstract void initAdv();

    protected abstract void loadAdv();

    public abstract void showAdv(JsonObject data);

    public abstract String getSdkName();

    public void closeAdv(JsonValue data) {
    }

    public void destroyAdv() {
    }

    public void updateConfig(JsonValue data) {
    }

    public String getAdvPosId() {
        return advPosId;
    }

    public String getAdvType() {
        return advType;
    }

    /**
     * The key and the log tag are both the ad's name.
     */
    public String getAdvKey() {
        return advName;
    }

    public String getLogTag() {
        return advName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setAdvState(int advState) {
        this.advState = advState;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    protected void onAdvLoadSuccess() {
        ready = true;
        sendEvent("loadSuccess", null, null);
    }

    protected void onAdvLoadFailed(String msg) {
        ready = false;
        sendEvent("loadFailed", msg, null);
    }

    protected void onShowStart() {
        sendEvent("showStart", null, null);
    }

    /**
     * Clears ready as the show begins, so ready reads false until the next load success.
     */
    protected void onAdvShow(JsonObject info) {
        ready = false;
        showing = true;
        sendEvent("show", null, info);
    }

    protected void onAdvShowFailed(String msg) {
        showing = false;
        sendEvent("showFailed", msg, null);
    }

    /**
     * The detail goes under info, as {"detail": detail}.
     */
    protected void onAdvShowFailed(String msg, String detail) {
        showing = false;
        sendEvent("showFailed", msg, new JsonObject().add("detail", detail));
    }

    protected void onAdvError(String msg) {
        sendEvent("error", msg, null);
    }

    protected void onAdvClick(JsonObject info) {
        sendEvent("click", null, info);
    }

    protected void onAdvClose(JsonObject info) {
        showing = false;
        sendEvent("close", null, info);
    }

    protected void onAdvReward() {
        sendEvent("reward", null, null);
    }

    protected void onAdvVideoComplete() {
        sendEvent("videoComplete", null, null);
    }

    /**
     * A timeout ends the show as a close does, but reports event timeout with msg.
     */
    protected void onAdvTimeout(String msg) {
        showing = false;
        sendEvent("timeout", msg, null);
    }

    protected void onModuleCheck(String json) {
        sendEvent("moduleCheck", json, null);
    }

    /**
     * msg and info appear only when not null: onAdvShowFailed("no fill") sends
     * {"advType":..,"advName":..,"event":"showFailed","msg":"no fill"} with no info key.
     */
    private void sendEvent(String event, String msg, JsonObject info) {
        JsonObject data = new JsonObject()
                .add("advType", advType)
                .add("advName", advName)
                .add("event", event);
        if (msg != null) {
            data.add("msg", msg);
        }
        if (info != null) {
            data.add("info", info);
        }
        NorroViaManager.JsonRpcCall(EVENT_CMD, data);
    }
}
