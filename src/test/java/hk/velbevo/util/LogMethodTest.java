/*
 * Checks that LogMethod.e logs at ERROR level with the message, under a tag made of the calling
 * class, method and line.
 */
package hk.velbevo.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogMethodTest {

    @Test
    public void errorIsTaggedWithTheCaller() {
        // Adds one to this statement's line to get the line of the call below, so the two must
        // stay adjacent.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        LogMethod.e("broken");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("LogMethodTest#errorIsTaggedWithTheCaller:" + line).get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("broken", item.msg);
    }
}
