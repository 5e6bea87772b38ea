/*
 * Replays a text script of calls against the started activity and prints what each call caused:
 * its return value or thrown cause, new messages to the game, a newly shown dialog or toast, and
 * any QR page opened for a result. Between calls, settle lets the looper and background requests
 * run and passes the result of a finished page back to the activity. call picks a method by its
 * name and word count, and fills the other parameters with the activity or with printing proxies.
 */
package com.ixvetia.realsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

// The example host: it does what Android and the game's Unity scripts do. Over the activity as
// Android starts it (see ActivityTest), it makes the calls of a calls file (-Dcalls=FILE), one a line:
// "method args" on the activity, "Class.method args" on SDK.API.Class, "scan OPENID" for the phone.
public class UnityHost extends ActivityTest {
    /**
     * call returns this for void methods, so they print nothing, while a method that returns null
     * still prints "returned null".
     */
    private static final Object VOID = new Object();
    /**
     * The request of the page now shown for a result; its intent is needed again to deliver the
     * result.
     */
    private ShadowActivity.IntentForResult started;
    private Activity page;

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // Text from "#" to the end of the line is dropped, and lines left blank are skipped.
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            // The message count and the latest dialog and toast are taken before the call, so only
            // what the call adds gets printed.
            int messages = logs("Unity").size();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("> " + line);
            String[] words = line.split(" +");
            Object result;
            try {
                result = words[0].equals("scan") ? GameServer.scan(words[1]) : call(words);
            } catch (InvocationTargetException e) {
                // An exception thrown by the called method is printed instead of failing the run.
                // Other failures, such as an argument of the wrong type, still end the test.
                result = "threw " + e.getCause();
            }
            settle();
            if (result != VOID) {
                System.out.println("  returned " + describe(result));
            }
            for (String message : logs("Unity").subList(messages, logs("Unity").size())) {
                // A message longer than 150 characters, such as a Base64 PNG, is cut to 140 and
                // followed by its total length.
                System.out.println("  " + (message.length() > 150 ? message.substring(0, 140) + "... (" + message.length() + " chars)" : message));
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown instanceof AlertDialog && shown != dialog) {
                System.out.println("  dialog: " + shadowOf((AlertDialog) shown).getTitle() + " " + shadowOf((AlertDialog) shown).getMessage());
            } else if (shown != dialog) {
                // Any other new dialog is taken to be the QR dialog, and its code is decoded.
                System.out.println("  dialog: QR code " + qrOnScreen(shown.findViewById(android.R.id.content)));
            }
            if (ShadowToast.getLatestToast() != toast) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    // Runs the main looper and background work until quiet, a few seconds at most, and plays
    // Android's part for an activity started for a result.
    private void settle() throws Exception {
        // Stops after 10 rounds in a row in which the looper was idle and no game message came, or
        // after 60 rounds at most, which is up to 6 s of looper time and 3 s of sleep.
        for (int i = 0, quiet = 0; i < 60 && quiet < 10; i++) {
            int messages = logs("Unity").size();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            quiet = idle && messages == logs("Unity").size() ? quiet + 1 : 0;
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null) {
                started = next;
                // Plays Android's part: it creates the requested activity from the class name in
                // the intent and prints its QR code.
                page = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
                        next.intent).setup().get();
                System.out.println("  shows " + page.getClass().getSimpleName() + ": QR code " + qrOnScreen(page.findViewById(android.R.id.content)));
            } else if (page != null && page.isFinishing()) {
                // Once that page finishes, its result code and intent go back to the main activity
                // as Android would deliver them, and page is cleared.
                shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
                page = null;
            }
        }
    }

    private Object call(String[] words) throws Exception {
        int dot = words[0].indexOf('.');
        Class<?> type = dot < 0 ? activity.getClass() : Class.forName("SDK.API." + words[0].substring(0, dot));
        Method method = null;
        for (Method m : type.getMethods()) {
            // A method qualifies when its name matches and its word parameters equal the number of
            // words given; among several, the one with the fewest parameters in all wins. Without
            // a dot, dot + 1 is 0, so the whole word is the name.
            if (m.getName().equals(words[0].substring(dot + 1)) && Arrays.stream(m.getParameterTypes()).filter(UnityHost::isWord).count() == words.length - 1
                    && (method == null || m.getParameterCount() < method.getParameterCount())) {
                method = m;
            }
        }
        if (method == null) {
            return "no such call";
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0, w = 1; i < types.length; i++) {
            Class<?> t = types[i];
            // Interfaces get a printing proxy and other non-word parameters (a Context) get the
            // activity. Words are parsed for int, long and boolean, and passed as a String for any
            // other type.
            args[i] = !isWord(t) ? (t.isInterface() ? proxy(t) : activity)
                    : t == int.class ? Integer.parseInt(words[w++])
                    : t == long.class ? Long.parseLong(words[w++])
                    : t == boolean.class ? Boolean.parseBoolean(words[w++]) : words[w++];
        }
        // A null target makes the SDK.API methods static calls.
        Object result = method.invoke(dot < 0 ? activity : null, args);
        return method.getReturnType() == void.class ? VOID : result;
    }

    private static boolean isWord(Class<?> type) {
        return !type.isInterface() && !Context.class.isAssignableFrom(type);
    }

    // Unity's AndroidJavaProxy: prints each call it receives.
    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            List<String> described = Arrays.stream(args == null ? new Object[0] : args).map(UnityHost::describe).collect(Collectors.toList());
            System.out.println("  " + type.getSimpleName() + "." + m.getName() + "(" + String.join(", ", described) + ")");
            return null;
        });
    }

    private static String describe(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder fields = new StringBuilder();
        // Only public instance fields are printed, in getFields order; static fields are left out.
        for (Field f : value.getClass().getFields()) {
            try {
                fields.append(Modifier.isStatic(f.getModifiers()) ? "" : " " + f.getName() + "=" + f.get(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return value.getClass().getSimpleName() + " {" + fields + " }";
    }
}
