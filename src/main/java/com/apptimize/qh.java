package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class qh implements TaskTimer {

    static final String i;

    private final t7 j;

    final l8 a;

    private final ListenerRegistry g;

    private EventUploader h;

    iu e;

    Map<String, Set<String>> c = Collections.emptyMap();

    private final ExperimentRuntime d;

    final ExecutorService b;

    final Dispatcher f;

    private static final String[] k;

    static {
        // Decode the obfuscated string table
        String[] encoded = {"", "", "", ""};
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        k = strings;
        i = qh.class.getSimpleName();
    }

    public nz a() {
        return this.j;
    }

    public synchronized void a(iu callback2) {
        this.e = callback2;
    }

    public qh(SettingsProvider provider, ExperimentRuntime config2, l8 store, Dispatcher hook, ExecutorService executor2) {
        this.g = new ListenerRegistry(this, provider, config2);
        this.a = store;
        this.j = new t7(this, null);
        this.d = config2;
        this.b = executor2;
        this.f = hook;
        this.g.addListener(ListenerRegistry.listenerKey, new l4(this));
        try {
            this.h = new MethodRegistrar(this).register(k[0], qh.class.getDeclaredMethod("", Map.class)).build(config2.getScheduler());
        } catch (NoSuchMethodException e) {
            SdkLogger.warning(i, k[1], e);
        }
        start();
    }

    @Override
    public synchronized long getDelay() {
        return Codec.mapHash(this.c);
    }

    @Override
    public synchronized void start() {
        this.g.start();
    }

    @Override
    public void stop() {
        this.g.stop();
    }

    @Override
    public void reset() {
        this.h.refresh(getDelay());
    }

    private synchronized void a(Map<String, Set<String>> values) {
        this.c = Collections.unmodifiableMap(new HashMap(values));
        this.h.call(k[3], getDelay(), this.c);
    }

    public synchronized void a(String axis, Set<String> tags2) {
        Map<String, Set<String>> newValues = new HashMap(this.c);
        newValues.put(axis, tags2);
        a(newValues);
    }

    private synchronized void a(Set<String> axes) {
        Map<String, Set<String>> newValues = new HashMap(this.c);
        newValues.keySet().retainAll(axes);
        a(newValues);
    }

    public synchronized Map<String, Set<String>> g() {
        return this.c;
    }

    public jv f() {
        return new jv(this);
    }

    static Set<String> a(FilterRule actions, StateSnapshot snapshot) {
        try {
            o3 collector = new o3(snapshot);
            if (actions.matches(new oa(collector))) {
                throw new ConfigException(k[2]);
            }
            return o3._access$300(collector);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static void access$700(qh manager, Set set) {
        manager.a(set);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
