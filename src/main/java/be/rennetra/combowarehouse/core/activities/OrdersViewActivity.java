/*
 * Lets a user browse orders spread over two or three tabs (started, in-progress and open) and jump
 * to an order by scanning or typing its code. getExtras reads the full order list and an optional
 * highlighted order from the extras. setValues has the subclass build the tabs and then selects a
 * starting tab. A scanned code is matched against the list behind the selected tab, and the server
 * is asked only when nothing matches. Subclasses supply the fragments, tab labels, order type and
 * server check. The tab count and which fragments are null decide how tab positions map to the
 * three inherited order lists.
 */
package be.rennetra.combowarehouse.core.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.activities.login.MainHomePage;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.core.fragments.OrdersViewFragment;
import be.rennetra.combowarehouse.enums.OrderType;
import be.rennetra.combowarehouse.enums.StatusReference;
import be.rennetra.combowarehouse.interfaces.OrdersRefresh;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class OrdersViewActivity<T extends OrderHeader, I extends OrderItem>
    extends ComboScannerActivity implements OrdersRefresh.RefreshList {

  private static final String TAG = OrdersViewActivity.class.getSimpleName();

  protected LinearLayout orderSelectionLayout;
  protected ViewPager orderViewPager;
  protected TabLayout ordersTabLayout;
  protected FloatingActionButton fab;
  /**
   * When set, its default status tab picks the tab selected at start; when null, the first
   * non-empty list decides.
   */
  protected T highlightedOrder;
  /**
   * In a two-tab layout the second tab is read as ready orders when readyOrdersFragment is
   * non-null, and as open orders when only openOrdersFragment is non-null.
   */
  protected OrdersViewFragment<T, I> assignedOrdersFragment;
  protected OrdersViewFragment<T, I> readyOrdersFragment;
  protected OrdersViewFragment<T, I> openOrdersFragment;
  /**
   * Assigned each time the manual entry dialog is built, so it stays null until that dialog has
   * been opened once.
   */
  private EditText manualOrderBarcode;
  /**
   * Holds the dimming view added behind the manual entry dialog; it is null whenever no overlay is
   * attached.
   */
  private View overlayView;
  protected ImageButton searchBarocdeBtn;

  @Override
  protected void mapContentView() {
    setContentView(R.layout.activity_orders_view);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.orders_view_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.refreshOrders) {
      refreshOrdersList();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void setValues() {
    // The tabs must exist before one is selected, because getTabAt returns null for a position
    // that has no tab.
    setupAdapterAndAddFragments();
    // Select the tab of the highlighted order, or the first tab that has orders.
    ordersTabLayout.getTabAt(getSelectedtTab()).select();
  }

  @Override
  protected void setupActionBar() {
    super.setupActionBar();

    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_action);
  }

  @Override
  protected void mapLayout() {
    ordersTabLayout = findViewById(R.id.orderTabLayout);
    orderViewPager = findViewById(R.id.orderViewPager);
    fab = findViewById(R.id.fab);
    fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.barcode_scan));
  }

  @Override
  protected void getExtras() {
    super.getExtras();

    // The full list goes to segregateOrders here, ahead of setValues, which reads the assigned,
    // ready and open lists to pick a tab and to match scans.
    ordersList = (ArrayList<T>) extras.getSerializable(getResources().getString(R.string.ordersList));
    segregateOrders(ordersList);

    // getSerializable returns null when the key is absent, so tab choice then falls back to the
    // contents of the lists.
    highlightedOrder = (T) extras.getSerializable("highlightedOrder");

  }

  protected abstract void setupAdapterAndAddFragments();

  protected void initializeBarcodeInputEditText() {
    // Needs manualOrderBarcode, so it must only run after manualOrderEntryDialog. Clearing the
    // text and hiding the keyboard leaves the still-open dialog ready for the next code.
    manualOrderBarcode.getText().clear();
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  @Override
  protected void addListeners() {

    // The floating button opens the typed-entry dialog.
    fab.setOnClickListener(view -> manualOrderEntryDialog());

    orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {

      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  protected void manualOrderEntryDialog() {
    // The overlay is added before the dialog and removed by both the cancel button and the dismiss
    // listener; the null check in dismissOverlayView makes the second removal a no-op.
    showOverlayView();
    View view = LayoutInflater.from(this).inflate(R.layout.scan_or_search_barcode_orders_dialog, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    manualOrderBarcode = view.findViewById(R.id.manualOrderBarcode);
    manualOrderBarcode.requestFocus();
    searchBarocdeBtn = view.findViewById(R.id.searchBarocde);
    searchBarocdeBtn.setOnClickListener(view1 -> {
      // Codes shorter than six characters only raise a toast: 'AB12' (4) is rejected, while
      // 'AB1234' (6) goes to checkScannedCodeOnServer. A search does not dismiss the dialog, so
      // several codes can be looked up in a row.
      if (TextUtils.isEmpty(manualOrderBarcode.getText()) || manualOrderBarcode.getText().length() < 6) {
        Toast.makeText(mContext, "Kindly input atleast 6 characters", Toast.LENGTH_SHORT).show();
      } else {
        String manualEntry = Objects.requireNonNull(manualOrderBarcode.getText()).toString();
        if (manualEntry.length() >= 6) {
          checkScannedCodeOnServer(manualEntry);
        }
        initializeBarcodeInputEditText();
      }
    });
    builder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dismissOverlayView();
        dialogInterface.cancel();
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.setOnDismissListener(dialog -> dismissOverlayView());
    alertDialog.show();
  }

  private void showOverlayView() {
    overlayView = LayoutInflater.from(this).inflate(R.layout.activity_transparent_background, null);
    overlayView.setVisibility(View.VISIBLE);
    overlayView.setAlpha(0.9f);
    ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
    // Attached to the activity's content root with full-size layout params, so it covers the whole
    // screen beneath the dialog window.
    rootView.addView(overlayView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private void dismissOverlayView() {
    if (overlayView != null) {
      ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
      rootView.removeView(overlayView);
      // Clearing the reference makes later calls no-ops.
      overlayView = null;
    }
  }

  @Override
  protected void verifyBarcodeForScannedOrder(String scannedCode) {

    // Picks the list behind the selected tab. With three tabs, positions 0, 1 and 2 map to
    // assigned, ready and open. With two tabs, position 1 maps to ready when readyOrdersFragment
    // exists, which is checked last and so wins over open, and to open otherwise.
    int positiontabSelected = ordersTabLayout.getSelectedTabPosition();
    Log.d(TAG, "Selected tab is " + positiontabSelected);
    List ordersToProcess = null;

    if (ordersTabLayout.getTabCount() == 3) {
      if (positiontabSelected == 0) {
        ordersToProcess = assignedOrdersList;
      } else if (positiontabSelected == 1) {
        ordersToProcess = readyOrdersList;
      } else if (positiontabSelected == 2) {
        ordersToProcess = openOrdersList;
      }
    }

    if (ordersTabLayout.getTabCount() == 2) {
      if (positiontabSelected == 0) {
        ordersToProcess = assignedOrdersList;
      } else if (positiontabSelected == 1) {
        if (openOrdersFragment != null) {
          ordersToProcess = openOrdersList;
        }
        if (readyOrdersFragment != null) {
          ordersToProcess = readyOrdersList;
        }
      }
    }

    boolean matchedOrderFound = false;
    OrderHeader scannedOrder = null;

    // Compares the code case-insensitively with each order's barcode and SSCC. The loop does not
    // stop on a hit, so the last matching order in the list is the one used.
    for (OrderHeader order : (List<OrderHeader>) ordersToProcess) {
      if ((order.getBarcode() != null && order.getBarcode().equalsIgnoreCase(scannedCode))
          || (order.getSscc() != null && order.getSscc().equalsIgnoreCase(scannedCode))) {
        matchedOrderFound = true;
        scannedOrder = order;
      }
    }

    if (matchedOrderFound) {
      // On a match the order's barcode is recorded and the view is restarted with the full list
      // and this order type.
      scannedBarcodeNr = scannedOrder.getBarcode();
      startOrdersViewActivity(ordersList, getOrderType());
    } else {
      checkScannedCodeOnServer(scannedCode);
    }

  }

  /**
   * Each tab title is the subclass status label, a space and the fragment's aggregate text; label
   * 'Started' and aggregate '5' give 'Started 5'. With two tabs the ready title is written after
   * the open one, so it prevails when both fragments exist.
   */
  public void updateFragmentTitle() {
    if (ordersTabLayout.getTabCount() == 3) {
      ordersTabLayout.getTabAt(0).setText(getStartedOrdersStatus()
          + " " + assignedOrdersFragment.getAggregateOrders());
      ordersTabLayout.getTabAt(1).setText(getInProgressOrdersStatus()
          + " " + readyOrdersFragment.getAggregateOrders());
      if (ordersTabLayout.getTabAt(2) != null) {
        ordersTabLayout.getTabAt(2).setText(getOpenOrdersStatus() + " "
            + openOrdersFragment.getAggregateOrders());
      }
    }
    if (ordersTabLayout.getTabCount() == 2) {
      ordersTabLayout.getTabAt(0).setText(getStartedOrdersStatus()
          + " " + assignedOrdersFragment.getAggregateOrders());
      if (openOrdersFragment != null) {
        ordersTabLayout.getTabAt(1).setText(getOpenOrdersStatus()
            + " " + openOrdersFragment.getAggregateOrders());
      }
      if (readyOrdersFragment != null) {
        ordersTabLayout.getTabAt(1).setText(getInProgressOrdersStatus()
            + " " + readyOrdersFragment.getAggregateOrders());
      }
    }
  }

  public int getSelectedtTab() {
    // Stays 0 when no rule below applies, for example a highlighted order without a default
    // status, or a tab count other than two or three.
    int currentPosition = 0;

    if (ordersTabLayout.getTabCount() == 3) {
      if (highlightedOrder != null) {
        StatusReference defaultStatus = highlightedOrder.getDefaultStatusTab();
        if (defaultStatus != null) {
          switch (defaultStatus) {
            case started:
              currentPosition = 0;
              break;
            case inProgress:
              currentPosition = 1;
              break;
            case open:
              currentPosition = 2;
              break;
          }
        }
      } else {
        // Start with Orders which are Started..If list returned is empty go for first ready list,
        // atlast open list.
        if (!assignedOrdersList.isEmpty()) {
          currentPosition = 0;
        } else if (!readyOrdersList.isEmpty()) {
          currentPosition = 1;
        } else {
          // Falls to the open tab even when the open list is empty too.
          currentPosition = 2;
        }
      }
    }

    if (ordersTabLayout.getTabCount() == 2) {
      if (highlightedOrder != null) {
        StatusReference defaultStatus = highlightedOrder.getDefaultStatusTab();
        if (defaultStatus != null) {
          switch (defaultStatus) {
            case started:
              currentPosition = 0;
              break;
            // There is no break here, so inProgress falls through to open and both select tab 1 in
            // a two-tab layout.
            case inProgress:

            case open:
              currentPosition = 1;
              break;
          }
        }
      } else {
        // Use the started orders tab when it has orders, otherwise the second tab
        if (!assignedOrdersList.isEmpty()) {
          currentPosition = 0;
        } else {
          currentPosition = 1;
        }
      }
    }
    return currentPosition;
  }

  /**
   * Passed to startOrdersViewActivity when a scanned code matches a listed order.
   */
  public abstract OrderType getOrderType();

  @Override
  public void segregateSalesLinkedOrders(List ordersListToSegregate) {
    super.segregateSalesLinkedOrders(ordersListToSegregate);
  }

  /**
   * These status labels become the prefixes of the tab titles in updateFragmentTitle.
   */
  protected abstract String getStartedOrdersStatus();

  protected abstract String getInProgressOrdersStatus();

  protected abstract String getOpenOrdersStatus();

  /**
   * Receives typed codes of six or more characters, and scanned codes not found in the selected
   * tab's list.
   */
  protected abstract void checkScannedCodeOnServer(String manualOrderBarcode);

  @Override
  public boolean onSupportNavigateUp() {
    // Empties the three shared lists, then opens the home page; this activity is not finished
    // here.
    assignedOrdersList.clear();
    readyOrdersList.clear();
    openOrdersList.clear();
    startActivity(new Intent(this, MainHomePage.class));
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Drops the stored pallet each time this screen resumes, so PalletItemsScanActivity.setValues,
    // which restores a stored pallet, finds none afterwards.
    Utils.clearPalletDetails(this);
  }
}
