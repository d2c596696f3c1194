/*
 * Wraps one Android view, held weakly, in a tree node that turns its state into a snapshot of
 * events and rules, logs those events and manages property overrides. update computes a snapshot
 * from this node's path and overrides, and applySnapshot updates the children, logs the events and
 * posts a layout pass. onTrack reacts to a tracked property change by resetting that override and
 * recomputing. toJson serializes the node and its tracked children through the dispatcher,
 * resolver and event log taken from the factory.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker implements ViewNode {
  static final String TAG = ViewTracker.class.getSimpleName();

  // Masked string table, decoded once when the class is loaded.
  static final String[] STRINGS = {
    decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
  };

  /**
   * Held weakly, so this node does not keep the view alive; each method that needs the view checks
   * for null and returns early or returns an empty result.
   */
  private final WeakReference<View> viewRef;
  private ViewState config;
  /**
   * Set by lock; after that, bind keeps the current state and index, and syncOverrides does
   * nothing unless forced.
   */
  private boolean frozen = false;
  private Integer index;

  final ActionResolver resolver;
  private final Dispatcher dispatcher;
  private final EventLog eventLog;
  private final ViewFactory factory;

  Snapshot snapshot;
  private Integer revision = null;

  /**
   * Nothing in this class adds entries; they are read into the snapshot context and the JSON
   * output, and reapplied by resetAll.
   */
  Map<OverrideKey<?, ?, ?>, Object> overrides;

  private List<ViewRule> rules = new ArrayList<>();
  private List<ViewNode> children;
  /**
   * While true, onTrack returns at once; resetAll sets it for the length of its loop and then
   * restores the previous value.
   */
  boolean suspended = false;

  /**
   * Keys whose onTrack is running, so a nested onTrack for the same key returns instead of
   * recursing.
   */
  private Set<OverrideKey<?, ?, ?>> pendingTracks = new HashSet<>();

  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 116;
          break;
        case 1:
          mask = 125;
          break;
        case 2:
          mask = 76;
          break;
        case 3:
          mask = 105;
          break;
        default:
          mask = 106;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public ViewTracker(View view, ViewState initialState, Integer initialViewIndex, ViewFactory factory) {
    this.viewRef = new WeakReference<>(view);
    this.config = initialState;
    this.index = initialViewIndex;
    this.overrides = new HashMap<>();
    this.factory = factory;
    this.resolver = factory.getResolver();
    this.dispatcher = factory.getDispatcher();
    this.eventLog = factory.getEventLog();
    this.children = new ArrayList<>();
    this.snapshot = Snapshot.empty();
  }

  @Override
  public void reload() {
    // Updates before collecting children, so the child pass in applySnapshot runs over the
    // previous children list.
    update();
    children = collectChildren();
  }

  @Override
  public void bind(ViewState nextState, Integer nextViewIndex) {
    // Even when frozen, the update still runs with the old state and index.
    if (!frozen) {
      config = nextState;
      index = nextViewIndex;
    }
    update();
  }

  @Override
  public void lock() {
    frozen = true;
  }

  private Snapshot computeSnapshot() {
    View view = this.viewRef.get();
    if (view == null) return Snapshot.empty();
    Component path = this.buildPath(view);
    return config.getSnapshot().resolve(path, new ViewContext(resolver, view, overrides));
  }

  @Override
  public void update() {
    applySnapshot(computeSnapshot());
  }

  private void applySnapshot(Snapshot snapshot) {
    // Skips the whole pass when both the old and new snapshots are empty, so an idle view triggers
    // no child updates, logging or layout post.
    if (this.snapshot.isEmpty() && snapshot.isEmpty()) return;

    // Logs the event count of the outgoing snapshot, before it is replaced.
    DebugLog.log(STRINGS[18] + index + STRINGS[17] + this.snapshot.getEvents().size(), this.viewRef.get());
    this.snapshot = snapshot;

    // Children are updated before this node's events are logged and before its rules are replaced.
    for (ViewNode child : children) {
      child.update();
    }

    for (Event e : this.snapshot.getEvents()) {
      DebugLog.logEvent(STRINGS[19], e);
      eventLog.log(e.getPayload());
    }
    rules = this.snapshot.getRules();
    notifyLayout();
    revision = snapshot.getRevision();
  }

  @Override
  public JSONObject toJson() throws JSONException {
    return buildJson();
  }


  protected List<ViewNode> collectChildren(){
    List<ViewNode> wrappedSubviews = new ArrayList<>();
    final View view = viewRef.get();
    if (view == null) { return wrappedSubviews; }

    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      // The index passed is the position among all children, including untracked ones, so indexes
      // can skip values: if only children 0 and 2 are tracked, the nodes get 0 and 2.
      for (int i = 0, l = viewGroup.getChildCount(); i < l; i++) {
        if (factory.isTracked(viewGroup.getChildAt(i))) {
          wrappedSubviews.add(factory.createNode(viewGroup.getChildAt(i), this, i));
        }
      }
    }
    return wrappedSubviews;
  }

  @Override
  public void refreshChildren(){
    // Only the old nodes are asked to sync, each against the views reachable through the new
    // children, so any old node not found in that set clears its overrides.
    List<ViewNode> oldChildren = children;
    this.children = collectChildren();

    Set<ViewState> views = new HashSet<>();
    collectViews(views);

    for (ViewNode v: oldChildren) {
      v.syncOverrides(false, views);
    }
  }

  @Override
  public void collectViews(Set<ViewState> views) {
    // Depth-first; the node itself is not added, only its descendants.
    for (ViewNode child : children) {
      views.add(child);
      child.collectViews(views);
    }
  }

  private JSONObject buildJson() throws JSONException {
    dispatcher.sync();
    View view = this.viewRef.get();
    if (view == null) {
      return new JSONObject();
    }
    JSONObject output = buildViewJson(view);

    JSONArray wrap = new JSONArray();
    JSONArray actions = resolver.listActions(view);
    // Overrides are written into the action objects before the actions are added to the output.
    applyOverrides(view, actions);
    if (actions.length() == 0) {
      SdkLogger.verboseTagged(TAG, STRINGS[22] + view.getClass().getName());
    }

    for (ViewNode c : children) {
      wrap.put(c.toJson());
    }
    output.put(STRINGS[21], wrap);
    output.put(STRINGS[20], actions);
    return output;
  }

  private void applyOverrides(View view, JSONArray actions) throws JSONException {

    for (int i = 0; i < actions.length(); i++) {
      JSONObject action = actions.getJSONObject(i);
      // An override wins over the action's own value; containsKey is used so that a stored null
      // still wins.
      OverrideKey key = resolver.resolve(view, action.getString(STRINGS[0]));
      Object selectedValue;

      if (overrides.containsKey(key)) {
        selectedValue = overrides.get(key);
      } else {
        selectedValue = action.get(STRINGS[2]);
      }
      action.put(STRINGS[1], selectedValue);
    }
  }

  @Override
  public Snapshot getSnapshot() {
    return this.snapshot;
  }

  @Override
  public List<Component> getPaths() {
    View view = viewRef.get();
    if (view == null) { return new ArrayList<>(); }

    List<Component> paths = config.getPaths();
    // This node's own path is appended last, after the paths from its state.
    Component myselfPath = buildPath(view);
    paths.add(myselfPath);
    return paths;
  }

  protected Component buildPath(View view) {
    return ComponentFactory.create(view.getClass(), STRINGS[16], index);
  }

  private JSONObject buildViewJson(View view) throws JSONException {
    Point offset = DebugFlags.getOffset(view);
    JSONObject outputJson = new JSONObject();
    if (BuildFlags.debugViews) {
      outputJson.put(STRINGS[8], JSONObject.quote(view.toString()));
    }
    // The offset from DebugFlags is added to both left and top, so the coordinates are shifted by
    // the same point.
    outputJson.put(STRINGS[13], view.getLeft() + offset.x);
    outputJson.put(STRINGS[5], view.getClass().getName());
    outputJson.put(STRINGS[15], Component.toJson(getPaths()));
    outputJson.put(STRINGS[9], getActions(view));
    outputJson.put(STRINGS[11], buildDetails(view));
    outputJson.put(STRINGS[10], view.getWidth());
    outputJson.put(STRINGS[12], view.getTop() + offset.y);
    outputJson.put(STRINGS[14], view.getHeight());
    outputJson.put(STRINGS[7], DebugFlags.getDebugInfo(view));
    if (view instanceof ViewGroup) {
      outputJson.put(STRINGS[6], ChildInfo.describe((ViewGroup) view));
    }
    return outputJson;
  }


  private JSONObject buildDetails(View view) {
    return new ViewDetails(this, view);
  }

  protected JSONArray getActions(View view) {
    JSONArray output = new JSONArray();
    // Only clickable views report an action, a single fixed entry from the string table.
    if (view.isClickable()) {
      output.put(STRINGS[23]);
    }
    return output;
  }

  @Override
  public void syncOverrides(boolean force, Set<ViewState> views) {
    // Frozen nodes skip the check and their subtree unless forced, and children are always called
    // with force false, so a frozen descendant stops the recursion even under a forced call.
    if (!frozen || force) {
      if (!views.contains(this)) {
        clearOverrides();
      }
      for (ViewNode child : children) {
        child.syncOverrides(false, views);
      }
    }
  }

  private void clearOverrides() {
    resetAll(Collections.EMPTY_SET);
  }

  /**
   * For each override not in exceptions, reads the live value and posts a PropertySetTask with the
   * stored value unless the two are equal as JSON. A read or JSON failure is logged and counted as
   * a mismatch, so the value is posted anyway. The dispatcher is prepared even when the view is
   * gone.
   */
  void resetAll(Collection<OverrideKey> exceptions) {
    dispatcher.prepare();
    View view = viewRef.get();
    if (view == null) return;

    boolean wasSuspended = suspended;
    suspended = true;
    try {
      if (!overrides.isEmpty()) {
        for (Map.Entry<OverrideKey<?, ?, ?>, Object> entry : overrides.entrySet()) {
          OverrideKey k = entry.getKey();
          if (!exceptions.contains(k)) {
            boolean needsReset = true;
            try {
              if (JsonUtils.jsonEquals(k.read(view), entry.getValue())) { needsReset = false; }
            } catch (ViewException ex) {
              SdkLogger.warning(TAG, STRINGS[25] + k.getName(), ex);
            } catch (JSONException ex) {
              SdkLogger.warning(TAG, STRINGS[24] + k.getName(), ex);
            }

            if (needsReset) {
              dispatcher.postToView(view, new PropertySetTask(this, k, view, entry.getValue()));
            }
          }
        }
      }
    } finally {
      // Restores the previous value rather than false, so a nested call does not end an outer
      // suspension early.
      suspended = wasSuspended;
    }
  }

  private void resetOverride(OverrideKey key) {
    // Must run on the main thread; a reset is posted only when the key has an override and the
    // view is still alive.
    if (!AppRuntimeInfo.isOnMainThread()) { throw new IllegalStateException(STRINGS[26]); }
    if (!overrides.containsKey(key)) return;
    View view = viewRef.get();
    if (view == null) return;

    dispatcher.post(new ViewResetTask(this, key, view));
  }

  private void notifyLayout() {
    View view = viewRef.get();
    if (view == null) {
      return;
    }
    dispatcher.postLayout(view, new ViewPropertyApplier(this, view));
  }

  @Override
  public void onTrack(OverrideKey k, Method method) {
    if (suspended) return;
    if (pendingTracks.contains(k)) return;

    try {
      pendingTracks.add(k);
      if (BuildFlags.trackLog) {
        TrackLog.record(k, method);
      }

      // The override is reset before the snapshot is recomputed, so update sees the reset request
      // already posted.
      resetOverride(k);
      update();
    } finally {
      // Removed in finally, so the key is freed even if resetOverride throws off the main thread.
      pendingTracks.remove(k);
    }
  }

  protected WeakReference<View> getViewRef() {
    return viewRef;
  }

  @Override
  public void fireStartRules() {
    // Logs the event of each rule whose type equals one entry of the string table; fireEndRules
    // does the same for another entry.
    for (ViewRule r : rules) {
      if (r.getType().equals(STRINGS[4])) {
        eventLog.log(r.getEvent());
      }
    }
  }

  @Override
  public void fireEndRules() {
    for (ViewRule r : rules) {
      if (r.getType().equals(STRINGS[3])) {
        eventLog.log(r.getEvent());
      }
    }
  }
}
