package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import event.dispatch.core.EventDispatcher;

/**
 * The activity that Android starts. It loads the config, shows the splash ad of o_sdk_advs, then
 * starts the game activity of s_sdk_game_activity and finishes. It goes to the game when the ad
 * is dismissed (the ad calls jumpToGame), when the ad's load or show fails or times out, and when
 * it comes back to the front after a shown ad opened its landing page.
 */
public class ULSplashActivity extends Activity {
    private static final String TAG = "ULSplashActivity";

    public static Activity currentActivity;
    private static boolean advShowed = false;
    private static boolean jumped = false;
    private static boolean inFront = false;

    private boolean paused = false;

    private final EventDispatcher.EventListener advEventListener = new EventDispatcher.EventListener() {
        @Override
        public boolean onEvent(String name, Object... args) {
            JsonObject data = (JsonObject) args[0];
            String event = ULTool.getString(data, "event", "");
            if (ULAdvManager.AdvType.splash.name().equals(ULTool.getString(data, "advType", ""))
                    && ("loadFailed".equals(event) || "showFailed".equals(event) || "timeout".equals(event))) {
                jumpToGame(true);
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        advShowed = false;
        jumped = false;
        inFront = false;
        ULTool.loadConfig(this);
        EventDispatcher.getInstance().addListener("/c/advEvent", advEventListener);
        String splash = ULTool.getString(ULTool.getConfigJsonObject("o_sdk_advs", null), ULAdvManager.AdvType.splash.name(), "");
        if (!ULTool.isNotEmpty(splash)) {
            ULLog.info(TAG, "no splash adv: straight to the game");
            jumpToGame(true);
            return;
        }
        ULAdvManager.showAdv(new JsonObject().add("type", ULAdvManager.AdvType.splash.name()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        if (paused && advShowed) {
            jumpToGame(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
        paused = true;
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeListener("/c/advEvent", advEventListener);
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    /**
     * True while the splash is up and has not gone to the game.
     */
    public static boolean isShowing() {
        return currentActivity != null && !jumped;
    }

    /**
     * True while the splash is in front.
     */
    public static boolean canJumpToGame() {
        return inFront;
    }

    public static void setAdvShowed(boolean showed) {
        advShowed = showed;
    }

    /**
     * Starts the game activity, once, and finishes the splash when finish is true.
     */
    public static void jumpToGame(boolean finish) {
        Activity activity = currentActivity;
        if (activity == null || jumped) {
            return;
        }
        jumped = true;
        String gameActivity = ULTool.getConfigString("s_sdk_game_activity", "");
        try {
            activity.startActivity(new Intent(activity, Class.forName(gameActivity)));
        } catch (ClassNotFoundException e) {
            ULLog.error(TAG, "jumpToGame: no game activity " + gameActivity);
        }
        if (finish) {
            activity.finish();
        }
    }
}
