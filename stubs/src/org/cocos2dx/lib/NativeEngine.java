package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's C++ side (not rebuilt here). The C library in stubs/engine.c hands every
 * native call of the app to this class, which prints it as {@code engine: Class.method(args)} and
 * keeps it for tests to read. Calls that return a value answer from {@link #answer}: a test's own
 * setting, else the system property {@code engine.Class.method} of a run (a list: comma-separated).
 */
public final class NativeEngine {
    private static final List<String> calls = new ArrayList<>();
    private static final Map<String, Object> answers = new HashMap<>();

    private NativeEngine() {
    }

    /** Sets what the named call ("Class.method") answers from now on. */
    public static synchronized void answer(String name, Object value) {
        answers.put(name, value);
    }

    /** The calls received so far, each as {@code Class.method(arg, …)}. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        answers.clear();
    }

    static synchronized Object call(String name, String[] args) {
        String call = name + "(" + String.join(", ", Arrays.asList(args)) + ")";
        System.out.println("engine: " + call);
        calls.add(call);
        return answers.containsKey(name) ? answers.get(name) : System.getProperty("engine." + name);
    }

    static int callInt(String name, String[] args) {
        Object answer = call(name, args);
        return answer == null ? 0 : Integer.parseInt(answer.toString());
    }

    static boolean callBoolean(String name, String[] args) {
        Object answer = call(name, args);
        return answer != null && Boolean.parseBoolean(answer.toString());
    }

    static String[] callList(String name, String[] args) {
        Object answer = call(name, args);
        if (answer instanceof String[]) {
            return (String[]) answer;
        }
        return answer == null || answer.toString().isEmpty() ? new String[0] : answer.toString().split(",");
    }
}
