/*
 * Splits the "calls" property on ';', takes each call's name before the first '(' and splits its
 * arguments between that '(' and the last ')' on ','. It then invokes every public MainActivity
 * method with that name and argument count. Only int parameters are parsed. Log lines are streamed
 * to standard output as they are written, interleaved with each call's outcome.
 */
package com.sellevio.virtualcat.free;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android's part is Robolectric's, and this does Unity's part. It starts MainActivity, then calls each
 * method named in the system property "calls" (e.g. "IsHaveVideo(level1);GetBannerHeight()") with its string or int
 * arguments, and prints the log and what each call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) continue;
            String name = call.substring(0, call.indexOf('(')).trim();
            String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
            // An empty pair of parentheses gives no arguments, while String arguments keep their
            // spaces, so "a, b" passes " b".
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            for (Method method : MainActivity.class.getMethods()) {
                // Every overload with a matching count runs, so one call text can invoke several
                // methods.
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    boolean isInt = method.getParameterTypes()[i] == int.class;
                    values[i] = isInt ? (Object) Integer.parseInt(args[i].trim()) : args[i];
                }
                Object result = method.invoke(activity, values);
                // Idling runs the work the call posted, so its log lines print before the "done"
                // or "returned" line.
                shadowOf(getMainLooper()).idle();
                System.out.println(call.trim() + (method.getReturnType() == void.class ? " done" : " returned " + result));
            }
        }
    }
}
