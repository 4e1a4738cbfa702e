/*
 * Plain three-value enum with no behaviour, marked deprecated.
 */
package adsize;

@Deprecated
public enum Gender {
    UNKNOWN,
    MALE,
    FEMALE
}
