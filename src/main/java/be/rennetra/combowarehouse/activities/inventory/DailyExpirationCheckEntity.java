/*
 * Serializable holder for a list of daily expiration check records plus a context; it starts with
 * an empty list, which callers read or replace whole through the accessor pair.
 */
package be.rennetra.combowarehouse.activities.inventory;

import android.content.Context;

import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyExpirationCheckEntity implements Serializable {

    private Context mContext;
    private List<DailyExpirationCheckStructure> dailyExpirationCheckUpdateList;

    public DailyExpirationCheckEntity(Context mContext) {
        this.mContext = mContext;
        this.dailyExpirationCheckUpdateList = new ArrayList<>();
    }

    public List<DailyExpirationCheckStructure> getDailyExpirationCheckUpdateList() {
        return dailyExpirationCheckUpdateList;
    }

    public void setDailyExpirationCheckUpdateList(List<DailyExpirationCheckStructure> dailyExpirationCheckUpdateList) {
        // The field takes the passed reference as is, so later changes the caller makes to that
        // list show through the getter.
        this.dailyExpirationCheckUpdateList = dailyExpirationCheckUpdateList;
    }
}
