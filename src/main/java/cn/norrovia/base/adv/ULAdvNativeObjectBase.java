package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A native ad: the SDK hands its data to the game to draw, and the game reports the clicks
 * (/c/clickNativeAdv) and the close (/c/closeNativeAdv) of what it drew.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean rendered = false;
    private boolean cacheEnabled = false;
    private JsonObject advInfo;

    public ULAdvNativeObjectBase(String advPosId, String advType, String advName) {
        super(advPosId, advType, advName);
    }

    protected abstract void onNativeAdvClick(JsonValue data);

    protected abstract void onNativeAdvClose(JsonValue data);

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setAdvInfo(JsonObject advInfo) {
        this.advInfo = advInfo;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
