// Stand-in for the game engine's activity: the engine's calls that the game's Lua scripts make.
package com.game.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Abstract activity whose onCreate only shows an empty FrameLayout, leaving each engine call to a
 * subclass.
 */
public abstract class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public abstract void login();

    public abstract void switchAccount();

    public abstract String getBindPhone();

    public abstract boolean isSwitchAccount();

    public abstract String getSubChannel();

    public abstract void submitExtraData(String extraData);

    public abstract void bindPhone(String phone, String code);

    public abstract void pay(String payInfo);

    public abstract String callFunc(String func, String arg1, int arg2, float arg3, String arg4);

    public abstract void showAccountCenter();
}
