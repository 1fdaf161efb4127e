/*
 * Abstract type that adds no members to ThemeColors.
 */
package unnamed;

public abstract class BaseHolder extends ThemeColors
{
}
