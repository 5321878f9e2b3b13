package com.meldato.third;

/**
 * Handed to ZXSdk.onApplication by the application; registerDelegate adds the game's delegates to
 * ThirdManager before they get onApplication.
 */
public abstract class ThirdListener {
    public abstract void registerDelegate();
}
