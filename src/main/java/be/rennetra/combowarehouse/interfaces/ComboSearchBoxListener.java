package be.rennetra.combowarehouse.interfaces;

import android.widget.SearchView;

import be.rennetra.combowarehouse.core.adapters.ComboSearchAdapter;

/**
 * Combo search view listener that triggers events when the user types into the search box
 * and selects an item from the listview.
 * */
public interface ComboSearchBoxListener extends SearchView.OnQueryTextListener, ComboSearchAdapter.ItemListener {
}
