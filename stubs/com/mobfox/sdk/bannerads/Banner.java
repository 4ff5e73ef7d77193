// Stand-in for MobFox's Banner (an ad service, not rebuilt): a View that loads when MobFox can
// serve its inventory hash (32 hex digits) and reports no fill otherwise, on the main looper.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private String inventoryHash;
    private BannerListener listener;

    public Banner(Context context) {
        super(context);
    }

    public static boolean canServe(String inventoryHash) {
        return inventoryHash != null && inventoryHash.matches("[0-9a-fA-F]{32}");
    }

    public static void report(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public void setInventoryHash(String hash) {
        inventoryHash = hash;
    }

    public void setAutoplay(String autoplay) {
    }

    public void setGetLocation(boolean getLocation) {
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        report(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (canServe(inventoryHash)) {
                    listener.onBannerLoaded(Banner.this);
                } else {
                    listener.onNoFill(Banner.this);
                }
            }
        });
    }
}
