/*
 * Lets an implementing object report a class name through getClassName.
 */
package be.rennetra.combowarehouse.core.cross.structure;

public interface Convertable {
    String getClassName();
}
