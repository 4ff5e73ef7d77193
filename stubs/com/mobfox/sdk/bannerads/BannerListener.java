// Stand-in for MobFox's BannerListener.
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerLoaded(View banner);

    void onBannerError(View banner, Exception exception);

    void onBannerClosed(View banner);

    void onBannerClicked(View banner);

    void onBannerFinished();

    void onNoFill(View banner);
}
