/*
 * Records user interactions and Activity lifecycle phases as per-thread trees of timed TraceUnit
 * nodes. Each entry hook (click, item click, item selected, menu item, page selected, onCreate)
 * builds a root TraceUnit with its own engine and EventTrace and resets the thread's stack.
 * enterMethod and processEnterCustom then register child units under the current unit and push
 * them. exitMethod and processExitCustom complete the top unit, pop it and add its duration to the
 * parent. The two ThreadLocals hold the current unit and the stack of open units for each thread,
 * and every path keeps the current unit equal to the stack top. endEventTrace clears that state,
 * finishes the EventTrace and hands it to Harvest when the root lasted at least the configured
 * threshold.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.api.v2.ISystemTrace;
import com.networkbench.agent.impl.event.trace.EventTrace;
import com.networkbench.agent.impl.event.trace.TraceUnit;
import com.networkbench.agent.impl.logging.AgentLogger;
import com.networkbench.agent.impl.logging.DebugLog;
import com.networkbench.agent.impl.logging.LoggerFactory;
import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.harvest.HarvestAdapter;
import com.networkbench.agent.impl.util.AgentConfig;
import com.networkbench.agent.impl.util.TraceDump;
import com.networkbench.agent.impl.tracing.TracingInactiveException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class NBSEventTraceEngine extends HarvestAdapter {
    /**
     * Prefix of the view description when an action has no view, e.g. "Initiate PageSelected".
     */
    private static final String INITIATE = "Initiate ";
    private static final AgentLogger log = LoggerFactory.getLogger();
    /**
     * Unit that new children attach to on this thread; getCurrentAvaliableEngine reaches the
     * active engine only through it.
     */
    private static ThreadLocal<TraceUnit> threadLocalTrace = new ThreadLocal();
    /**
     * Open units on this thread, root at the bottom; startEventTrace replaces it with a fresh
     * empty stack for each new action.
     */
    private static ThreadLocal<TraceStack<TraceUnit>> threadLocalTraceStack = new ThreadLocal();
    /**
     * Supplies the UI-thread check and thread id/name; while it is null, enterMethod, exitMethod
     * and their custom variants return without recording anything.
     */
    private static ISystemTrace systemTrace;
    /**
     * Filled lazily by getView from AgentConfig and kept for later calls.
     */
    private static Context appContext = null;
    /**
     * Looked up by reflection from the class of the first non-MenuItem object passed to getView,
     * then reused for every later call.
     */
    private static Method sh_menuItem_getTitle;
    private static final String RESOURCE_ID = "Resource Id: ";
    private static final String TOUCH_ON = "Touch on ";
    /**
     * Tree of units for one root action; built in the constructor around the root unit.
     */
    private EventTrace eventTrace;

    /**
     * endEventTrace matches these suffixes by substring against the root name, e.g. root
     * "MyListener#Clicked" contains "#Clicked".
     */
    public static final String LIFECYCLE = "#LifeCycle";
    public static final String Clicked = "#Clicked";
    public static final String ItemClicked = "#ItemClicked";
    public static final String ItemSelected = "#ItemSelected";
    public static final String MenuItemClick = "#MenuItemClick";
    public static final String OptionsItemSelected = "#OptionsItemSelected";
    public static final String PageSelected = "#PageSelected";

    /**
     * Names of the child units opened by the lifecycle hooks below.
     */
    public static final String ONCREATE = "onCreate";
    public static final String ONRESUME = "onResume";
    public static final String ONSTART = "onStart";

    public static final String NBS_TRACE_TYPE = "Lcom/networkbench/agent/impl/tracing/Trace;";


    /**
     * Shared by every thread, since the field is static.
     */
    public static void setSystemTrace(ISystemTrace systemTrace) {
        NBSEventTraceEngine.systemTrace = systemTrace;
    }

    /**
     * Callers set the root unit's engine field back to the new engine, so any unit can reach its
     * EventTrace.
     */
    protected NBSEventTraceEngine(TraceUnit eventTrace) {
        this.eventTrace = new EventTrace(eventTrace);
    }

    /**
     * Starts the action with no description.
     */
    public static void startEventTrace(String actionName, ListenerActionType actionType) {
        startEventTrace(actionName, actionType, null);
    }

    /**
     * Builds a root unit whose metric name is "MobileView/OpEvent/" plus the name, e.g.
     * "MobileView/OpEvent/MyListener#Clicked". Any unfinished action on this thread is dropped
     * without being reported, because the current unit and stack are replaced. A null actionType
     * fails on .order and lands in the inner catch.
     */
    public static void startEventTrace(String name, ListenerActionType actionType, String description) {
        try {
            try {
                TraceUnit nbsEventTraceUnit = new TraceUnit();

                nbsEventTraceUnit.name = name;
                nbsEventTraceUnit.metricName = "MobileView/OpEvent/" + name;
                nbsEventTraceUnit.entryTimestamp = System.currentTimeMillis();
                nbsEventTraceUnit.actionOrder = actionType.order;
                nbsEventTraceUnit.activityName = Harvest.currentActivityName;
                nbsEventTraceUnit.description = description;
                nbsEventTraceUnit.originName = name;

                // With the current unit removed and the stack empty, pushTraceContext puts the
                // root at the bottom and makes it current.
                threadLocalTrace.remove();
                threadLocalTraceStack.set(new TraceStack());
                NBSEventTraceEngine tracerEngine = new NBSEventTraceEngine(nbsEventTraceUnit);
                nbsEventTraceUnit.engine = tracerEngine;
                pushTraceContext(nbsEventTraceUnit);
            } catch (Throwable err) {
                log.error("eventV2: Caught error while initializing Tracer, shutting it down", err);

                // Both ThreadLocals are cleared so later enter and exit calls find no engine and
                // return early.
                threadLocalTrace.remove();
                threadLocalTraceStack.remove();
            }
        } catch (Exception e) {
            log.debug("error: " + e);
        }
    }

    /**
     * Ends the current action only when its root name contains the given text. It reports the
     * action only when the tree serializes and its duration reaches the threshold.
     */
    public static void endEventTrace(String name) {
        try {
            NBSEventTraceEngine tracerEngine = null;
            try {
                // Null here means this thread has no active action, so nothing is touched.
                if (getCurrentTrace() == null)
                    return;
                tracerEngine = getCurrentTrace().engine;
            } catch (Throwable e) {
                DebugLog.debug("get nowTracer error!");
            }
            // State is cleared before the name check, so a non-matching name still ends tracing on
            // this thread and its EventTrace is not reported.
            threadLocalTrace.remove();
            threadLocalTraceStack.get().clear();
            if (tracerEngine == null)
                return;
            // Substring match: onPostResumeEvent passes the full "MainActivity#LifeCycle", while
            // the click hooks pass only "#Clicked".
            if (!tracerEngine.eventTrace.rootTrace.name.contains(name)) {
                return;
            }

            // Finishes the tree before it is serialized and measured.
            tracerEngine.eventTrace.finish();

            if (tracerEngine.eventTrace.asJsonArray() == null) {
                log.error("eventV2: jsonArray == null");
                return;
            }
            long duration = tracerEngine.eventTrace.rootTrace.getDuration();
            long threshold = AgentConfig.getInstance().getEventTraceThreshold();
            // Example: with a threshold of 100 ms, a 120 ms action is sent to Harvest and an 80 ms
            // one is dropped.
            if (duration >= threshold) {
                Harvest.addEventTraceV2(tracerEngine.eventTrace);
            }
        } catch (Exception e) {
            log.debug("error: " + e);
        }
    }

    /**
     * Returns the engine of this thread's current unit, or null when no action is active.
     */
    public static NBSEventTraceEngine getCurrentAvaliableEngine() {
        if (threadLocalTrace == null || threadLocalTrace.get() == null) {
            return null;
        }
        return threadLocalTrace.get().engine;
    }

    /**
     * Child units store this as their parentScope. Off the UI thread the root's backgroundScope is
     * used; on the UI thread, or while systemTrace is null, the root's metric name is used.
     */
    public static String getCurrentScope() {
        try {
            NBSEventTraceEngine eventTracer = getCurrentAvaliableEngine();
            if (eventTracer == null) {
                return null;
            }
            if (systemTrace != null && !systemTrace.isUIThread()) {
                return eventTracer.eventTrace.rootTrace.backgroundScope;
            } else {
                return eventTracer.eventTrace.rootTrace.metricName;
            }
        } catch (Throwable err) {
            log.error("Caught error while calling getCurrentScope()", err);
            return null;
        }
    }


    /**
     * When no unit is current, installs the given one with a fresh stack that holds it, or an
     * empty stack if it is null. When a unit is current and null is given, re-syncs the current
     * unit to the stack top. A non-null argument is ignored while a unit is current.
     */
    private static void loadTraceContext(TraceUnit trace) {

        if (threadLocalTrace.get() == null) {
            threadLocalTrace.set(trace);
            threadLocalTraceStack.set(new TraceStack());
            if (trace == null)
                return;
            threadLocalTraceStack.get().push(trace);
        } else {
            if (trace == null) {
                // An empty stack leaves no unit to resume, so the current unit is cleared.
                if (threadLocalTraceStack.get().isEmpty()) {
                    threadLocalTrace.set(null);
                    return;
                }
                TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                threadLocalTrace.set(parentTrace);
            }
        }
    }


    /**
     * Opens a child with no parameters, under the current unit.
     */
    public static void enterMethod(String name) {
        enterMethod((TraceUnit) null, name, (ArrayList) null);
    }


    /**
     * Returns null for null or empty input and keeps at most the first 50 characters, e.g. an
     * 80-character label becomes its first 50.
     */
    private static String charSeqToStr(CharSequence cs) {
        final int maxLen = 50;
        String s = null;
        if (cs != null && cs.length() > 0) {
            s = cs.toString();
            if (s.length() > maxLen) {
                s = s.substring(0, maxLen);
            }
        }
        return s;
    }

    /**
     * Returns the first non-null description among the direct children; it does not recurse, since
     * getViewDesc looks at one view only.
     */
    public static String guessViewDesc(View view) {
        // Only a LinearLayout's children are searched for a description.
        if (view == null)
            return null;
        if (!(view instanceof LinearLayout)) {
            return null;
        }

        String desc = null;
        LinearLayout layout = (LinearLayout) view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            desc = getViewDesc(v);
            if (desc != null)
                return desc;
        }

        // Always null here, as any found description returned earlier.
        return desc;
    }

    /**
     * Content description takes priority over TextView text; both are truncated to 50 characters.
     */
    private static String getViewDesc(View view) {
        if (view == null)
            return null;
        String desc = charSeqToStr(view.getContentDescription());
        if (desc == null) {
            if (view instanceof TextView) {
                desc = charSeqToStr(((TextView) view).getText());
            }
        }
        return desc;
    }

    /**
     * Same as enterMethod(name) but attaches parameter values to the new child.
     */
    public static void enterMethod(String name, ArrayList<String> paramValues) {
        enterMethod((TraceUnit) null, name, paramValues);
    }


    /**
     * Any exception is swallowed, so a failure here never propagates to the caller.
     */
    public static void onClickEventEnter(View view, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            onUserAction(ListenerActionType.Clicked, view, true, listenerName);
        } catch (Exception e) {
        }
    }

    /**
     * Resolves a description in order: the view's own description, the first described
     * LinearLayout child, "Resource Id: " plus the resource entry name, then "Touch on " plus the
     * view's simple class name, e.g. "Touch on Button". It records the action to Harvest and then
     * starts a new event trace.
     */
    private static void onUserAction(ListenerActionType action, View view, boolean startEventTrace, String listenerName) {
        if (!startEventTrace)
            return;

        String viewDesc;
        if (view != null) {
            viewDesc = getViewDesc(view);
            if (viewDesc == null)
                viewDesc = guessViewDesc(view);
            if (viewDesc == null) {
                String entryName = getViewEntryNameOrID(view);
                if (entryName == null)
                    viewDesc = TOUCH_ON + view.getClass().getSimpleName();
                else
                    viewDesc = RESOURCE_ID + entryName;

            }
        } else {
            // The enum does not override toString, so this yields the constant name.
            viewDesc = INITIATE + action.toString();
        }

        String displayName;
        // The display name falls back to the current activity, e.g. "MainActivity#Clicked".
        if (listenerName == null)
            displayName = Harvest.currentActivityName + "#" + action.name();
        else
            displayName = listenerName + "#" + action.name();

        // Taken after the description; null when there is no view.
        String info = guessViewInformation(view);
        Harvest.addActionAndInteraction("on" + action.name(), viewDesc, info);
        startEventTrace(displayName, action, viewDesc);
    }

    /**
     * Formats the view id in hex, plus "#" and the tag when present. Example: id 255 gives "0xff",
     * and View.NO_ID (-1) gives "0xffffffff".
     */
    public static String guessViewInformation(View view) {
        if (view == null)
            return null;
        String id = "0x" + Integer.toHexString(view.getId());
        Object tag = view.getTag();
        if (tag != null) {
            return id + "#" + tag.toString();
        }
        return id;
    }

    /**
     * Ends the action only if its root name contains "#Clicked".
     */
    public static void onClickEventExit() {
        endEventTrace(Clicked);
    }

    /**
     * The listener's short class name becomes the display-name prefix.
     */
    public static void onItemClickEnter(View view, int position, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            onUserAction(ListenerActionType.ItemClicked, view, true, listenerName);
        } catch (Exception e) {
        }
    }

    public static void onItemClickExit() {
        endEventTrace(ItemClicked);
    }

    public static void onItemSelectedEnter(View view, int position, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            onUserAction(ListenerActionType.ItemSelected, view, true, listenerName);
        } catch (Exception e) {
        }
    }

    public static void onItemSelectedExit() {
        endEventTrace(ItemSelected);
    }

    /**
     * Passes no view, so the description is "Initiate PageSelected".
     */
    public static void onPageSelectedEnter(int position, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            onUserAction(ListenerActionType.PageSelected, null, true, listenerName);
        } catch (Exception e) {
        }
    }

    public static void onPageSelectedExit() {
        endEventTrace(PageSelected);
    }

    /**
     * Wraps a menu item's title in a detached View's content description, so menu clicks reuse the
     * view description path. Returns null while no app context is known, or when no title is found.
     */
    private static View getView(Object obj) {
        if (obj == null)
            return null;
        // The context is cached after the first successful lookup; without it no View can be
        // built.
        if (appContext == null)
            appContext = AgentConfig.getInstance().getAppContext();
        if (appContext == null)
            return null;

        String title = null;
        if (obj instanceof MenuItem) {
            // A MenuItem's toString is used as its title.
            title = obj.toString();
        } else {
            try {
                if (sh_menuItem_getTitle == null) {
                    sh_menuItem_getTitle = obj.getClass().getMethod("getTitle");
                }
                if (sh_menuItem_getTitle != null) {
                    // An object of another class than the one the Method came from makes invoke
                    // throw, which is caught and leaves title null.
                    CharSequence cs = (CharSequence) sh_menuItem_getTitle.invoke(obj, (Object[]) null);
                    if (cs != null) {
                        title = cs.toString();
                    }
                }
            } catch (Exception e) {
            }
        }
        if (title == null)
            return null;
        // The detached view only carries the title, which getViewDesc reads first.
        View v = new View(appContext);
        v.setContentDescription(title);
        return v;
    }

    public static void onMenuItemClickEnter(Object item, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            // When getView returns null, onUserAction uses "Initiate MenuItemClick" as the
            // description.
            View view = getView(item);
            onUserAction(ListenerActionType.MenuItemClick, view, true, listenerName);
        } catch (Exception e) {
        }
    }

    public static void onMenuItemClickExit() {
        endEventTrace(MenuItemClick);
    }

    public static void onOptionsItemSelectedEnter(Object item, Object listener) {
        try {
            String listenerName = NBSEventTraceEngine.getShortClassName(listener);
            // Uses the same title-to-View path as menu item clicks.
            View view = getView(item);
            onUserAction(ListenerActionType.OptionsItemSelected, view, true, listenerName);
        } catch (Exception e) {
        }
    }

    public static void onOptionsItemSelectedExit() {
        endEventTrace(OptionsItemSelected);
    }

    /* trace api*/
    public static void processEnterCustom(String name, ArrayList<String> paramValues) {
        // Entry path off the UI thread. With no current unit it starts a new root: raw name as
        // metric, CustomAction order, empty activity and description, its own engine, and a fresh
        // stack. Otherwise it re-syncs to the stack top and registers a child. The unit is then
        // pushed and stamped.
        try {
            TraceUnit childTrace;
            if (threadLocalTrace.get() == null) {
                threadLocalTrace.remove();
                threadLocalTraceStack.set(new TraceStack());
                TraceUnit nbsEventTraceUnit = new TraceUnit();
                nbsEventTraceUnit.name = name;
                nbsEventTraceUnit.metricName = name;
                nbsEventTraceUnit.entryTimestamp = System.currentTimeMillis();
                nbsEventTraceUnit.actionOrder = ListenerActionType.CustomAction.order;
                nbsEventTraceUnit.activityName = "";
                nbsEventTraceUnit.description = "";
                nbsEventTraceUnit.originName = name;
                nbsEventTraceUnit.engine = new NBSEventTraceEngine(nbsEventTraceUnit);
                childTrace = nbsEventTraceUnit;
            } else {
                // A current unit with an empty stack has no parent to attach to, so the state is
                // cleared and the call ends.
                if (threadLocalTraceStack.get().isEmpty()) {
                    DebugLog.debug("processCustom threadlocalTrace is null!");
                    threadLocalTrace.set(null);
                    return;
                }
                TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                threadLocalTrace.set(parentTrace);
                // Null when no engine is reachable; handled below.
                childTrace = registerNewTrace(name);
            }

            if (null == childTrace) {
                DebugLog.debug("processCustom error: null == childTrace");
                return;
            }

            pushTraceContext(childTrace);

            // Read after the push, so a new root gets its own backgroundScope or metric name.
            childTrace.parentScope = getCurrentScope();
            childTrace.addAttributes(paramValues);
            // Entry time is stamped again after setup, so setup work is not counted in the unit's
            // duration.
            childTrace.entryTimestamp = System.currentTimeMillis();
        } catch (Throwable e) {
            // Any failure discards this thread's trace state.
            threadLocalTrace.remove();
            threadLocalTraceStack.remove();
            DebugLog.debug("name " + name + " processCustom add new trace failed! + e" + e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * Exit path off the UI thread. It stamps the exit time and the thread identity, which is
     * filled only once while threadId is 0.
     */
    public static void processExitCustom(String name) {
        try {
            TraceUnit trace = threadLocalTrace.get();

            if (trace == null) {
                DebugLog.debug("processExitCustom current NBSEventTraceUnit is null");
                return;
            }

            trace.exitTimestamp = System.currentTimeMillis();

            if (trace.threadId == 0L && systemTrace != null) {
                trace.threadId = systemTrace.getCurrentThreadId();
                trace.threadName = systemTrace.getCurrentThreadName();
            }

            // When only the root is open, the whole action is ended by its own root name, which
            // always matches, so it is reported if it passes the threshold.
            if (threadLocalTraceStack.get().size() == 1) {//notify first trace finish
                TraceUnit firstTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                endEventTrace(firstTrace.engine.eventTrace.rootTrace.name);
                return;
            }

            try {
                // complete may raise TracingInactiveException; the handler then drops this
                // thread's state.
                trace.complete();
            } catch (TracingInactiveException e) {
                threadLocalTrace.remove();
                threadLocalTraceStack.remove();
                return;
            }

            TraceUnit childTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).pop();
            if (threadLocalTraceStack.get().empty()) {
                return;
            } else {
                // The parent becomes current and absorbs the child's time, e.g. a 30 ms child adds
                // 30 to childrenDuration.
                TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                threadLocalTrace.set(parentTrace);
                parentTrace.childrenDuration += trace.getDuration();
            }

        } catch (Throwable err) {
            log.error("eventV2: Caught error while calling exitMethod()", err);
        }
    }

    /**
     * Dispatches on the thread. The UI thread goes to enterMethod, which needs an action already
     * in progress; other threads go to processEnterCustom, which can start a root itself.
     */
    public static void enterMethodCustom(TraceUnit trace, String name, ArrayList<String> paramValues) {
        try {
            if (systemTrace == null) {
                return;
            }
            if (systemTrace.isUIThread()) {
                enterMethod(trace, name, paramValues);
            } else {
                processEnterCustom(name, paramValues);
            }
        } catch (Exception e) {
            log.debug("error: " + e);
        }
    }


    /**
     * Acts only when the current unit's name starts with "<_TY_C_API>". If the current name
     * differs from the given one, the current unit is popped without completing and the top is
     * re-synced; the named unit stays open for a later call. On a match, the UI thread uses
     * exitMethod(true) and other threads use processExitCustom.
     */
    public static void exitMethodCustom(String name) {
        try {

            if (systemTrace == null) {
                return;
            }

            TraceUnit trace = threadLocalTrace.get();

            if (trace == null) {
                log.warn("exitMethodCustom: threadLocalTrace is null");
                return;
            }

            if (!trace.name.startsWith("<_TY_C_API>")) {
                DebugLog.debug("error exit trace, ignore");
                return;
            }

            if (!trace.name.equals(name)) {// find parent
                ((TraceStack) threadLocalTraceStack.get()).pop();
                if (threadLocalTraceStack.get().empty()) {
                    threadLocalTrace.set(null);
                } else {
                    TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                    threadLocalTrace.set(parentTrace);
                }
                return;
            }

            if (systemTrace.isUIThread()) {
                exitMethod(true);
            } else {
                processExitCustom(name);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only on the UI thread while an action is active. It re-syncs context, registers a child
     * under the current unit, pushes it and stamps scope, parameters and entry time.
     */
    public static void enterMethod(TraceUnit trace, String name, ArrayList<String> paramValues) {
        try {
            try {
                if (systemTrace == null) {
                    return;
                }
                if (!systemTrace.isUIThread()) {
                    return;
                }
                NBSEventTraceEngine eventTracer = getCurrentAvaliableEngine();
                if (eventTracer == null) {
                    return;
                }
                long now = System.currentTimeMillis();

                long rootStartTimestamp = eventTracer.eventTrace.timestamp;
                long topEndTimestamp = eventTracer.eventTrace.lastTimestamp;

                loadTraceContext(trace);
                // Can raise TracingInactiveException when the EventTrace rejects the child; that
                // case is only logged below.
                TraceUnit childTrace = registerNewTrace(name);
                pushTraceContext(childTrace);

                childTrace.parentScope = getCurrentScope();
                childTrace.addAttributes(paramValues);
                childTrace.entryTimestamp = System.currentTimeMillis();
            } catch (TracingInactiveException e) {
                log.debug("eventV2: tracing inactive!");
            } catch (Throwable err) {
                log.error("eventV2: Caught error while calling enterMethod()", err);
            }
        } catch (Exception e) {
            log.debug("error: " + e);
        }
    }

    /**
     * Creates a child linked to the current unit's UUID and adds it to both the EventTrace and the
     * parent's children. It does not push; callers do that. Returns null when there is no engine
     * or current unit.
     */
    private static TraceUnit registerNewTrace(String name) throws TracingInactiveException {
        NBSEventTraceEngine eventTracer = getCurrentAvaliableEngine();

        if (null == eventTracer)
            return null;

        if (getCurrentTrace() == null)
            return null;

        TraceUnit parentTrace = getCurrentTrace();

        TraceUnit childTrace = new TraceUnit(name, parentTrace.myUUID, eventTracer);
        // e.g. "onCreate" becomes "MobileView/Activity/onCreate".
        childTrace.metricName = NBSEventTraceEngine.formatActivityMetricName(name);
        try {
            eventTracer.eventTrace.addTrace(childTrace);
        } catch (Exception e) {
            throw new TracingInactiveException();
        }
        parentTrace.addChild(childTrace);

        return childTrace;
    }

    public static String formatActivityMetricName(String name) {
        return "MobileView/Activity/" + name;
    }

    /**
     * Same as the activity form with a Background prefix, e.g. "MobileView/Background/sync".
     */
    public static String formatActivityBackgroundMetricName(String name) {
        return "MobileView/Background/" + name;
    }

    /**
     * Closes the top unit on the UI thread. With applyAll false, a unit named with the
     * "<_TY_C_API>" prefix is popped without completing, so lifecycle exits never complete custom
     * units; exitMethodCustom passes true to complete them.
     */
    public static void exitMethod(boolean applyAll) {
        try {
            try {
                if (systemTrace == null) {
                    return;
                }
                if (!systemTrace.isUIThread()) {
                    return;
                }
                TraceUnit trace = threadLocalTrace.get();

                if (trace == null) {
                    log.warn("eventV2: threadLocalTrace is null");
                    return;
                }

                if (!applyAll && trace.name.startsWith("<_TY_C_API>")) {
                    ((TraceStack) threadLocalTraceStack.get()).pop();
                    if (threadLocalTraceStack.get().empty()) {
                        threadLocalTrace.set(null);
                        DebugLog.debug("error trace pop ,now threadloacaltraceStack is empty");
                    } else {
                        TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                        threadLocalTrace.set(parentTrace);
                        DebugLog.debug("error trace pop");
                    }
                    return;

                }

                // Exit time is stamped before complete so the duration is final.
                trace.exitTimestamp = System.currentTimeMillis();

                // Thread identity is recorded only once, while threadId is still 0.
                if (trace.threadId == 0L && systemTrace != null) {
                    trace.threadId = systemTrace.getCurrentThreadId();
                    trace.threadName = systemTrace.getCurrentThreadName();
                }
                try {
                    trace.complete();
                } catch (TracingInactiveException e) {
                    threadLocalTrace.remove();
                    threadLocalTraceStack.remove();
                    return;
                }
                // After the pop, an empty stack clears the current unit; otherwise the parent
                // resumes and adds the child's duration to childrenDuration.
                TraceUnit childTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).pop();
                if (threadLocalTraceStack.get().empty()) {
                    threadLocalTrace.set(null);
                    DebugLog.debug("threadLocalTrace set to null");
                } else {
                    TraceUnit parentTrace = (TraceUnit) ((TraceStack) threadLocalTraceStack.get()).peek();
                    threadLocalTrace.set(parentTrace);
                    parentTrace.childrenDuration += trace.getDuration();
                }

            } catch (Throwable err) {
                log.error("eventV2: Caught error while calling exitMethod()", err);
            }
        } catch (Exception e) {
            log.debug("error: " + e);
        }
    }

    /**
     * Ignores null and does nothing if this thread has no stack. It skips the push when the unit
     * is already on top (identity check), so repeated pushes of one unit do not stack it twice. It
     * always makes the unit current.
     */
    private static void pushTraceContext(TraceUnit context) {
        if (context == null) {
            return;
        }
        TraceStack stack = (TraceStack) threadLocalTraceStack.get();
        if (stack == null) {
            DebugLog.debug("traceStack is null");
            return;
        }
        if (((TraceStack) threadLocalTraceStack.get()).empty()) {
            ((TraceStack) threadLocalTraceStack.get()).push(context);
            DebugLog.debug("traceStack is empty + 1");
        } else if (((TraceStack) threadLocalTraceStack.get()).peek() != context) {
            ((TraceStack) threadLocalTraceStack.get()).push(context);
            DebugLog.debug("traceStack size is " + ((TraceStack) threadLocalTraceStack.get()).size());
        }

        threadLocalTrace.set(context);
    }

    /**
     * The root fallback finds its engine through the same current unit, so in practice this
     * returns the current unit when one is set and null otherwise.
     */
    public static TraceUnit getCurrentTrace() throws TracingInactiveException {
        TraceUnit nbsEventTraceUnit = (TraceUnit) threadLocalTrace.get();
        return nbsEventTraceUnit != null ? nbsEventTraceUnit : getRootTrace();
    }

    /**
     * Parameters of the current unit, or null when none is current.
     */
    public static Map<String, Object> getCurrentTraceParams() throws TracingInactiveException {
        if (getCurrentTrace() == null)
            return null;

        return getCurrentTrace().getParams();
    }


    /**
     * Null values are ignored, and TracingInactiveException is swallowed.
     */
    public static void setCurrentTraceParam(String name, Object value) {
        try {
            if (getCurrentTrace() == null)
                return;

            getCurrentTrace();
            if (value != null) {
                getCurrentTrace().getParams().put(name, value);
            }
        } catch (TracingInactiveException e) {
        }
    }

    /**
     * Renaming the root changes what endEventTrace later matches against.
     */
    public static void setCurrentDisplayName(String name) {
        try {
            if (getCurrentTrace() == null)
                return;

            getCurrentTrace().name = name;
        } catch (TracingInactiveException e) {
        }
    }

    /**
     * Adds a finished unit to this engine's tree; errors from storeTrace are logged, not thrown.
     */
    public void storeCompletedTrace(TraceUnit trace) {

        TraceDump.dump(trace.toString());
        if (trace == null)
            return;
        try {
            this.eventTrace.storeTrace(trace);
        } catch (Throwable err) {
            NBSEventTraceEngine.log.error("eventV2: Caught error while calling storeCompletedTrace()", err);
        }
    }

    /**
     * A missing EventTrace surfaces as a NullPointerException, which is turned into
     * TracingInactiveException.
     */
    public static TraceUnit getRootTrace() throws TracingInactiveException {
        NBSEventTraceEngine eventTracer = getCurrentAvaliableEngine();
        if (eventTracer == null) {
            return null;
        }
        try {
            return eventTracer.eventTrace.rootTrace;
        } catch (NullPointerException e) {
            throw new TracingInactiveException();
        }
    }

    /**
     * Starts an "Activity#LifeCycle" action of type View and opens an "onCreate" child. Expected
     * order: onCreate, onStart, onPostCreate, then onPostResume; each exitMethod(false) closes
     * whichever unit is on top.
     */
    public static void onCreateEvent(String activityName) {
        Harvest.currentActivityName = activityName;
        String displayName = Harvest.currentActivityName + LIFECYCLE;
        startEventTrace(displayName, ListenerActionType.View);

        DebugLog.debug("onCreateEvent");
        enterMethod(ONCREATE);
    }

    public static void onStartEvent(String activityName) {
        DebugLog.info("onStartEvent");
        // Opens onStart on top of whatever is open, nested under onCreate when onCreate has not
        // been closed.
        enterMethod(ONSTART);
    }

    public static void onPostCreateEvent(String activityName) {
        Harvest.currentActivityName = activityName;
        // Closes the top unit, usually onStart, before onResume opens.
        exitMethod(false);

        DebugLog.info("onPostCreateEvent");
        enterMethod(ONRESUME);
    }

    public static void onPostResumeEvent(String activityName) {

        exitMethod(false);
        // Must match the name from onCreateEvent for endEventTrace's substring check, e.g.
        // "MainActivity#LifeCycle".
        String displayName = activityName + LIFECYCLE;
        DebugLog.info("onPostResumeEvent");
        endEventTrace(displayName);
    }

    /**
     * Strips the package: "a.b.MyListener" gives "MyListener" and nested "a.b.Outer$Inner" gives
     * "Outer$Inner". A name with no dot, or a dot only at index 0, is returned whole.
     */
    public static String getShortClassName(Object obj) {
        if (obj == null)
            return null;
        String className = obj.getClass().getName();
        if (className == null) {
            return null;
        }
        int i = className.lastIndexOf(".");
        if (i < 1) {
            return className;
        }
        return className.substring(i + 1);
    }


    /**
     * Position and view are ignored; this only ends the matching action.
     */
    public static void onItemClickExit(View view, int position) {
        onItemClickExit();
    }

    /**
     * Ends the current action only if its root name contains "#ItemSelected".
     */
    public static void onItemSelectedExit(View view, int position) {
        onItemSelectedExit();
    }

    /**
     * Ends the current action only if its root name contains "#PageSelected".
     */
    public static void onPageSelectedExit(int position) {
        onPageSelectedExit();
    }

    /**
     * Ends the current action only if its root name contains "#MenuItemClick".
     */
    public static void onMenuItemClickExit(Object item) {
        onMenuItemClickExit();
    }

    /**
     * Ends the current action only if its root name contains "#OptionsItemSelected".
     */
    public static void onOptionsItemSelectedExit(Object item) {
        onOptionsItemSelectedExit();
    }

    /**
     * No work is done before a harvest.
     */
    @Override
    public void onHarvestBefore() {

    }

    /**
     * A failed send leaves trace state unchanged.
     */
    @Override
    public void onHarvestSendFailed() {

    }

    /**
     * Each constant's name forms the display-name suffix, and its order is stored on the root as
     * actionOrder.
     */
    public static enum ListenerActionType {


        View(0),
        Clicked(1),
        ItemClicked(2),
        ItemSelected(3),
        MenuItemClick(4),
        OptionsItemSelected(5),
        PageSelected(6),
        CustomAction(7);


        /**
         * Values run 0 to 7 in declaration order.
         */
        public final int order;

        private ListenerActionType(int order) {
            this.order = order;
        }
    }

    /**
     * Looks up a resource entry name only for positive ids when an app context exists. A missing
     * resource makes Resources throw; that is caught, logged, and yields null.
     */
    private static String getViewEntryNameOrID(View view) {
        if (view == null) {
            return null;
        }
        try {
            int id = view.getId();
            Context context = AgentConfig.getInstance().getAppContext();
            String resourceEntryName = null;
            if (context != null && id > 0) {
                resourceEntryName = ((Context) context).getResources().getResourceEntryName(id);
            }
            if (!TextUtils.isEmpty(resourceEntryName)) {
                return resourceEntryName;
            }
            String id_str = Integer.toHexString(id);
            if (TextUtils.isEmpty(id_str)) {
                return "0x" + id_str;
            }
        } catch (Exception ex) {
            log.warn("getViewEntryName() occur an error:" + ex.getMessage());
            return null;
        }
        return null;
    }

}
