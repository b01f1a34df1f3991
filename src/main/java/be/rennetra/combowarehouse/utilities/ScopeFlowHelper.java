/*
 * Keeps a process-wide registry of named flows per scope object. One shared instance maps each
 * scope to the set of flow names registered on it, and the static register, unregister and exists
 * calls all go through it. A null scope is ignored on register and unregister and reads as absent.
 * Scopes are matched by equals and hashCode, and a scope's entry is removed once its last flow is
 * unregistered.
 */
package be.rennetra.combowarehouse.utilities;

import java.util.HashMap;
import java.util.HashSet;

public class ScopeFlowHelper {

    private static final ScopeFlowHelper instance = new ScopeFlowHelper();
    private HashMap<Object, HashSet<String>> map = null;

    protected ScopeFlowHelper() {

    }

    public static ScopeFlowHelper getInstance() {
        return instance;
    }

    public static void register(Object scope, String flow) {
        if (scope == null) {
            return;
        }
        ScopeFlowHelper scopeFlowHelper = ScopeFlowHelper.getInstance();
        scopeFlowHelper.doRegister(scope, flow);
    }

    public static void unregister(Object scope, String flow) {
        if (scope == null) {
            return;
        }
        ScopeFlowHelper scopeFlowHelper = ScopeFlowHelper.getInstance();
        scopeFlowHelper.doUnregister(scope, flow);
    }

    public static boolean exists(Object scope, String flow) {
        if (scope == null) {
            return false;
        }
        ScopeFlowHelper scopeFlowHelper = ScopeFlowHelper.getInstance();
        return scopeFlowHelper.doesExist(scope, flow);
    }

    /**
     * Creates the map lazily; each do* method calls this before using the field directly, so the
     * field is set by then.
     */
    private HashMap<Object, HashSet<String>> getMap() {
        if (this.map == null) {
            this.map = new HashMap<>();
        }
        return this.map;
    }

    private void doRegister(Object scope, String flow) {
        if (this.getMap().get(scope) == null) {
            HashSet<String> set = new HashSet<>();
            set.add(flow);
            this.map.put(scope, set);
        } else {
            this.map.get(scope).add(flow);
        }
    }

    private void doUnregister(Object scope, String flow) {
        if (this.getMap().get(scope) == null) {
            return;
        }
        HashSet<String> set = this.map.get(scope);
        // Removing a flow that was never registered leaves the set unchanged.
        set.remove(flow);
        if (set.isEmpty()) {
            this.map.remove(scope);
        }
    }

    private boolean doesExist(Object scope, String flow) {
        if (this.getMap().get(scope) == null) {
            return false;
        }
        return this.map.get(scope).contains(flow);
    }
}
