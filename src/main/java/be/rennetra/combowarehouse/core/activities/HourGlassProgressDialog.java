package be.rennetra.combowarehouse.core.activities;

import android.app.Dialog;
import android.content.Context;

import be.rennetra.combowarehouse.R;

/**
 * Dialog whose only content is the hourglass layout, set once at construction.
 */
public class HourGlassProgressDialog extends Dialog {

    /**
     * Public constructor
     *
     * @param context First parameter is the context
     */
    public HourGlassProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.hourglass_layout);
    }

}
