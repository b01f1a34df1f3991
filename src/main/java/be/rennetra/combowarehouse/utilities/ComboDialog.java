/*
 * Builds the app's AlertDialogs from resource ids and caller-supplied listeners, and runs two
 * transport-assignment flows on top of them. The simple alert and warning methods show their
 * dialog themselves. The other builders return an AlertDialog.Builder that has not been shown, so
 * the caller can extend it and call show(). Warning variants cast the activity to ComboActivity
 * and call vibrate() and warn() first. Input dialogs pass their edit field to a
 * ComboDialogInterface so a button listener can read it later. The transport flow runs from the
 * selection dialog to updateOrderTransportPlanning, then to the asynchronous callback in
 * orderResponse, and ends in showPostConfirmationSuccessDialog, which picks one of the two
 * RefreshList actions.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.StockUpdateViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.entities.TransportPlanning;
import be.rennetra.combowarehouse.entities.TransportRoute;
import be.rennetra.combowarehouse.interfaces.OrdersRefresh;
import be.rennetra.combowarehouse.model.ShippingHeader;
import be.rennetra.combowarehouse.remote.ServiceRequest;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All members are static and the class holds no fields, so nothing is shared between dialogs
 * except what callers pass in.
 */
public class ComboDialog
{
    /**
     * A null titleId leaves the dialog untitled; the single OK button only cancels it.
     */
    public static void renderAlertDialog(Context context, Integer titleId, int messageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same one-button alert as the resource-id version, for message text built at run time.
     */
    public static void renderAlertDialog(Context context, Integer titleId, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }
        builder.setMessage(message)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * aFunction runs with a null argument only when OK is pressed, before the dialog is cancelled.
     * The builder stays cancelable, so closing the dialog with the back button skips aFunction.
     */
    public static void renderAlertDialog(Context context, Integer titleId, String message, Consumer<Void> aFunction)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }
        builder.setMessage(message)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        aFunction.accept(null);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns a builder that back presses and outside touches can't dismiss, so the user has to
     * press a button. A null icon, title or message is simply left out. The positive button is
     * always added; its id is unboxed to int, so a null positiveButtonId throws
     * NullPointerException. The negative button is added only for a non-null id, and a null
     * listener leaves a button that just closes the dialog.
     */
    public static AlertDialog.Builder renderStandardDialog(AppCompatActivity activity, Integer iconId, Integer titleId, Integer messageId,
                                                           Integer positiveButtonId, Integer negativeButtonId,
                                                           DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                           DialogInterface.OnClickListener onNegativeButtonClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(iconId != null)
        {
            builder.setIcon(iconId);
        }
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }
        if(messageId != null)
        {
            builder.setMessage(messageId);
        }
        builder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        if(negativeButtonId != null)
        {
            builder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);
        }
        return builder;
    }

    /**
     * Delegates to the eight-argument version, then adds a neutral button only when
     * neutralButtonId is non-null.
     */
    public static AlertDialog.Builder renderStandardDialog(AppCompatActivity activity, Integer iconId, Integer titleId, Integer messageId,
                                                           Integer positiveButtonId, Integer negativeButtonId, Integer neutralButtonId,
                                                           DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                           DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                           DialogInterface.OnClickListener onNeutralButtonClickListener)
    {
        AlertDialog.Builder builder = renderStandardDialog(activity, iconId, titleId, messageId, positiveButtonId, negativeButtonId
                , onPositiveButtonClickListener, onNegativeButtonClickListener);
        if(neutralButtonId != null)
        {
            builder.setNeutralButton(neutralButtonId, onNeutralButtonClickListener);
        }
        return builder;
    }

    // vibrate + sound
    public static void renderWarningDialog(AppCompatActivity activity, Integer titleId, int messageId)
    {
        // The cast throws ClassCastException for any activity that is not a ComboActivity. The
        // vibration and warning sound start before the dialog is built.
        ComboActivity comboActivity = (ComboActivity)activity;
        comboActivity.vibrate();
        comboActivity.warn();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }

        // Uses the platform alert icon; the message-string builder variant below uses the app's
        // own ic_warning drawable instead.
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(messageId)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // vibrate + sound
    public static void renderWarningDialog(AppCompatActivity activity, Integer titleId, String message)
    {
        // Same feedback, icon and OK-only dialog as the resource-id warning, for message text
        // built at run time.
        ComboActivity comboActivity = (ComboActivity)activity;
        comboActivity.vibrate();
        comboActivity.warn();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(titleId != null)
        {
            builder.setTitle(titleId);
        }
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // vibrate + sound
    public static AlertDialog.Builder renderWarningDialog(AppCompatActivity activity, Integer titleId, Integer messageId,
                                                          Integer positiveButtonId, Integer negativeButtonId, Integer neutralButtonId,
                                                          DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                          DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                          DialogInterface.OnClickListener onNeutralButtonClickListener)
    {
        // Returns a builder that is not yet shown, carrying the platform alert icon and
        // renderStandardDialog's non-cancelable, button-driven behaviour; the caller must call
        // show().
        ComboActivity comboActivity = (ComboActivity)activity;
        comboActivity.vibrate();
        comboActivity.warn();

        AlertDialog.Builder dialogBuilder = ComboDialog.renderStandardDialog(activity, android.R.drawable.ic_dialog_alert, titleId, messageId
                , positiveButtonId, negativeButtonId, neutralButtonId, onPositiveButtonClickListener, onNegativeButtonClickListener
                , onNeutralButtonClickListener);
        return dialogBuilder;
    }

    // vibrate + sound
    public static AlertDialog.Builder renderWarningDialogWithOptions(AppCompatActivity activity, Integer titleId, Integer messageId,
                                                                     Integer positiveButtonId, Integer negativeButtonId, Integer neutralButtonId,
                                                                     Integer neutralButtonIdForListener,
                                                                     DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                                     DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                                     DialogInterface.OnClickListener onNeutralButtonClickListener,
                                                                     DialogInterface.OnClickListener onNeutralButtonForListenerClickListener)
    {
        // Produces the same feedback and dialog as the resource-id warning builder above, through
        // renderStandardDialog with the platform alert icon.
        ComboActivity comboActivity = (ComboActivity)activity;
        comboActivity.vibrate();
        comboActivity.warn();

        return ComboDialog.renderStandardDialog(activity, android.R.drawable.ic_dialog_alert, titleId, messageId
                , positiveButtonId, negativeButtonId, neutralButtonId, onPositiveButtonClickListener, onNegativeButtonClickListener
                , onNeutralButtonClickListener);
    }

    // vibrate + sound
    public static AlertDialog.Builder renderWarningDialog(AppCompatActivity activity, Integer titleId, String message,
                                                          Integer positiveButtonId, Integer negativeButtonId, Integer neutralButtonId,
                                                          DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                          DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                          DialogInterface.OnClickListener onNeutralButtonClickListener)
    {
        ComboActivity comboActivity = (ComboActivity)activity;
        comboActivity.vibrate();
        comboActivity.warn();

        // Passes null as messageId so renderStandardDialog sets no message; the text message is
        // then set on the returned builder.
        AlertDialog.Builder dialogBuilder = ComboDialog.renderStandardDialog(activity, R.drawable.ic_warning, titleId, null
                , positiveButtonId, negativeButtonId, neutralButtonId, onPositiveButtonClickListener, onNegativeButtonClickListener
                , onNeutralButtonClickListener);
        dialogBuilder.setMessage(message);
        return dialogBuilder;
    }

    // dialog to scan barcodes
    public static AlertDialog.Builder renderScanDialog(AppCompatActivity activity, Integer iconId, Integer titleId,
                                                       Integer positiveButtonId, Integer negativeButtonId, ComboDialogInterface comboDialogInterface
                                                        ,DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                       DialogInterface.OnClickListener onNegativeButtonClickListener)
    {
        // The layout is inflated without a parent and attached through setView, so the dialog
        // hosts it.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.scan_barcode_dialog,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final TextInputEditText userInputEditView = dialogView.findViewById(R.id.barcodeEditText);

        if(iconId != null)
        {
            // Draws the icon at the start of the edit field instead of as the dialog icon; the
            // zeros put no drawable on the other three sides.
            userInputEditView.setCompoundDrawablesWithIntrinsicBounds(iconId,0,0,0);
        }

        // Hands the field to the caller before the dialog exists, so the positive-button listener
        // can read the scanned or typed barcode; comboDialogInterface must be non-null.
        comboDialogInterface.setEditTextView(userInputEditView);
        TextView messageView =  dialogView.findViewById(R.id.scanBarcodeTitle);
        // A null titleId keeps whatever text the layout gives scanBarcodeTitle.
        if(titleId != null)
        {
            messageView.setText(titleId);
        }
        // Both buttons are always added, so both ids must be non-null here, unlike the other
        // builders where the negative button is optional.
        dialogBuilder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        dialogBuilder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);

        return dialogBuilder;
    }

    // Dialog with a edit text
    public static AlertDialog.Builder renderInputEditTextDialog(AppCompatActivity activity, Integer iconId, Integer titleId, Integer labelId, String description, Integer editHintId
                                                       , Integer positiveButtonId, Integer negativeButtonId, ComboDialogInterface comboDialogInterface
                                                               ,Integer inputType ,DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                       DialogInterface.OnClickListener onNegativeButtonClickListener)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.combo_input_dialog,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final TextInputLayout textInputLayout= dialogView.findViewById(R.id.textInputLayout);
        final TextView label= dialogView.findViewById(R.id.label);
        final TextView labelDescription= dialogView.findViewById(R.id.labelDescription);
        final TextInputEditText userInputEditText = dialogView.findViewById(R.id.inputEditText);

        // Same handoff of the edit field as the scan dialog, so listeners can read the entered
        // value.
        comboDialogInterface.setEditTextView(userInputEditText);

        if(iconId != null)
        {
            dialogBuilder.setIcon(iconId);
        }
        if(titleId != null)
        {
            dialogBuilder.setTitle(titleId);
        }
        if(labelId != null)
        {
            // -1 blanks the label, null keeps the layout's text, and any other value is used as a
            // string resource id.
            if(labelId== -1)
            {
                label.setText("");
            }
            else {
                label.setText(labelId);
            }
        }
        if(editHintId != null)
        {
            // The hint goes on the TextInputLayout rather than the edit text, so Material floats
            // it above the field once text is entered.
            textInputLayout.setHint(activity.getResources().getString(editHintId));
        }
        if(inputType != null)
        {
            // inputType takes android.text.InputType flags, for example a number or password type;
            // null keeps the layout's setting.
            userInputEditText.setInputType(inputType);
        }
        // Set even when description is null, in which case the view shows empty text.
        labelDescription.setText(description);
        dialogBuilder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        if(negativeButtonId != null)
        {
            dialogBuilder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);
        }

        // Forces the soft keyboard up while the builder is still being prepared, so it is already
        // showing when the caller displays the dialog.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return dialogBuilder;
    }

    /**
     * Shows itemList in a spinner, labelling each item with its toString(). Spinners report their
     * initial item to onItemSelected once laid out, so the first item, or userObject if given,
     * counts as selected even if the user never touches the spinner.
     */
    public static AlertDialog.Builder renderItemSelectionDialog(AppCompatActivity activity, Integer iconId, Integer titleId
            ,Integer promptId,List<?> itemList, Integer positiveButtonId, Integer negativeButtonId
            ,Serializable userObject, DialogInterface.OnClickListener onPositiveButtonClickListener
            ,DialogInterface.OnClickListener onNegativeButtonClickListener
            ,AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.team_selection_dialog,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final TextView selectTeam = dialogView.findViewById(R.id.selectTeam);
        final Spinner teamSpinner = dialogView.findViewById(R.id.spinner);
        final TextView title = dialogView.findViewById(R.id.dialogTitle);
        if(titleId != null)
        {
            title.setText(titleId);
        }
        if(promptId != null)
        {
            selectTeam.setText(promptId);
        }

        // The adapter is left raw so getPosition below accepts the Serializable userObject without
        // a cast.
        ArrayAdapter itemAdapter = new ArrayAdapter<>(activity,android.R.layout
                .simple_spinner_item, itemList);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        teamSpinner.setAdapter(itemAdapter);
        dialogBuilder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        if(negativeButtonId != null)
        {
            dialogBuilder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);
        }

        // team spinner
        teamSpinner.setOnItemSelectedListener(onItemSelectedListener);

        // selection not null select item
        if(userObject != null)
        {
            // Preselects userObject by matching it against the list with equals().
            teamSpinner.setSelection(itemAdapter.getPosition(userObject));
        }
        return dialogBuilder;
    }

    /**
     * Combines a text field, handed to comboDialogInterface, with a team spinner filled from
     * itemList; the user spinner only gets its listener here.
     */
    public static AlertDialog.Builder renderTextInputItemSelectionDialog(AppCompatActivity activity, Integer iconId, Integer titleId
            ,List<?> itemList, List<?> teamUsers, Integer positiveButtonId
            , Integer negativeButtonId,ComboDialogInterface comboDialogInterface
            ,Serializable userObject, DialogInterface.OnClickListener onPositiveButtonClickListener
            ,DialogInterface.OnClickListener onNegativeButtonClickListener
            ,AdapterView.OnItemSelectedListener onItemSelectedListener
            ,AdapterView.OnItemSelectedListener onUserItemSelectedListener)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.create_task_dialog,null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final TextInputEditText titleInf = dialogView.findViewById(R.id.inputEditText);
        comboDialogInterface.setEditTextView(titleInf);
        final TextView selectTeam = dialogView.findViewById(R.id.selectTeam);
        final Spinner teamSpinner = dialogView.findViewById(R.id.teamSpinner);
        final Spinner userSpinner = dialogView.findViewById(R.id.userSpinner);
        final TextView title = dialogView.findViewById(R.id.dialogTitle);
        if(titleId != null)
        {
            title.setText(titleId);
        }

        ArrayAdapter<?> itemAdapter = new ArrayAdapter<>(activity,android.R.layout
                .simple_spinner_item, itemList);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        teamSpinner.setAdapter(itemAdapter);
        dialogBuilder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        if(negativeButtonId != null)
        {
            dialogBuilder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);
        }

        // team spinner
        teamSpinner.setOnItemSelectedListener(onItemSelectedListener);


        // User spinner
        userSpinner.setOnItemSelectedListener(onUserItemSelectedListener);

        return dialogBuilder;
    }


    // Dialog with a summary list of the scanned stock
    public static AlertDialog.Builder renderInventoryScanDialog(AppCompatActivity activity, Integer iconId, Integer titleId, String description,
                                                                StockUpdateViewAdapter stockUpdateViewAdapter,
                                                                Integer positiveButtonId, Integer negativeButtonId, Integer neutralButtonId,
                                                                DialogInterface.OnClickListener onPositiveButtonClickListener,
                                                                DialogInterface.OnClickListener onNegativeButtonClickListener,
                                                                DialogInterface.OnClickListener onNeutralButtonClickListener)
    {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.inventory_scan_preview_dialog,null);
        // Builds the dialog with InventoryWarningDialogTheme instead of the default dialog theme.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,R.style.InventoryWarningDialogTheme);
        dialogBuilder.setView(dialogView);

        final ListView stockUpdateSummaryList = dialogView.findViewById(R.id.stockScanSummaryList);
        final TextView inventoryScanMessage = dialogView.findViewById(R.id.message);

        // The caller owns the adapter, so the list shows whatever the adapter holds when the
        // dialog lays it out.
        stockUpdateSummaryList.setAdapter(stockUpdateViewAdapter);

        if(iconId != null)
        {
            dialogBuilder.setIcon(iconId);
        }
        if(titleId != null)
        {
            dialogBuilder.setTitle(titleId);
        }

        // Turns literal backslash-n pairs into real line breaks, so the text "Line1\nLine2" with a
        // literal backslash shows as two lines; a null description stays null and the view shows
        // nothing.
        inventoryScanMessage.setText(description!=null?description.replace("\\n","\n"):description);

        // setCancelable(false) and the positive button are applied only when a positive listener
        // is given; without one, the dialog has no positive button and stays cancelable.
        if(onPositiveButtonClickListener != null)
        {
            dialogBuilder.setCancelable(false).setPositiveButton(positiveButtonId, onPositiveButtonClickListener);
        }
        if(negativeButtonId != null)
        {
            dialogBuilder.setNegativeButton(negativeButtonId, onNegativeButtonClickListener);
        }
        if(neutralButtonId != null)
        {
            dialogBuilder.setNeutralButton(neutralButtonId, onNeutralButtonClickListener);
        }

        return dialogBuilder;
    }

    // utility interface
    public interface ComboDialogInterface
    {
        /**
         * Each input-style builder calls this with its edit field before returning its builder.
         */
        void setEditTextView(View view);
    }

    // utility methods to show transport route selection dialog and persists the selection for later usage
    public static void showTransportRouteAssignmentDialog(ComboActivity comboActivity, List<TransportRoute> transportRouteList)
    {
        // A null list shows no dialog; an empty list still shows one, with an empty spinner.
        if(transportRouteList == null)
        {
            return;
        }

        // render dialog showing routes list
        ComboDialog.renderItemSelectionDialog(comboActivity, null, R.string.assign_transport_route, R.string.selectFromList, transportRouteList,
                R.string.okButton, R.string.cancelButton, null,
                (dialog, which) -> {
                    // OK only closes the dialog, because the selection listener has already saved
                    // the choice.
                    dialog.cancel();
                },
                null, new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        TransportRoute selectedTransportRoute = (TransportRoute) parent.getItemAtPosition(position);
                        // Each reported selection, including the spinner's initial item,
                        // immediately replaces the stored route, so cancelling does not undo it.
                        Utils.setTransportRoute(selectedTransportRoute);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                }).setCancelable(false).show();

    }

    // method to create a dialog to show the transportation planning available for the customer
    public static void showTransportAssignmentDialog(ComboActivity comboActivity, OrderHeader<?> order, List<TransportPlanning>planningList, ServiceRequest serviceRequest,OrdersRefresh.RefreshList refreshList)
    {
        // A null list returns without showing a dialog.
        if(planningList == null)
        {
            return;
        }
        // render dialog showing planning list
        ComboDialog.renderItemSelectionDialog(comboActivity, null, R.string.assign_transport, R.string.selectFromList, planningList,
                R.string.okButton, R.string.cancelButton, null,
                (dialog, which) -> {
                    dialog.cancel();
                    // The cast requires order to be a ShippingHeader. The server update runs only
                    // once a planning has been assigned, which the selection listener below does.
                    if(((ShippingHeader)order).getTransportAssigned() != null)
                    {
                        updateOrderTransportPlanning(comboActivity, order, serviceRequest, refreshList);
                    }
                },
                (dialog, which) -> dialog.cancel(), new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Writes the selection straight into the order object, so the last
                        // planning the spinner reported stays on the order even if the dialog is
                        // cancelled.
                        TransportPlanning transportPlanning = (TransportPlanning) parent.getItemAtPosition(position);
                        ((ShippingHeader)order).setTransportAssigned(transportPlanning);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                }).show();
    }

    // Update the order's transport planning
    public static void updateOrderTransportPlanning(ComboActivity comboActivity, OrderHeader<?> order, ServiceRequest serviceRequest,OrdersRefresh.RefreshList refreshList)
    {
        // The progress dialog shown here is hidden in the callbacks of orderResponse.
        comboActivity.showProgressDialog();
        Call<String> orderPostConfirmerCall = null;
        if(order instanceof ShippingHeader)
        {
            // Sends the order's header id and the chosen planning's id; getTransportAssigned()
            // must be non-null at this point.
            orderPostConfirmerCall = serviceRequest.assignShippingTransport(order.getHeaderId(), ((ShippingHeader)order).getTransportAssigned().getPlanningid());
        }
        if(orderPostConfirmerCall != null){
            // Passes a null order, so showPostConfirmationSuccessDialog takes the
            // refreshOrdersList branch.
            orderResponse(comboActivity, orderPostConfirmerCall,null,refreshList);
        }
    }

    /**
     * Enqueues the call asynchronously. Retrofit on Android delivers these callbacks on the main
     * thread, which the Toasts and progress-dialog calls depend on.
     */
    public static void orderResponse(ComboActivity comboActivity, Call<String> orderPostConfirmerCall,OrderHeader<?> order,OrdersRefresh.RefreshList refreshList){
        // The log tag is the simple class name of the calling activity.
        String TAG = comboActivity.getClass().getSimpleName();
        orderPostConfirmerCall.enqueue(new CallbackWithRetry<String>()
        {
            @Override
            public void onResponse(Call call, Response response)
            {
                // A response outside the 2xx range goes to the else branch and shows the error
                // toast.
                if(response.isSuccessful())
                {
                    comboActivity.hideProgressDialog();
                    String result = (String)response.body();
                    // An update counts as successful only when the body is exactly "OK"; any other
                    // text shows the error toast.
                    if(result.equals("OK"))
                    {
                        // refresh the orders list
                        showPostConfirmationSuccessDialog(comboActivity,order,refreshList);
                    }
                    else
                    {
                        comboActivity.hideProgressDialog();
                        Log.d(TAG,"Error updating the order,please check the combo logs for more information");
                        Toast.makeText(comboActivity, R.string.errorUpdatingOrder,Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    comboActivity.hideProgressDialog();
                    Log.d(TAG,"Error updating the order,please check the combo logs for more information");
                    Toast.makeText(comboActivity, R.string.errorUpdatingOrder,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // The inherited onFailure runs before the progress dialog is hidden and the error
                // is reported.
                super.onFailure(call, t);
                comboActivity.hideProgressDialog();
                Log.d(TAG,"Error updating the order,please check the combo logs for more information");
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.e(TAG,String.valueOf(t.getMessage()));
                Toast.makeText(comboActivity, R.string.errorUpdatingOrder,Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens the items screen for an order that is non-null and not a ShippingHeader. Shipping
     * orders and a null order refresh the list instead; the null order from
     * updateOrderTransportPlanning, for example, leads to refreshOrdersList().
     */
    public static void showPostConfirmationSuccessDialog(ComboActivity comboActivity,OrderHeader<?> order,OrdersRefresh.RefreshList refreshList){
        Toast.makeText(comboActivity, R.string.processedSuccessful,Toast.LENGTH_SHORT).show();
        // refresh the orders list
        if(order!= null && !(order instanceof ShippingHeader))
        {
            // refreshList must be non-null on both branches.
            refreshList.startItemsActivity( order);
        }
        else
        {
            refreshList.refreshOrdersList();
        }
    }
}
