/*
 * Lists warehouse tasks with type, priority and number per row through an ArrayAdapter. getView
 * inflates the row layout and stores the three text views in a ViewHolder tag only when no
 * recycled row is supplied. It then fills them from the task at that position in the list given to
 * the constructor.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.WarehouseTaskEntity;

import java.util.List;

public class TaskListAdapter extends ArrayAdapter<WarehouseTaskEntity> {
    private final Context context;
    /**
     * The same list passed to the ArrayAdapter constructor; rows are read from it by position.
     */
    private final List<WarehouseTaskEntity> taskEntityList;
    private final int resource;


    public TaskListAdapter(@NonNull Context context, int resource, int textViewResourceId, List<WarehouseTaskEntity> taskEntityList) {
        super(context, resource, textViewResourceId, taskEntityList);
        this.context = context;
        this.taskEntityList = taskEntityList;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows skip inflation and lookups and only get their text rewritten below.
        if(row == null){
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflator.inflate(resource, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.taskType = (TextView) row.findViewById(R.id.taskType);
            holder.taskPriority = (TextView) row.findViewById(R.id.taskPriority);
            holder.taskNumber = (TextView) row.findViewById(R.id.taskNumber);

            row.setTag(holder);
        }

        WarehouseTaskEntity warehouseTaskEntity = taskEntityList.get(position);

        ViewHolder holder = (ViewHolder) row.getTag();
        // Type and number are written as returned by the entity.
        holder.taskType.setText(warehouseTaskEntity.getType());
        if(warehouseTaskEntity.getPriority() != null)
            holder.taskPriority.setText(String.valueOf(warehouseTaskEntity.getPriority()));
        else
            holder.taskPriority.setText(String.valueOf(false));
        holder.taskNumber.setText(warehouseTaskEntity.getNumber());

        return row;
    }

    static class ViewHolder{
        TextView taskType;
        TextView taskPriority;
        TextView taskNumber;
    }

}
