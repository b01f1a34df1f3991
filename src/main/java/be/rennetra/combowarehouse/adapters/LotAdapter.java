/*
 * Turns two parallel arrays, lot numbers and expiration times, into spinner rows that show both
 * values, and uses the same row for the closed spinner and its dropdown. Both arrays are read by
 * position, so they must have the same length and matching order.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.model.Lot;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class LotAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<Lot> lots;
    private LayoutInflater inflater;
    private String[] lotNrArray;
    private LocalDateTime[] expArray;

    public LotAdapter(Context ctx, String[] lotNrArray,LocalDateTime[] expArray){
        // The lot number array is also handed to ArrayAdapter, which takes the item count from it.
        // expArray is only ever indexed by position.
        super(ctx, R.layout.lot_spinner_item,R.id.spinnerLotNr,lotNrArray);
        this.context = ctx;
        this.lotNrArray =lotNrArray;
        this.expArray = expArray;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the red color set
        // below can never carry over to another row.
        final View row = inflater.inflate(R.layout.lot_spinner_item, parent, false);
        TextView lotNr = (TextView)row.findViewById(R.id.spinnerLotNr);
        lotNr.setText(lotNrArray[position]);
        TextView exp = (TextView)row.findViewById(R.id.spinnerExp);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
        // The pattern gives a two-digit day and month, a four-digit year, then 24-hour hours and
        // minutes. A lot whose time equals the current moment counts as expired, because the test
        // below checks for not isAfter.
        exp.setText(formatter.format(expArray[position]));
        // Expired lots are highlighted
        if(!expArray[position].isAfter(LocalDateTime.now()))
            exp.setTextColor(ContextCompat.getColor(exp.getContext(), R.color.FireBrick));
        return row;
    }
}
