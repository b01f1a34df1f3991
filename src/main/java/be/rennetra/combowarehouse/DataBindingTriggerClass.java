package be.rennetra.combowarehouse;

/**
 * Used by data binding to trigger build behavior.
 */
public class DataBindingTriggerClass {
}
