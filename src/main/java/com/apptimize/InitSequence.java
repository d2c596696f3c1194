package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The start's ten steps, run in order on the worker by InitStepsTask. Every part made here is kept in a static
 * field, so each part can be found once the library has started.
 */
class InitSequence {
    static int counter;

    static ExperimentRuntime runtime;
    static Environment environment;
    static Repository repository;
    static Scheduler scheduler;
    static Gate gate;
    static ApptimizeOptions options;
    static SettingsProvider store;
    static SettingsProvider localStore;
    static RecordSync recordSync;
    static EventBuffer2 eventBuffer;
    static Fetcher fetcher;
    static ExperimentController controller;
    static EventSink sink;
    static InitializationCallback callback;
    static LifecycleSource lifecycleSource;
    static ActivityTracker activityTracker;
    static ActivityLifecycleTracker lifecycleTracker;
    static Dispatcher dispatcher;
    static ServiceBridge serviceBridge;
    static ViewFactory viewFactory;
    static ViewHierarchyReporter hierarchyReporter;
    static BitmapDrawableLoader bitmapLoader;
    static ConfigRefresher configRefresher;
    static SdkClient sdkClient;
    static AppSession session;
    static ViewEventHooker viewEventHooker;
    static ViewGroupHooker childHooker;
    static MessageChannel messageChannel;
    static TagManager tagGroups;
    static UserState userStates;

    /** The Context the host app handed to setup (an Activity is replayed to the trackers). */
    final Context context;
    final String appKey;
    /** This run's device id: the preference key a stored one would sit under is hidden. */
    final String deviceId = UUID.randomUUID().toString();

    InitSequence(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /** The runtime: event environment, timers and the worker. */
    void beginSetup() {
        environment = new Environment();
        repository = new Repository();
        scheduler = new Scheduler(TaskQueue.getInstance());
        runtime = new ExperimentRuntime(environment, repository, scheduler);
        runtime.platform = new Platform(context.getApplicationContext());
        runtime.start();
        Apptimize.environment = runtime;
    }

    /** The kill switch, checked against this build's crash and server lists. */
    void prepareState() {
        gate = new Gate(context.getApplicationContext(), runtime, true, false);
        Apptimize.runState = gate;
    }

    /** Default options (applied on the worker right after the start) and the method hooks. */
    void loadSettings() {
        options = new ApptimizeOptions();
        new ReasonTask(options, SetupReason.SETUP).run();
        DebugMode.setTestMode(false);
        DebugMode.setProductionMode(true);
        RolloutState.init(context, deviceId, options);
        DebugMode.initialize(context.getApplicationContext(), runtime, false, appKey, null);
    }

    /** The stores and what syncs them; the controller and the sink the events end in. */
    void registerComponents() {
        ThreadPoolExecutor dbExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        store = DatabaseHelper.getInstance(context.getApplicationContext(), StoreType.PRIMARY, dbExecutor);
        localStore = DatabaseHelper.getInstance(context.getApplicationContext(), StoreType.SECONDARY, dbExecutor);
        recordSync = new RecordSync(store, runtime);
        eventBuffer = EventBuffer2.create(store, runtime, Scheduler.defaultScheduler);
        fetcher = new Fetcher();
        controller = new ExperimentController(runtime);
        sink = new EventSink(controller);
        controller.sink = sink;
    }

    /** Events go to the sink; the app's activities are followed. */
    void attachListeners() {
        environment.attachSink(sink);
        callback = new InitializationCallback();
        controller.processedListener = callback.listener;
        lifecycleSource = new WrapperInstaller(context);
        activityTracker = new ActivityTracker(lifecycleSource, runtime, gate);
        lifecycleTracker = new ActivityLifecycleTracker(lifecycleSource, runtime, gate);
        dispatcher = new Dispatcher();
        lifecycleSource.register(new ResumeWatcher(dispatcher));
    }

    /** The bridge to the service process, the view layer and the config client. */
    void startServices() {
        serviceBridge = new ServiceBridge(scheduler, context.getApplicationContext(), environment);
        scheduler.setBridge(serviceBridge);
        serviceBridge.setHandler(new BridgeHandler() {
            /** Reply 3 with arg1 = 1: the runtime runs, started again if it was stopped. */
            @Override
            public void start() {
                if (!runtime.isRunning()) {
                    runtime.start();
                }
            }

            @Override
            public void stop() {
                runtime.stop();
            }
        });
        serviceBridge.sendRegister();
        viewFactory = new ViewFactory(new ActionResolver(), dispatcher, new EventLog(environment));
        ScrollViewRegistrar.register(viewFactory.getResolver());
        hierarchyReporter = new ViewHierarchyReporter(viewFactory);
        bitmapLoader = new BitmapDrawableLoader(context, dispatcher, Scheduler.executor, new NetworkClient(), runtime);
        bitmapLoader.setUriListener(hierarchyReporter);
        configRefresher = new ConfigRefresher(store, runtime, false);
        tagGroups = new TagManager(store, runtime, null, dispatcher, Scheduler.executor);
        List<Target> targets = new ArrayList<Target>();
        targets.add(bitmapLoader);
        userStates = new UserState(configRefresher, tagGroups);
        sdkClient = new SdkClient(configRefresher, store, localStore, targets, sink, controller, new ConfigEnvironment(),
                appKey, deviceId, deviceId, runtime, tagGroups::getGroups);
    }

    /** The session, told of the app's transitions; the controller applies configs with the start's parts. */
    void restoreData() {
        session = new AppSession(appKey, null, deviceId, null, DebugMode.getDebugInfo());
        lifecycleTracker.addListener(session);
        controller.client = sdkClient;
        controller.recordSync = recordSync;
        controller.userStates = userStates;
        controller.session = session;
        controller.deviceId = deviceId;
    }

    void applyDefaults() {
        Apptimize.dynamicVariables.clear();
        viewEventHooker = new ViewEventHooker(viewFactory);
        childHooker = new ViewGroupHooker(viewFactory);
        sdkClient.addObserver(viewFactory);
        sdkClient.addObserver(new Observer() {
            @Override
            public void onStart() {
            }

            @Override
            public void onChange(AppliedConfig oldConfig, AppliedConfig newConfig, Reason reason) {
            }

            /** The enrolment items that processing leaves are kept by RecordSync. */
            @Override
            public void onResult(ConfigSnapshot result) {
                recordSync.update(result.getEntries(), result.getItems());
            }
        });
    }

    /** The dashboard channel; the parts to stop when the runtime stops. */
    void scheduleWork() {
        messageChannel = new MessageChannel(appKey, AppRuntimeInfo.getSdkVersion(), deviceId, appKey, new EndpointProvider(DashboardEndpoint.get()),
                userStates, new VariableManager(userStates), runtime, false, true, false);
        messageChannel.register(activityTracker);
        messageChannel.setListener(new ForwardingListener(new Client(sdkClient.preview, dispatcher, viewFactory)));
        activityTracker.addListener(hierarchyReporter);
        hierarchyReporter.channel = messageChannel;
        runtime.addListener(new ShutdownTask());
    }

    /** The runtime is switched on and the facade handed its controller. */
    void finishSetup() {
        new EnableTask(new FeatureToggleCallback(runtime.getSettings())).run();
        Apptimize.controller = controller;
        controller.apply();
        Apptimize.initialized = true;
        DebugMode.markInitialized();
    }
}
