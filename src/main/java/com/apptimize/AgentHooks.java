package com.apptimize;

import java.lang.reflect.Method;

/** Points where a test agent can watch the SDK; nothing is attached in a normal run. */
class AgentHooks {
    interface TaskObserver {
        void beforeTask(Object task);

        void afterTask();
    }

    interface MethodTracker {
        void enter(Method method, int argCount);

        void exit();
    }

    static TaskObserver observer;
    static MethodTracker tracker;

    static void log(String message) {
    }

    static void trace(String message) {
    }
}
