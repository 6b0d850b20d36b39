package cn.norrovia.base.adv;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Builds the views that native ads add to their containers.
 */
public class NativeViewUtil {

    /**
     * Creates a view of the given class through its (Context) constructor.
     */
    public static View createView(Context context, Class<? extends View> viewClass) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + viewClass.getName(), e);
        }
    }

    public static FrameLayout.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
