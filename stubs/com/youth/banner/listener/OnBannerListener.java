// Stand-in for the youth Banner library (com.youth.banner): the tap on a banner item.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
