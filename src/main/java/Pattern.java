/**
 * Bare holder for an array of Channel objects, with no methods.
 */
final class Pattern {
        Channel channel[];
}
