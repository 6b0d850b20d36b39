/*
 * Native slot fixed to the interVideo type, which makes the base bind a media view and release
 * items on close.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvOppoNativeInterVideo extends ULAdvOppoNativeBase {


    public ULAdvOppoNativeInterVideo(String advTag) {
        super(advTag, ULAdvManager.AdvType.interVideo.name(), String.format("%s%s%s", ULAdvOppoNativeInterVideo.class.getSimpleName(), "_", advTag));
    }

}
