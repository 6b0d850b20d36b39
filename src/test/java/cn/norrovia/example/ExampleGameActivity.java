package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;

import event.dispatch.core.EventDispatcher;

/**
 * The game's side, as an example only: it starts the SDK, prints every answer the SDK sends back,
 * and releases the SDK when it is destroyed.
 */
public class ExampleGameActivity extends Activity {
    private static final String[] ANSWERS = {"/c/advEvent", "/c/showAdvResult", "/c/clickAdvResult", "/c/closeAdvResult",
            "/c/getSupportFlagsResult", "/c/sendEmailToUserResult", "/c/getUserEmailResult"};

    static final EventDispatcher.EventListener PRINTER = new EventDispatcher.EventListener() {
        @Override
        public boolean onEvent(String name, Object... args) {
            System.out.println("<- " + name + " " + args[0]);
            return false;
        }
    };

    /**
     * Adds the listener to every answer the SDK sends back, or removes it.
     */
    public static void listenToAnswers(EventDispatcher.EventListener listener, boolean listen) {
        for (String answer : ANSWERS) {
            if (listen) {
                EventDispatcher.getInstance().addListener(answer, listener);
            } else {
                EventDispatcher.getInstance().removeListener(answer, listener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listenToAnswers(PRINTER, true);
        NorroViaManager.init(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.release();
        listenToAnswers(PRINTER, false);
        super.onDestroy();
    }
}
