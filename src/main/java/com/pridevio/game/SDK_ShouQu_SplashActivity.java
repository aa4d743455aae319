package com.pridevio.game;

/**
 * 手趣渠道的闪屏，与灵像共用QuickSDK闪屏
 */
public class SDK_ShouQu_SplashActivity extends SDK_LingXiang_SplashActivity {
}
