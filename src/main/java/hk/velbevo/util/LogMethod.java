package hk.velbevo.util;

import android.util.Log;

import java.util.regex.Pattern;

public class LogMethod {

    private static String getTag(){
        // Index 4 skips the frames for getStackTrace, getTag and e, so the tag names the caller of
        // e. For example, "a.b.Foo" gives "Foo#bar:42".
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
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
