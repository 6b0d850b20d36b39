/*
 * Unit checks of the text and image helpers of ULAdvOppoNativeBase against a hand-built
 * INativeAdvanceData. Each case sets its own image files, icon files, button text and creative
 * type, while the title is always null and the description always empty. The class extends
 * GameTestBase so that a test can change the config.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import cn.norrovia.GameTestBase;

import com.eclipsesource.json.Json;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/**
 * The fallbacks of the ad info that native ads hand to the game.
 */
public class ULAdvOppoNativeBaseTest extends GameTestBase {
    /**
     * Built with position id n1 and never loaded or shown; only its helper methods are called.
     */
    private final ULAdvOppoNativeBase adv = new ULAdvOppoNativeInterVideo("n1");

    private static List<INativeAdFile> files(final String url) {
        return Collections.<INativeAdFile>singletonList(new INativeAdFile() {
            @Override
            public String getUrl() {
                return url;
            }
        });
    }

    private static INativeAdvanceData data(final List<INativeAdFile> images, final List<INativeAdFile> icons,
                                           final String buttonText, final int creativeType) {
        return new INativeAdvanceData() {
            public String getTitle() {
                return null;
            }

            public String getDesc() {
                return "";
            }

            public List<INativeAdFile> getImgFiles() {
                return images;
            }

            public List<INativeAdFile> getIconFiles() {
                return icons;
            }

            public String getClickBnText() {
                return buttonText;
            }

            public int getCreativeType() {
                return creativeType;
            }

            public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
            }

            public void onClick(View view) {
            }

            public void release() {
            }
        };
    }

    @Test
    public void imageUrlFallsBackToTheIconThenToEmpty() {
        // The first image URL is used, else the first icon URL. An empty list or a null URL skips
        // to the next source, and when no source is usable, or the data is null, the result is "".
        assertEquals("img", adv.getImageUrl(data(files("img"), files("icon"), null, 2)));
        assertEquals("icon", adv.getImageUrl(data(Collections.<INativeAdFile>emptyList(), files("icon"), null, 2)));
        assertEquals("icon", adv.getImageUrl(data(files(null), files("icon"), null, 2)));
        assertEquals("", adv.getImageUrl(data(null, files(null), null, 2)));
        assertEquals("", adv.getImageUrl(null));
    }

    @Test
    public void textsFallBackToTheDefaults() {
        INativeAdvanceData noTexts = data(null, null, "", 2);
        // A null title and an empty description both give the default texts.
        assertEquals("广告", adv.getTitleText(noTexts));
        assertEquals("哇!这个实在太棒啦!", adv.getDescText(noTexts));
        // With the flag unset, the default button text wins even over a non-empty "Go".
        assertEquals("查看广告", adv.getTargetTitle(data(null, null, "Go", 2)));

        // Setting i_sdk_adv_oppo_default_target_title to the string "0" makes the ad's own button
        // text win. An empty or null button text then falls back by creative type: 2 gives 查看详情
        // and 13 gives 立即下载.
        config("i_sdk_adv_oppo_default_target_title", Json.value("0"));
        assertEquals("Go", adv.getTargetTitle(data(null, null, "Go", 2)));
        assertEquals("查看详情", adv.getTargetTitle(noTexts));
        assertEquals("立即下载", adv.getTargetTitle(data(null, null, null, 13)));
    }
}
