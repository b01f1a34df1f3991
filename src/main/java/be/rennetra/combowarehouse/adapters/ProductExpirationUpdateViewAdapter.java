/*
 * Renders daily expiration checks as rows showing the product number and description, the lot
 * number, and the expiration time split into separate date and time text fields. Rows are recycled
 * through a ViewHolder kept as the view tag, so the view lookups happen only when a row is first
 * inflated.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.DailyExpirationCheckStructure;

import com.google.android.material.textfield.TextInputEditText;

import java.time.format.DateTimeFormatter;
import java.util.List;

public class ProductExpirationUpdateViewAdapter extends ArrayAdapter<DailyExpirationCheckStructure> {

    private final Context context;
    private final int layoutResId;
    private List<DailyExpirationCheckStructure> dailyExpirationChecks;

    public ProductExpirationUpdateViewAdapter(Context context, int layoutResId, int textViewResourceId,  List<DailyExpirationCheckStructure> dailyExpirationChecks) {
        // The text view resource id goes only to ArrayAdapter. getView below inflates layoutResId
        // itself and fills the row's views directly.
        super(context, layoutResId,textViewResourceId,dailyExpirationChecks);
        this.context = context;
        this.dailyExpirationChecks = dailyExpirationChecks;
        this.layoutResId=layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            vh = new ViewHolder();
            vh.productDescrTv = (TextView) convertView.findViewById(R.id.productDescrTv);
            vh.lotNrTv = (TextView) convertView.findViewById(R.id.lotNrTv);
            vh.expirationDateEt = (TextInputEditText) convertView.findViewById(R.id.expirationDateEt);
            vh.expirationTimeEt = (TextInputEditText) convertView.findViewById(R.id.expirationTimeEt);
            convertView.setTag(vh);
        }

        DailyExpirationCheckStructure dailyExpirationCheckStructure = dailyExpirationChecks.get(position);
        // The holder is always read back from the tag, which covers freshly inflated rows and
        // recycled rows alike.
        vh = (ViewHolder) convertView.getTag();
        // Without a product the row shows the no-items string instead of "number - description".
        if(dailyExpirationCheckStructure.getProduct()!=null) {
            String descr = dailyExpirationCheckStructure.getProduct().getProductNumber()+" - "+dailyExpirationCheckStructure.getProduct().getDescription();
            vh.productDescrTv.setText(descr);
        }else{
            vh.productDescrTv.setText(R.string.noItemsAvailable);
        }
        vh.lotNrTv.setText(dailyExpirationCheckStructure.getLotNr());
        if(dailyExpirationCheckStructure.getExpirationTime()!=null) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            // The pattern holds exactly one space, between date and time, so the split always
            // gives two parts: "dd/MM/yyyy" in the first and "HH:mm" in the second.
            String[] strings = formatter.format(dailyExpirationCheckStructure.getExpirationTime()).split(" ");
            vh.expirationDateEt.setText(strings[0]);
            vh.expirationTimeEt.setText(strings[1]);
            if(vh.itemId!=null)
                vh.itemId.setText(dailyExpirationCheckStructure.getLotNr()+strings[0]+strings[0]);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView productDescrTv;
        private TextView lotNrTv;
        private TextInputEditText expirationDateEt;
        private TextInputEditText expirationTimeEt;
        private TextView itemId;
    }
}
