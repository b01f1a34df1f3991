/*
 * Data binding field ID table holding just the _all entry, zero.
 */
package be.rennetra.combowarehouse;

public class BR {
    public static final int _all = 0;
}
