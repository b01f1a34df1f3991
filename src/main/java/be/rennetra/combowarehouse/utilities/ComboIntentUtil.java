/*
 * Builds explicit Intents from the current activity for other screens of the app, leaving the
 * caller to start them. Only the profile and settings intents carry data: the user detail entity
 * under "userDetailsEntity" and the user name under "userName".
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import be.rennetra.combowarehouse.activities.help.AppHelpActivity;
import be.rennetra.combowarehouse.activities.location.BinlocationCreationScan;
import be.rennetra.combowarehouse.activities.pallets.ManagePallets;
import be.rennetra.combowarehouse.activities.relocation.RelocationTaskListActivity;
import be.rennetra.combowarehouse.activities.settings.SettingsActivity;
import be.rennetra.combowarehouse.activities.user.UserProfile;
import be.rennetra.combowarehouse.core.activities.ImageUploadActivity;

public class ComboIntentUtil
{

    public static Intent getUserProfileActivity(AppCompatActivity currentActivity)
    {
        Intent intentActionProfile = new Intent(currentActivity, UserProfile.class);
        Bundle extra = new Bundle();
        // The entity is read from Utils when the Intent is built, not when the profile screen
        // opens, and must be Serializable to go into the Bundle.
        extra.putSerializable("userDetailsEntity", Utils.getUserDetailEntity());
        intentActionProfile.putExtras(extra);
        return intentActionProfile;
    }

    public static Intent getSettingsIntent(AppCompatActivity currentActivity, String userName)
    {
        Intent settingsIntent = new Intent(currentActivity, SettingsActivity.class);
        // The settings screen has to read the name back under the same "userName" key.
        settingsIntent.putExtra("userName", userName);
        return  settingsIntent;
    }

    public static Intent getNewLocationScanIntent(AppCompatActivity currentActivity)
    {
        // This and the remaining intents carry no extras, so each target screen starts from its
        // own state.
        return new Intent(currentActivity, BinlocationCreationScan.class);
    }

    public static Intent getAppHelpIntent(AppCompatActivity currentActivity)
    {
        return new Intent(currentActivity, AppHelpActivity.class);
    }

    public static Intent getManagePalletsIntent(AppCompatActivity currentActivity)
    {
        return new Intent(currentActivity, ManagePallets.class);
    }

    public static Intent getRelocationIntent(AppCompatActivity currentActivity)
    {
        return new Intent(currentActivity, RelocationTaskListActivity.class);
    }

    public static Intent getImageUploadIntent(AppCompatActivity currentActivity)
    {
        return new Intent(currentActivity, ImageUploadActivity.class);
    }
}
