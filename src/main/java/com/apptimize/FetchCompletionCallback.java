/*
 * Listener that counts down a fetch. Each successful report stores the named group's tags in the
 * fetch task's manager and decrements the counter it was given. The decrement that reaches zero
 * submits the completion task to the manager's executor. A failure report counts down only under
 * the CONTINUE policy, after logging a warning; under any other policy it leaves the counter
 * untouched, so the completion waits for the counter to reach zero another way.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class FetchCompletionCallback implements ValueListener {
    final FetchTask fetchTask;
    final AtomicInteger fetchesRemaining;
    final Task completionCallback;
    final FailurePolicy failurePolicy;
    private static final String fetchFailedMessage = decode("");

    FetchCompletionCallback(FetchTask fetchTask, AtomicInteger fetchesRemaining, Task completionCallback, FailurePolicy failurePolicy) {
        this.fetchTask = fetchTask;
        this.fetchesRemaining = fetchesRemaining;
        this.completionCallback = completionCallback;
        this.failurePolicy = failurePolicy;
    }

    @Override
    public void onValuesChanged(String name, Set<String> tags) {
        fetchTask.manager.putGroup(name, tags);
        // decrementAndGet is atomic, so only the one call that sees zero submits the completion,
        // even when reports arrive concurrently.
        if (fetchesRemaining.decrementAndGet() == 0) {
            fetchTask.manager.executor.execute(completionCallback);
        }
    }

    @Override
    public void onValueChanged(String name) {
        if (failurePolicy == FailurePolicy.CONTINUE) {
            SdkLogger.warningTagged(TagManager.TAG, fetchFailedMessage);
            if (fetchesRemaining.decrementAndGet() == 0) {
                fetchTask.manager.executor.execute(completionCallback);
            }
        }
    }

    // Undoes the XOR encoding of the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
