/*
 * Shows a native ad on the splash screen. showAdv starts a 3-second request timer and asks
 * splashAdManager for an item. The load callbacks act only while timer is non-null, and the
 * timeout task clears timer before reporting, so whichever happens first decides the outcome. On
 * success, showNativeSplash inflates a layout for the screen orientation, fills in the logo, title
 * and description, and starts a 5-second countdown. When the countdown ends, or 500 ms after a
 * skip tap, closeSplash returns to the game; timer callbacks post their UI work to the main
 * looper.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.NativeAdLoadCallback;
import cn.norrovia.base.adv.NativeAdLoaderFactory;
import cn.norrovia.base.adv.NativeAdLoader;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.NativeAdManager;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.AdvEventLog;
import cn.norrovia.base.ULLog;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.core.TaskCallback;
import cn.norrovia.utils.timer.core.TaskScheduler;
import cn.norrovia.utils.timer.task.ScheduledTask;
import cn.norrovia.utils.timer.task.TaskEvent;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Native splash drawn over ULSplashActivity.currentActivity. It keeps its own manager reference,
 * splashAdManager, which this class's initAdv and showAdv use.
 */
public class ULAdvOppoNativeSplash extends ULAdvOppoNativeBase {


    /**
     * Name follows the class-and-tag pattern, e.g. tag "s" gives "ULAdvOppoNativeSplash_s".
     */
    public ULAdvOppoNativeSplash(String advTag) {
        super(advTag, ULAdvManager.AdvType.splash.name(), String.format("%s%s%s", ULAdvOppoNativeSplash.class.getSimpleName(), "_", advTag));
    }

    /**
     * Looked up in showNativeSplash and rewritten by each countdown tick.
     */
    private TextView timeText;
    private NativeAdManager splashAdManager;
    /**
     * timer and task are non-null only while a request is pending; the load callbacks read this as
     * the sign that the timeout has not fired yet.
     */
    private Timer timer;
    private TimerTask task;

    private void scheduleDismiss() {
        setShowing(false);
        // Cancelling by name first keeps at most one pending dismissal, so repeated skip taps
        // close the splash once, 500 ms after the last tap.
        TaskScheduler.getInstance().cancel("onNativeSplashAdDismissedDelay");
        ScheduledTask mTask = new ScheduledTask("onNativeSplashAdDismissedDelay", new Date(
                System.currentTimeMillis() + 500), new TaskCallback() {
            @Override
            public void onExecute(final TaskEvent event) {
                // The scheduler callback is not assumed to run on the main thread, so closeSplash
                // is posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeSplash();
                    }
                });
            }
        });
        TaskScheduler.getInstance().schedule(mTask);
    }

    private void startCountdown() {
        // Each tick schedules the next one a second later under the same name, so the countdown is
        // a chain of one-shot tasks that cancelling the name stops. Trace from 5: the label shows
        // 4s, 3s, 2s, 1s, 0s; at 0 the value resets to 5 and the splash closes if ULSplashActivity
        // still reports it showing.
        TaskScheduler.getInstance().cancel("setTimeName");
        ScheduledTask mTask = new ScheduledTask("setTimeName", new Date(
                System.currentTimeMillis() + 1000), new TaskCallback() {
            @Override
            public void onExecute(final TaskEvent event) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        timeText.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            startCountdown();
                        } else {
                            countdownSeconds = 5;
                            ULLog.log("时间到了");
                            if (ULSplashActivity.isShowing()) {
                                closeSplash();
                            }
                        }
                    }
                });

            }
        });
        TaskScheduler.getInstance().schedule(mTask);
    }

    /**
     * Seconds left; reset to 5 both when a splash is shown and when the countdown reaches zero.
     */
    private int countdownSeconds = 5;

    private void showNativeSplash(final Activity activity, final NativeAdItem advObject, final JsonObject object) {
        INativeAdvanceData nativeAdCallback = (INativeAdvanceData) advObject.getAdData();
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Portrait layout unless the screen_orientation config is "landscape"; both layouts are
        // resolved by name through ResourceUtil.
        String layoutName = "ul_native_splash_layout_portrait";
        String screenOrientation = ULTool.getString(ULTool.getConfig(), "screen_orientation", "");
        if ("landscape".equals(screenOrientation)) {
            layoutName = "ul_native_splash_layout_landscape";
        }
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
        // The layout is placed over the given activity's content, and its views are then found
        // through that same activity.
        activity.addContentView(contentView, contentParams);
        timeText = activity.findViewById(ResourceUtil.getViewId(activity, "ul_native_time_text"));
        countdownSeconds = 5;
        timeText.setText("5s");
        startCountdown();
        TextView skipText = activity.findViewById(ResourceUtil.getViewId(activity, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip stops the countdown chain first, so only the delayed dismissal closes the
                // splash.
                TaskScheduler.getInstance().cancel("setTimeName");
                scheduleDismiss();
            }
        });

        // The content layout and logo are looked up in ULSplashActivity.currentActivity, the title
        // and description in the passed activity; showAdv passes the same activity for both.
        Activity activitySplash = ULSplashActivity.currentActivity;
        RelativeLayout adcontentLayout = activitySplash.findViewById(ResourceUtil.getViewId(activitySplash, "ul_native_content_layout"));
        adcontentLayout.setVisibility(View.VISIBLE);
        ImageView logo = activitySplash.findViewById(ResourceUtil.getViewId(activitySplash, "ul_native_logo_image"));
        String url = getImageUrl(nativeAdCallback);

        // The URL may be an icon URL or empty, per getImageUrl.
        Glide.with(activity).load(url).into(logo);
        TextView titleText = activity.findViewById(ResourceUtil.getViewId(activity, "ul_native_title"));
        titleText.setText(getTitleText(nativeAdCallback));
        TextView descText = activity.findViewById(ResourceUtil.getViewId(activity, "ul_native_desc"));
        descText.setText(getDescText(nativeAdCallback));

        // The splash is marked as having shown an ad before the show result goes out.
        ULSplashActivity.setAdvShowed(true);

        final JsonObject adInfo = new JsonObject();
        adInfo.set("title", getTitleText(nativeAdCallback));
        adInfo.set("desc", getDescText(nativeAdCallback));
        adInfo.set("url", getImageUrl(nativeAdCallback));
        adInfo.set("targetTitle", getTargetTitle(nativeAdCallback));
        adInfo.set("adSource", "");

        // A tap anywhere on the inflated layout reports the click to the SDK, sends a click result
        // with code 1, and calls onAdvClick with the same adInfo.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advObject.reportClick();
                ULAdvManager.sendClickResult(object, 1, "点击成功");
                onAdvClick(adInfo);
            }
        });
        // Unlike the base showAdv, the show result is always sent here and no render event is
        // dispatched.
        ULAdvManager.sendShowResult(object, getAdvType(), 1, "加载原生广告数据成功", adInfo);

        onAdvShow(adInfo);
    }

    private void startRequestTimer(final JsonObject object) {
        ULLog.info(getLogTag(), "startSplashRequestTimer: 启动一个定时");
        // A second call cancels the earlier timer before replacing the fields.
        if (timer != null) {
            cancelRequestTimer();
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                ULLog.info(getLogTag(), "startSplashRequestTimer: 定时时间到了还未取消");
                cancelRequestTimer();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onAdvTimeout("request time is too lang");
                    }
                });
            }
        };
        // First fires after 3000 ms. The task begins by cancelling the timer, so the timeout hook
        // is posted to the main thread only once.
        timer.schedule(task, 3000, 1);
    }

    private void cancelRequestTimer() {
        // Assumes both fields are set. Nulling them is what tells the load callbacks that the
        // request is no longer pending.
        timer.cancel();
        task.cancel();
        timer = null;
        task = null;
    }

    /**
     * 初始化
     */
    @Override
    protected void initAdv() {
        // Unlike the base initAdv, no current activity is required. advState is set directly, and
        // the loader factory is registered under this key only if the key has none.
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        advState = 1;
        this.splashAdManager = ULAdvOppo.getNativeAdManager();
        if (splashAdManager.getFactory(getAdvKey()) == null) {
            splashAdManager.registerFactory(getAdvKey(), new NativeAdLoaderFactory() {
                @Override
                public NativeAdLoader create(Activity activity, String advTag, String advPosId, NativeAdLoadCallback result) {
                    return new ULAdvOppoNativeLoader(activity, advTag, advPosId, result);
                }
            });
        }
    }

    public void closeSplash() {
        // Both the countdown end and the delayed skip dismissal go through this.
        ULSplashActivity.jumpToGame(true);
    }

    @Override
    public void showAdv(final JsonObject object) {
        // Without a splash activity, the show fails at once and no timer is started.
        if (ULSplashActivity.currentActivity == null) {
            ULLog.error(getLogTag(), "开屏activity载体已被释放，无法展示开屏广告");
            onAdvShowFailed("开屏activity载体已被释放，无法展示开屏广告", "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        // 启动一个定时器，规定时间内如果未在规定时间内拿到广告则原样返回
        startRequestTimer(object);
        AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", getAdvPosId()));

        // The splash activity is passed to the manager as the activity for its loader.
        this.splashAdManager.loadAd(ULSplashActivity.currentActivity, getAdvKey(), getAdvPosId(), object, new NativeAdManager.LoadListener() {

            @Override
            public void onLoadFailed(JsonObject adj, String advId, String adp, String error) {
                ULLog.error(getLogTag(), "onLoadFailed:" + error);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadFailed", getAdvPosId(), error));
                // If the splash activity is gone, the failure is dropped without any report.
                if (ULSplashActivity.currentActivity == null) {
                    return;
                }
                // 此处用判空来判断定时任务内是否有回调，有回调则取消定时器（超时执行）~ 否则 继续执行加载流程
                if (timer != null) {
                    ULLog.debug(getLogTag(), "定时任务内有回调，取消定时");
                    cancelRequestTimer();
                    // Reported only while the request is still pending; a failure arriving after
                    // the timeout adds nothing to the onAdvTimeout report.
                    onAdvShowFailed(error);
                    return;
                }
            }

            @Override
            public void onLoadSuccess(JsonObject adj, String advId, String adp, NativeAdItem advObject) {
                ULLog.info(getLogTag(), "onLoadSuccess:" + adp);
                AdvEventLog.getInstance().record(AdvEventLog.getInstance().format(getLogTag(), "showAdv", "onLoadSuccess", getAdvPosId()));
                if (ULSplashActivity.currentActivity == null) {
                    return;
                }
                // 此处用判空来判断定时任务内是否有回调，有回调则取消定时器（超时执行）~ 否则 继续执行加载流程
                if (timer != null) {
                    ULLog.debug(getLogTag(), "定时任务内有回调，取消定时");
                    cancelRequestTimer();
                    // A success arriving after the timeout is dropped without showing. In time,
                    // the item is shown using adj, the request JSON the manager passes back.
                    setShowing(true);
                    showNativeSplash(ULSplashActivity.currentActivity, advObject, adj);
                }
            }
        });
    }
}
