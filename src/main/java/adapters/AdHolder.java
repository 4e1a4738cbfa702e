package adapters;

/**
 * Reference to the ad that an adapter's callbacks belong to.
 */
final class AdHolder {
}
