// Part of the stand-in for the company's server and its identity server, which can't be had here.
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server keeps it (seeded from stubs/data/warehouse.json). Fields are public and
 * may be changed by a test; the state's lock guards them while the server runs.
 */
public final class UserRecord {
    public String userId;
    public String firstName;
    public String lastName;
    /** The identity server's password (browser sign-in, Basic "<tenant>-<userId>:<password>"). */
    public String password;
    /** The code on the user's badge, scanned on the launch screen (password grant). */
    public String loginCode;
    /** Language code: en, fr, nl or de. */
    public String language;
    public boolean active = true;
    public boolean manualInputAllowed;
    public List<String> teams = new ArrayList<>();
    public List<String> roles = new ArrayList<>();
    public Location location;
    /** The time stamp of the user's pending location workflow, or null when there is none. */
    public LocalDateTime locationWorkflow;
    /** The colour of the generated profile photo, e.g. "#1565C0". */
    public String photoColor;

    /** A bin location as the app reads it (LocationEntity). */
    public static final class Location {
        public String binlocation;
        public String barcode;
        public String description;
    }
}
