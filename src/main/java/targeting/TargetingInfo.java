/*
 * Deprecated immutable holder of ad-targeting inputs: birthday, gender, keyword set, a
 * force-testing flag and a location. The constructor stores each argument as given, without checks
 * or copies, and the class exposes none of the fields.
 */
package targeting;

import android.location.Location;

import adsize.Gender;

import java.util.Date;
import java.util.Set;

@Deprecated
public final class TargetingInfo {
    private final Date birthday;
    private final Gender gender;
    private final Set keywords;
    private final boolean forceTesting;
    private final Location location;

    public TargetingInfo(Date birthday, Gender gender, Set keywords, boolean forceTesting, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.forceTesting = forceTesting;
        this.location = location;
    }
}
