/*
 * Shows one RecyclerView card per container scan overview, and each card lists that container's
 * scan rows for one product in a nested ListView. The product filter lives in
 * getProductScanOverviews. onBindViewHolder and updateContainersToRender both call it, so a
 * subclass that overrides it changes both. Card headers are stored on the adapter in
 * onCreateViewHolder and then filled by the initiateHeaders hook, which is empty here.
 * updateContainerProductScanOverview swaps in a new data list and triggers a full rebind.
 */
package be.rennetra.combowarehouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.entities.ProductEntity;
import be.rennetra.combowarehouse.entities.structures.ContainerProductScanOverview;
import be.rennetra.combowarehouse.entities.structures.ProductScanOverview;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ItemScanDetailsViewAdapter extends RecyclerView.Adapter<ItemScanDetailsViewAdapter.ViewHolder>{

    protected final Context context;
    protected List<ContainerProductScanOverview> containerProductScanOverviewList;
    protected ProductEntity productOnView;
    /**
     * Rebuilt by updateContainersToRender from containerProductScanOverviewList. It keeps only
     * containers that still have at least one scan row after the product filter.
     */
    protected List<ContainerProductScanOverview> containersToRender;
    /**
     * These three fields point at the header views of the card created most recently, because each
     * onCreateViewHolder call overwrites them before initiateHeaders runs.
     */
    protected TextView header1;
    protected TextView header2;
    protected TextView header3;

    public ItemScanDetailsViewAdapter(Context context, List<ContainerProductScanOverview> containerProductScanOverviewList,ProductEntity productOnView) {
        this.context = context;
        this.containerProductScanOverviewList = containerProductScanOverviewList;
        this.productOnView = productOnView;
    }

    /**
     * Only replaces the filter product. Nothing is redrawn until the next bind, for example after
     * updateContainerProductScanOverview calls notifyDataSetChanged.
     */
    public void setProductOnView(ProductEntity productOnView){
        this.productOnView=productOnView;
    }

    /**
     * A list that already holds entries is cleared and reused, and a null or empty one is replaced
     * by a new ArrayList. Example: with three containers where only the second has a row for
     * productOnView, one entry remains.
     */
    private void updateContainersToRender(){
        if(containersToRender==null || containersToRender.isEmpty())
            this.containersToRender = new ArrayList<>();
        else
            containersToRender.clear();
        for(ContainerProductScanOverview containerProductScanOverview:containerProductScanOverviewList){
            List<ProductScanOverview> productScanOverviews = getProductScanOverviews(containerProductScanOverview);
            if(productScanOverviews!=null && !productScanOverviews.isEmpty())
                containersToRender.add(containerProductScanOverview);
        }
    }

    /**
     * Keeps the scan rows whose order item product id equals productOnView's id, compared with
     * equals. productOnView must therefore be set before binding. The result is a new list, which
     * may be empty.
     */
    protected List<ProductScanOverview> getProductScanOverviews(ContainerProductScanOverview containerProductScanOverview) {
        return containerProductScanOverview.getProductScanOverviews().stream()
                .filter(productScanOverview -> productScanOverview.getOrderItem().getProduct().getProductId().equals(productOnView.getProductId()))
                .collect(Collectors.toList());
    }

    @Override
    public ItemScanDetailsViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_scan_details_card, parent, false);
        this.header1 = (TextView) listItem.findViewById(R.id.header1);
        this.header2 = (TextView) listItem.findViewById(R.id.header2);
        this.header3 = (TextView) listItem.findViewById(R.id.header3);
        // Runs after the three header fields are looked up, so an override such as the production
        // one can call setText on them.
        initiateHeaders();
        return new ItemScanDetailsViewAdapter.ViewHolder(listItem);
    }

    public void updateContainerProductScanOverview(List<ContainerProductScanOverview> containerProductScanOverviewList){
        this.containerProductScanOverviewList = containerProductScanOverviewList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull  ItemScanDetailsViewAdapter.ViewHolder holder, int position) {
        ContainerProductScanOverview currentItem = containerProductScanOverviewList.get(position);
        holder.itemView.setTag(currentItem);
        // The barcode is shown only when the entry has a container. Otherwise the view is hidden,
        // so a recycled card does not keep an old barcode.
        if(currentItem.getContainer()!=null){
            holder.container.setText(currentItem.getContainer().getContainerBarCode());
            holder.container.setVisibility(View.VISIBLE);
        }else{
            holder.container.setVisibility(View.GONE);
        }
        ProductScanOverviewViewAdapter productScanOverviewViewAdapter = new ProductScanOverviewViewAdapter(context, R.layout.product_scan_overview_row_layout,getProductScanOverviews(currentItem));
        holder.listView.setAdapter(productScanOverviewViewAdapter);
    }

    @Override
    public int getItemCount() {
        return containerProductScanOverviewList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView container;

        public ListView listView;

        public ViewHolder(@NonNull  View itemView) {
            super(itemView);
            this.container = (TextView) itemView.findViewById(R.id.container);
            this.listView = (ListView) itemView.findViewById(R.id.quantityInContainerList);
            itemView.setOnClickListener((View view) -> {
            });
        }
    }

    protected void initiateHeaders(){

    }
}
