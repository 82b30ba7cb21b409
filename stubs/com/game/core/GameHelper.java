// Stand-in for the game engine's bridge to the Lua scripts: records and prints each callback.
package com.game.core;

import java.util.ArrayList;
import java.util.List;

public class GameHelper {
    public static final List<String> calls = new ArrayList<>();

    public static void callLuaFunction(String name, int code, String value) {
        String call = name + " " + code + " " + value;
        calls.add(call);
        System.out.println("[lua] " + call);
    }
}
