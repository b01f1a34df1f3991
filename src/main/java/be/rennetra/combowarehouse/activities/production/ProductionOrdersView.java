/*
 * Production variant of the generic order list screen, building three tabs (assigned, ready,
 * open), each a fragment that gets its order list in a Bundle keyed by a string resource. Tab
 * titles join a status label with the result of Utils.getAggregateOrders, and only the open tab
 * passes true. Scanned codes are looked up through ServerRequestUtil.getProductionOrderByBarcode,
 * and a refresh reloads the lists through ServerRequestUtil.productionOrderProcessing.
 */
package be.rennetra.combowarehouse.activities.production;

import android.os.Bundle;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.OrdersViewActivity;
import be.rennetra.combowarehouse.core.adapters.ViewPagerAdapter;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.fragments.ProductionAssignedOrdersFragment;
import be.rennetra.combowarehouse.fragments.ProductionOpenOrdersFragment;
import be.rennetra.combowarehouse.fragments.ProductionReadyOrdersFragment;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderStep;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

public class ProductionOrdersView extends OrdersViewActivity<ProductionOrderHeader, ProductionOrderStep> {

  protected String getActionBarTitle() {
    return getResources().getString(R.string.productionOrderList);
  }

  protected void setValues() {
    super.setValues();
  }

  /**
   * The order of the addFragment calls sets the tab order. Each fragment must read its list under
   * the same resource key used here.
   */
  protected void setupAdapterAndAddFragments() {
    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

    assignedOrdersFragment = new ProductionAssignedOrdersFragment();
    Bundle aBundle = new Bundle();
    aBundle.putSerializable(
      getResources().getString(R.string.assignedOrdersList), assignedOrdersList);
    assignedOrdersFragment.setArguments(aBundle);

    readyOrdersFragment = new ProductionReadyOrdersFragment();
    Bundle sBundle = new Bundle();
    sBundle.putSerializable(
      getResources().getString(R.string.readyOrdersList), readyOrdersList);
    readyOrdersFragment.setArguments(sBundle);

    openOrdersFragment = new ProductionOpenOrdersFragment();
    Bundle oBundle = new Bundle();
    oBundle.putSerializable(
      getResources().getString(R.string.openOrdersList), openOrdersList);
    openOrdersFragment.setArguments(oBundle);

    adapter.addFragment(assignedOrdersFragment, getStartedOrdersStatus() + " " + Utils.getAggregateOrders(assignedOrdersList,false));
    adapter.addFragment(readyOrdersFragment, getInProgressOrdersStatus() + " " + Utils.getAggregateOrders(readyOrdersList,false));
    adapter.addFragment(openOrdersFragment, getOpenOrdersStatus() + " " + Utils.getAggregateOrders(openOrdersList,true));

    // The adapter is set before setupWithViewPager so the tabs take their titles from the adapter.
    orderViewPager.setAdapter(adapter);
    ordersTabLayout.setupWithViewPager(orderViewPager);
  }

  protected String getOpenOrdersStatus() {
    return getResources().getString(R.string.openStatus);
  }

  protected String getStartedOrdersStatus() {
    return getResources().getString(R.string.assignedStatus);
  }

  protected String getInProgressOrdersStatus() {
    return getResources().getString(R.string.inprogress);
  }

  protected void checkScannedCodeOnServer(String code) {
    ServerRequestUtil.getProductionOrderByBarcode(this.serviceRequest, this, code);
  }

  @Override
  public OrderType getOrderType() {
    return OrderType.PRODUCTION;
  }

  @Override
  public void refreshOrdersList() {
    // The dialog is shown before the request is handed to ServerRequestUtil, which runs it with
    // this activity.
    showProgressDialog();
    ServerRequestUtil.productionOrderProcessing(serviceRequest, this);
  }

  @Override
  public void startItemsActivity(OrderHeader orderEntity) {

  }

}
