/*
 * Shows the QuickSDK splash on a white background, then opens QYMainActivity and finishes itself
 * so back does not return to it.
 */
package com.pridevio.game;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SDK_LingXiang_SplashActivity extends QuickSdkSplashActivity {
    @Override
    public void onSplashStop() {
        Intent intent = new Intent(SDK_LingXiang_SplashActivity.this, QYMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
