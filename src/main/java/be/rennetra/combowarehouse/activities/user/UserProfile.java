/*
 * Shows the signed-in user's profile. The user entity arrives as a serialized extra, and its name,
 * id, team descriptions, location, language and active state are written into text views. At the
 * same time the profile photo is fetched asynchronously from the server and decoded into a bitmap.
 * The inherited lifecycle hooks split the work: mapContentView sets the layout, mapLayout binds
 * the views, getExtras fills userDetailsEntity and setValues reads it, so setValues needs the
 * other three done first. Team names pass through formatUserTeamsList and join to become one
 * comma-separated line.
 */
package be.rennetra.combowarehouse.activities.user;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import be.rennetra.combowarehouse.R;
import be.rennetra.combowarehouse.core.activities.ComboActivity;
import be.rennetra.combowarehouse.entities.AndroidTeamOfUser;
import be.rennetra.combowarehouse.entities.RoleOfUser;
import be.rennetra.combowarehouse.entities.UserEntity;
import be.rennetra.combowarehouse.utilities.CallbackWithRetry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UserProfile extends ComboActivity {

    private static final String TAG = "UserProfile";
    private SharedPreferences userSharedPreference;
    /**
     * Holds the last decoded photo; it stays null until a successful image response is decoded.
     */
    private Bitmap imageBitMap;
    private CircleImageView user_profile_photo;
    private TextView user_profile_name;
    private TextView user_profile_id;
    private TextView user_profile_team;
    private TextView user_profile_location;
    private TextView user_profile_language;
    private TextView user_profile_status;
    /**
     * Filled by getExtras and dereferenced throughout setValues, so it must be set before
     * setValues runs.
     */
    private UserEntity userDetailsEntity;

    @Override
    protected void mapLayout() {
        user_profile_photo = findViewById(R.id.user_profile_photo);
        user_profile_name = findViewById(R.id.user_profile_name);
        user_profile_id = findViewById(R.id.user_profile_id);
        user_profile_team = findViewById(R.id.user_profile_team);
        user_profile_location = findViewById(R.id.user_profile_location);
        user_profile_language = findViewById(R.id.user_profile_language);
        user_profile_status = findViewById(R.id.user_profile_status);
    }

    @Override
    protected void addListeners() {}


    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.nav_profile);
    }

    @Override
    protected void mapContentView() {
        setContentView(R.layout.activity_user_profile);
    }

    @Override
    protected void setValues() {
        // Started first because it is asynchronous: the text fields below are filled while the
        // request is pending, and the photo is applied later in the callback.
        setUserProfileImage();
        // requireNonNull throws NullPointerException here when the extra was missing, but the
        // photo request above is already queued by then.
        String fullName = Objects.requireNonNull(userDetailsEntity).getFirstName() +
                " " + userDetailsEntity.getLastName();
        user_profile_name.setText(fullName);
        user_profile_id.setText(userDetailsEntity.getUserId());

        // Yields an empty string when the user has no memberships; two teams "Picking" and
        // "Packing" become "Picking,Packing".
        String teams = formatUserTeamsList((ArrayList<AndroidTeamOfUser>) userDetailsEntity.getTeamMemberships());
        user_profile_team.setText(teams);

        // Description first and bin location in parentheses, e.g. "Main store" and "A1" give "Main
        // store (A1)".
        String location =
                userDetailsEntity.getUserLocation().getDescription() + " (" +
                        userDetailsEntity.getUserLocation().getBinlocation() + ")";
        user_profile_location.setText(location);

        // Description followed by the language code in parentheses, e.g. "English (en)".
        String language = userDetailsEntity.getLanguage().getDescription() + " (" +
                userDetailsEntity.getLanguage().getLanguage() + ")";
        user_profile_language.setText(language);

        if (userDetailsEntity.isActive()) {
            user_profile_status.setText(getResources().getString(R.string.profile_active));
        } else {
            user_profile_status.setText(getResources().getString(R.string.profile_inactive));
        }
    }

    @Override
    protected void getExtras() {
        super.getExtras();
        // The key must match the one the starting activity used; a missing entry leaves the field
        // null, and setValues then fails.
        userDetailsEntity = (UserEntity) extras.getSerializable("userDetailsEntity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setUserProfileImage() {
        // The request runs in the background with userNameKey from the base class, and the result
        // arrives in the callback below.
        serviceRequest.getUserProfileImage(userNameKey).enqueue(new CallbackWithRetry<ResponseBody>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        // bytes() reads the whole body into memory; a read error is caught below.
                        byte[] byteArray = ((ResponseBody) response.body()).bytes();
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // and passing that null to setImageBitmap clears the photo.
                        imageBitMap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        user_profile_photo.setImageBitmap(imageBitMap);

                    } catch (Exception ex) {
                        // A decoding or reading failure is only logged, so the user sees no
                        // message and the photo stays as it was.
                        Log.d(TAG, String.valueOf(ex.getMessage()));
                    }
                } else {
                    // A non-success status shows a generic retry message; no retry is made from
                    // this branch.
                    Toast.makeText(UserProfile.this, R.string.errorTryAgain, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The base callback handles the failure first; only then is the throwable's
                // message shown.
                super.onFailure(call, t);
                Toast.makeText(UserProfile.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Maps each role to its name and joins them with commas, using the same rules as join.
     */
    private String formatUserRolesList(ArrayList<RoleOfUser> roles) {
        List<String> roleList = new ArrayList<>();

        for (RoleOfUser role : roles) {
            roleList.add(role.getRole());
        }

        return join(roleList);
    }

    private String formatUserTeamsList(ArrayList<AndroidTeamOfUser> teams) {
        // A null or empty list returns "" without building anything.
        if (teams != null && !teams.isEmpty()) {
            List<String> teamList = new ArrayList<>();
            for (AndroidTeamOfUser teamAndroid : teams) {
                teamList.add(teamAndroid.getTeam().getDescription());
            }
            return join(teamList);
        }

        return "";
    }

    /**
     * Uses a comma with no space as separator: ["a"] gives "a", ["a","b","c"] gives "a,b,c", and
     * null or empty gives "".
     */
    private static String join(List<String> r) {
        if (r != null && r.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < r.size(); i++) {
                sb.append(r.get(i));
                // The comma is skipped after the last element, so the result never ends in a
                // separator.
                if (i != r.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button, and returning true reports it as
        // handled.
        onBackPressed();
        return true;
    }
}
