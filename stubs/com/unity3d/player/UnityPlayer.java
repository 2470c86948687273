// Stand-in for the Unity engine's UnityPlayer: there is no game here, so UnitySendMessage records
// each message (obj, method, msg) in `messages` and prints "UnitySendMessage obj.method(msg)" to
// System.out, so a run or a test can read what the game would have received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
