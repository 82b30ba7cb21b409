package com.zalbezo.tool;

import android.content.Context;

public class MResource {

    /** The SDK finds the game's resources by name, e.g. ("string", "login_success"). */
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the app's
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
