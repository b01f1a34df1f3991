/*
 * Shows a production order's configurable characteristics in a vertical list. onAttach keeps the
 * host as activity. onCreateView then inflates the layout, reads the order header from the
 * arguments and builds the RecyclerView. Its adapter receives that activity, the header's poccs
 * list and this fragment as item listener. The header must be read before the list is built,
 * because the list comes from it.
 */
package be.rennetra.combowarehouse.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.CCProductionItemsViewAdapter;
import be.rennetra.combowarehouse.entities.AndroidIdCCValueStructure;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;

import java.util.List;

public class CCProductionItemsFragment extends Fragment implements CCProductionItemsViewAdapter.ItemListener {

    private AppCompatActivity activity;
    private View configurableCharacteristicsListView;
    private ProductionOrderHeader productionOrderEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configurableCharacteristicsListView = inflater.inflate(R.layout.cc_production_order_items_fragment, container, false);
        if (getArguments() != null) {
            // The header travels as a Serializable under the "productionOrderEntity" key; without
            // arguments it stays null, and the list setup below needs it.
            productionOrderEntity = (ProductionOrderHeader) getArguments().getSerializable("productionOrderEntity");
        }
        setConfigurableCharacteristicsView();
        return configurableCharacteristicsListView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other kind of context, activity stays null and the adapter receives null.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    private void setConfigurableCharacteristicsView() {
        List<AndroidIdCCValueStructure> poccsList = productionOrderEntity.getPoccsList();
        RecyclerView recyclerView = (RecyclerView) configurableCharacteristicsListView.findViewById(R.id.configurableCharacteristicsView);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CCProductionItemsViewAdapter mAdapter = new CCProductionItemsViewAdapter(activity, poccsList, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AndroidIdCCValueStructure pocc) {
    }
}
