/*
 * Plain holder filled by CategoryCallback.publish from one entry of the categories answer.
 */
package unnamed;

/**
 * One hadith category (باب): id, title and hadith count as the categories list gives them.
 */
public final class CategoryItem {
    public String id;
    public String name;
    public int count;
}
