/*
 * Builds a search dialog over a list of printer names, with a SearchView for the query above a
 * RecyclerView that shows the names through a ComboSearchAdapter. The caller's
 * ComboSearchBoxListener is handed both to the adapter and to the SearchView as its query-text
 * listener, so filtering and selection are handled by the caller. The dialog is built once in the
 * constructor, and show and dismiss only act on that one instance. When the search field gains
 * focus, the soft keyboard is requested after a short delay.
 */
package be.rennetra.combowarehouse.utilities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.adapters.ComboSearchAdapter;
import be.rennetra.combowarehouse.interfaces.ComboSearchBoxListener;

import java.util.ArrayList;
import java.util.List;

public class ComboPrinterDialog {

    private SearchManager searchManager;
    protected ComboSearchAdapter printersAdapter;
    /**
     * The constructor replaces this empty list with the caller's list object, not a copy of it,
     * and the adapter is built over that same list.
     */
    protected List<String> printersList = new ArrayList<>();
    private AppCompatActivity mActivity;
    private ComboSearchBoxListener searchBoxListener;
    private AlertDialog printerDialog;

    public ComboPrinterDialog(AppCompatActivity mActivity, List<String> printersList, ComboSearchBoxListener searchBoxListener) {
        this.mActivity = mActivity;
        this.printersList = printersList;
        this.searchBoxListener = searchBoxListener;
        // This must be fetched before initDialog runs, because initDialog uses it to look up the
        // searchable configuration.
        searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        initDialog();
    }

    private void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent because the AlertDialog supplies the container, so the layout
        // root's own layout params are ignored.
        final View listView = inflater.inflate(R.layout.search_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(listView);

        SearchView searchView = listView.findViewById(R.id.searchView);
        RecyclerView mRecyclerView = listView.findViewById(R.id.listView);
        // Tells the RecyclerView that changes to the adapter's content never change its own size,
        // so it can skip a full re-layout when the filtered list changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        printersAdapter = new ComboSearchAdapter(mActivity, printersList, searchBoxListener);
        mRecyclerView.setAdapter(printersAdapter);

        searchView.setQueryHint(mActivity.getString(R.string.searchPrinters));
        searchView.setOnQueryTextListener(searchBoxListener);
        // getSearchableInfo returns null when the activity declares no searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        // Does not iconify the widget... starts out visible
        searchView.setIconifiedByDefault(false);
        // Make the widget focusable
        searchView.setFocusable(true);
        // Expand the widget
        searchView.setIconified(false);
        // set the cursor in search view
        searchView.requestFocusFromTouch();

        builder.setNegativeButton(R.string.cancelButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean onFocus) {
                if (onFocus) {
                    // Open the keyboard.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)
                                    mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // findFocus returns the focused view inside the SearchView, which is
                            // its inner text field, so the keyboard is opened for that field.
                            imm.showSoftInput(view.findFocus(), 0);
                        }
                    }, 200);
                }
            }
        });

        // create builds the dialog without showing it, and show() displays it later.
        printerDialog = builder.create();
    }

    public void show() {
        if (printerDialog != null) {
            printerDialog.show();
        }
    }

    public void dismiss() {
        if (printerDialog != null) {
            printerDialog.dismiss();
        }
    }

}
