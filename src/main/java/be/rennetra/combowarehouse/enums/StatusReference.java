/*
 * Eight status values as plain constants; ordinals follow declaration order.
 */
package be.rennetra.combowarehouse.enums;

public enum  StatusReference {
        idle,
        manco,
        started,
        open,
        inProgress,
        postProcess,
        block,
        complete
}
