/*
 * Defines three distinct named marker symbols for the uninitialized, null and done states.
 */
package app.coroutines.internal;

import kotlinx.coroutines.internal.Symbol;

public abstract class FlowSentinels {
    public static final Symbol uninitializedSentinel = new Symbol("UNINITIALIZED");
    public static final Symbol nullSentinel = new Symbol("NULL");
    public static final Symbol doneSentinel = new Symbol("DONE");
}
