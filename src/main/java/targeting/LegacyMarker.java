/*
 * Empty, deprecated marker interface with no methods; types implementing it gain no behavior from
 * it.
 */
package targeting;

@Deprecated
public interface LegacyMarker {
}
