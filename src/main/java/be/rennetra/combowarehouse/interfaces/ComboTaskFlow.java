/*
 * Adds task creation and item blocking to an activity's options menu. Pressing the create-task
 * button either fetches the user details from the server or, once they are cached in Utils, opens
 * a dialog. In that dialog the user picks a team and optionally one member, must type a message,
 * and the filled AndroidTaskEntity is sent through ServerRequestUtil.createTask. With an
 * OrderItem, a two-option grid first offers creating a task or blocking the item; blocking asks
 * for a reason and hands it to the implementer's blockItem. The dialogs share the activity's
 * current input field, set through setEditTextView and read back through getEditTextInComboDialog.
 */
package be.rennetra.combowarehouse.interfaces;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.adapters.TaskOptionsViewAdapter;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.core.activities.OrderItemsScanActivity;
import be.rennetra.combowarehouse.core.cross.structure.OrderItem;
import be.rennetra.combowarehouse.entities.AndroidTaskEntity;
import be.rennetra.combowarehouse.entities.AndroidTeamOfUser;
import be.rennetra.combowarehouse.enums.AssigneeType;
import be.rennetra.combowarehouse.enums.BusinessEntityType;
import be.rennetra.combowarehouse.enums.TaskOptionsCategory;
import be.rennetra.combowarehouse.utilities.ComboDialog;
import be.rennetra.combowarehouse.utilities.ItemOffsetDecoration;
import be.rennetra.combowarehouse.utilities.ServerRequestUtil;
import be.rennetra.combowarehouse.utilities.Utils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public interface ComboTaskFlow {
	/**
	 * Entity type and key are read when the menu is pressed and stamped onto the created task, so
	 * they identify what the task is about.
	 */
	BusinessEntityType getEntityType();
	String getEntityKey();
	/**
	 * Called only from the block-reason dialog, with a reason that is not blank after trimming.
	 */
	void blockItem(String reason);
	/**
	 * Inflates the same order menu for every implementer, so the create-task item handled below
	 * must exist in it.
	 */
	default void onCreateOptionsMenu(Menu menu, ComboActivity mThis){
		MenuInflater inflater = mThis.getMenuInflater();
		inflater.inflate(R.menu.order_menu, menu);
	}

	/**
	 * Returns true only for the create-task item, so the activity consumes that event and lets
	 * every other item pass. Without cached user details the team list cannot be built, so a
	 * server request tagged CREATETASK is made instead of opening the dialog.
	 */
	default boolean onOptionsItemSelected(@NonNull MenuItem item, ComboActivity mThis) {
		if (item.getItemId() == R.id.createTaskBtn) {
			if(Utils.getUserDetailEntity() == null) {
				getUserDetailsEntityAndCreateTask(mThis);
			}else{
				showCreateTaskDialog(mThis, getEntityType(), getEntityKey());
			}
			return true;
		}
		return false;
	}

    /**
     * Works like the two-argument overload, but with an order item the user first chooses between
     * creating a task and blocking that item; a null item goes straight to the create-task dialog.
     * The missing-details path does not pass the item on.
     */
    default boolean onOptionsItemSelected(@NonNull MenuItem item, ComboActivity mThis, OrderItem orderItem) {
        if (item.getItemId() == R.id.createTaskBtn) {
            if(Utils.getUserDetailEntity() == null) {
                getUserDetailsEntityAndCreateTask(mThis);
            }else {
                if (orderItem != null) {
                    showTaskSelectionDialog(mThis, getEntityType(), getEntityKey(), orderItem);
                } else {
                    showCreateTaskDialog(mThis, getEntityType(), getEntityKey());
                }
            }
            return true;
        }
        return false;
    }

	/**
	 * The activity's user name key selects whose details are fetched, and the CREATETASK tag tells
	 * the response handling that this fetch came from task creation.
	 */
	default void getUserDetailsEntityAndCreateTask(ComboActivity mThis) {
		String userNameKey = mThis.getUserNameKey();
		ServerRequestUtil.getUserDetailsEntity(mThis.getServiceRequest(), mThis ,userNameKey,
				ServerRequestUtil.ServerRequestReponse.CREATETASK);
	}

	/**
	 * This method handles the creation of  a task
	 */
	default void showCreateTaskDialog(ComboActivity mThis, BusinessEntityType entityType, String entityKey) {
		// One entity is shared by the spinner and button listeners below and is filled in step by
		// step as the user makes choices.
		final AndroidTaskEntity taskEntity = new AndroidTaskEntity();
		// Requires cached user details; every path that reaches this dialog has already checked
		// getUserDetailEntity for null.
		List<AndroidTeamOfUser> teamMembership = Utils.getUserDetailEntity().getTeamMemberships();
		Utils.getUserIds();

		View createTaskLayout = LayoutInflater.from(mThis).inflate(R.layout.create_task_dialog, null);
		AlertDialog.Builder createTaskDialog = new AlertDialog.Builder(mThis);
		createTaskDialog.setView(createTaskLayout);
		// Registers this dialog's input with the activity, so the OK handler reads the message
		// typed here.
		mThis.setEditTextView((TextInputEditText) createTaskLayout.findViewById(R.id.inputEditText));

		TextView selectTeamTitle = createTaskLayout.findViewById(R.id.selectTeam);
		Spinner teamSpinner  = createTaskLayout.findViewById(R.id.teamSpinner);
		Spinner userSpinner = createTaskLayout.findViewById(R.id.userSpinner);

		TextView dialogTitle = createTaskLayout.findViewById(R.id.dialogTitle);

		ArrayAdapter<AndroidTeamOfUser> teamAdapter = new ArrayAdapter<>(mThis, android.R.layout.simple_spinner_item, teamMembership);
		teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teamSpinner.setAdapter(teamAdapter);

		// The positive button gets an empty handler here and its real listener after show, because
		// a builder button dismisses the dialog after its handler runs, which would close it even
		// when the message is empty.
		createTaskDialog.setCancelable(false)
			.setPositiveButton(R.string.okButton, (dialogInterface, i) -> { });

		createTaskDialog.setNegativeButton(R.string.cancelButton, (dialogInterface, i) -> dialogInterface.cancel());

		teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Picking a team first assigns the task to the whole team; a user chosen
				// afterwards in the second spinner replaces that assignment.
				AndroidTeamOfUser selectedTeamMembership = (AndroidTeamOfUser) adapterView.getItemAtPosition(i);
				taskEntity.setAssigneeType(AssigneeType.enum_team);
				taskEntity.setAssignee(selectedTeamMembership.getTeam().getTeamId());
				List<String> members = selectedTeamMembership.getTeam().getUserIds();

				// The blank entry at position 0 lets the user spinner start with no member chosen,
				// and the check keeps a second blank from being added when the same list is seen
				// again.
				if(members != null){
					boolean containsEmptyUser = members.stream().anyMatch(s-> s.isEmpty());

					if(!containsEmptyUser){
						members.add(0, "");
					}

					ArrayAdapter<String> userAdapter = new ArrayAdapter<>(mThis, android.R.layout.simple_spinner_item, members);
					userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					userSpinner.setAdapter(userAdapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The blank first entry leaves the team assignment in place; only a non-empty user
				// id switches the assignee type to user.
				String selectUser = (String) adapterView.getItemAtPosition(i);
				if(selectUser != null && !selectUser.isEmpty()){
					taskEntity.setAssigneeType(AssigneeType.enum_user);
					taskEntity.setAssignee(selectUser);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		final AlertDialog alertDialog = createTaskDialog.create();
		alertDialog.show();

		// getButton returns the button only after the dialog is shown, which is why this listener
		// is attached after show.
		Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				taskEntity.setEntityType(entityType);
				// An empty message keeps the dialog open and shows a hint; otherwise the task is
				// sent and the dialog closed. The entity type is set on every press, but the key
				// and message only on a valid one.
				if(mThis.getEditTextInComboDialog().getText() != null &&
						!mThis.getEditTextInComboDialog().getText().toString().isEmpty() ){
					taskEntity.setMessage(mThis.getEditTextInComboDialog().getText().toString());
					taskEntity.setEntityKey(entityKey);
					ServerRequestUtil.createTask(mThis.getServiceRequest(), mThis, taskEntity);
					alertDialog.dismiss();
				}else{
					Toast.makeText(mThis, mThis.getString(R.string.enter_message), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

    /**
     * Shows the two-option grid; choosing an option opens the next dialog on top, and nothing here
     * dismisses the grid dialog, so it stays open until cancelled.
     */
    default void showTaskSelectionDialog(ComboActivity mThis, BusinessEntityType entityType, String entityKey, OrderItem orderItem) {
        View taskOptionsView = LayoutInflater.from(mThis).inflate(R.layout.task_options_dialog, null);
        AlertDialog.Builder taskSelectionDialog = new AlertDialog.Builder(mThis);
        setUpTaskOptionsScreen(taskOptionsView, mThis, entityType, entityKey, orderItem);
        taskSelectionDialog.setView(taskOptionsView);
        // Registers the grid dialog's input with the activity; a create-task dialog opened from
        // the grid replaces it with its own.
        mThis.setEditTextView((TextInputEditText) taskOptionsView.findViewById(R.id.inputEditText));
        taskSelectionDialog.setNegativeButton(R.string.cancelButton, (dialogInterface, i) -> dialogInterface.cancel());
        final AlertDialog alertDialog = taskSelectionDialog.create();
        alertDialog.show();
    }

    /**
     * Lists the options in a fixed order, create task then block item, which the two-column grid
     * lays out side by side in one row.
     */
    private void setUpTaskOptionsScreen(View taskOptionsView, ComboActivity mThis, BusinessEntityType entityType, String entityKey, OrderItem orderItem) {
        RecyclerView taskRecyclerView = taskOptionsView.findViewById(R.id.taskOptionsRecyclerView);
        ArrayList<TaskOptionsCategory> taskOptionsList = new ArrayList<>();
        taskOptionsList.add(TaskOptionsCategory.CreateTask);
        taskOptionsList.add(TaskOptionsCategory.BlockItem);
        TaskOptionsViewAdapter taskOptionsCategoryAdapter = new TaskOptionsViewAdapter(mThis,
                taskOptionsList, taskOptionsCategory -> {
            callMethod(taskOptionsCategory, mThis, entityType, entityKey, orderItem);
        });
        taskRecyclerView.setAdapter(taskOptionsCategoryAdapter);
        taskRecyclerView.addItemDecoration(new ItemOffsetDecoration(mThis, R.dimen.recycler_space));
        taskRecyclerView.setLayoutManager(new GridLayoutManager(mThis, 2, GridLayoutManager.VERTICAL,
                false));
    }

    /**
     * Routes a tapped option: CreateTask opens the team and message dialog, BlockItem asks for a
     * reason for the given order item, and any other category does nothing.
     */
    private void callMethod(TaskOptionsCategory taskOptionsCategory, ComboActivity mThis, BusinessEntityType entityType,
                                                             String entityKey, OrderItem orderItem) {
        switch (taskOptionsCategory){
            case CreateTask:
                showCreateTaskDialog(mThis, entityType, entityKey);
                break;
            case BlockItem:
                enterBlockingReasonDialog(mThis, this, orderItem);
                break;
        }
    }

	/**
	 * The item's product description, capitalized, is shown as the item being blocked, so the
	 * order item must have a product.
	 */
	private static <T extends OrderItemsScanActivity> void enterBlockingReasonDialog(ComboActivity<?, ?> c, ComboTaskFlow taskFlow, OrderItem lineItem) {
        ComboDialog.renderInputEditTextDialog(c,
                null, R.string.blockReason, R.string.item,
                Utils.capitalizeWord(lineItem.getProduct().getDescription()), R.string.reasonTxt,
                R.string.submitButton, R.string.cancelButton, c,
                null, (dialogInterface, i) -> {
                    // A null or whitespace-only reason ends the click without calling blockItem,
                    // so nothing is blocked.
                    String blockingReason = c.getEditTextInComboDialog().getText().toString();
                    if (blockingReason == null || blockingReason.trim().isEmpty()) {
                        return;
                    }
                    taskFlow.blockItem(blockingReason);
                }, (dialogInterface, i) -> dialogInterface.cancel()).show();
    }
}
