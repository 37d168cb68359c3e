/*
 * Marks where a highlight rule came from; no other data is attached.
 */
package app.model

/** A highlight rule is one of the built-in (classic) rules or one the child made. */
enum class RuleType {
    CLASSIC,
    CUSTOM
}
