/*
 * Three assignee kinds, named with an enum_ prefix as they stand.
 */
package be.rennetra.combowarehouse.enums;

public enum AssigneeType {
    enum_user, enum_team, enum_role
}
