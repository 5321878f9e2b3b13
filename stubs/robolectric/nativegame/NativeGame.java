// Stand-in for the game's native library: what the Java side sends to the C++ game is kept here.
package nativegame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native library (the C++ side of Gamejni and ThirdJNI): every callback
 * that the Java side sends to it is printed and kept here, as "Class.method first rest".
 */
public class NativeGame {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    static void receive(String call) {
        System.out.println("native< " + call);
        received.add(call);
    }
}
