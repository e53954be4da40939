package hk.velbevo.util;

import android.util.Log;

import java.util.regex.Pattern;

public class LogMethod {

    private static String getTag(){
        // The caller of e comes two frames after getTag (getTag, e, caller), whatever frames the
        // runtime puts before getTag. For example, "a.b.Foo" gives "Foo#bar:42".
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int frame = 0;
        while (!stack[frame].getMethodName().equals("getTag")) {
            frame++;
        }
        StackTraceElement caller = stack[frame + 2];
        String className = caller.getClassName();
        String[] paths = Pattern.compile("[\\.]+").split(className);
        return paths[paths.length - 1] + "#" + caller.getMethodName() + ":" + caller.getLineNumber();
    }

    public static void d(String txt) {
    }
    public static void e(String txt) {
        Log.e(getTag(), txt);
    }

    public static void e(final String msg, final Throwable e) {
        Log.e(getTag(), msg, e);
    }

}
