package pl.evdatia.quizframework.domain;

import java.util.List;

/**
 * Category read from data/categories.json. A top-level category holds its subcategories; a leaf
 * has none. required is the count of right answers, summed over the subcategories before this
 * one, that unlocks it.
 */
public class Category {

    /**
     * The id also names the atlas region "button-" + id and the button style id + "ButtonStyle".
     */
    private String id;
    private String name;
    private String label;
    private int required;
    /**
     * Null for a leaf; callers check for null before walking it.
     */
    private List<Category> categories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getRequired() {
        return required;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
