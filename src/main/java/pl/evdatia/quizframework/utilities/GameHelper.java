/*
 * Holds the game's fixed sizes, rewards and letter tables, plus the rules that decide when
 * categories are complete and which category to unlock next. Completion checks compare question
 * lists from the resource manager with the level keys unlocked in the saved data. The unlocking
 * methods add credits and unlock categories there, and each of those calls saves at once.
 */
package pl.evdatia.quizframework.utilities;

import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.domain.TextABCDQuestion;

public final class GameHelper {

    public static final int MAIN_MENU_BUTTONS_COUNT = 5;
    public static final int CORRECT_ANSWER_STAGE_BUTTONS_COUNT = 3;
    public static final int ABCD_ANSWERS_COUNT = 4;
    public static final int ABCD_LEVEL_QUESTIONS_COUNT = 10;
    public static final float VIEWPORT_WIDTH = 720;
    public static final float VIEWPORT_HEIGHT = 1280;
    public static final int QUESTION_COMPLETE_REWARD = 5;
    public static final int SUBCATEGORY_COMPLETE_REWARD = 20;
    public static final int CATEGORY_COMPLETE_REWARD = 50;
    public static final int AD_WATCHED_REWARD = 20;
    public static final int FACEBOOK_SHARED_REWARD = 20;
    public static final String ALPHABET = "QWERTYUIOPASDFGHJKLZXCVBNM";
    public static final String[] ABCD_ANSWERS_LETTERS = new String[]{"A. ", "B. ", "C. ", "D. "};
    public static final String[] SHOP_ITEMS = new String[]{"noads", "credits20", "credits200", "credits800"};

    public static boolean isCategoryComplete(String categoryId) {
        // A category is complete when every image question in it has its lowercased answer
        // unlocked as a level; a category with no questions counts as complete.
        for (ImageQuestion q : ResourceManager.INSTANCE.getQuestions()) {
            if (q.getCategoryId().equals(categoryId)) {
                if (!GameDataManager.INSTANCE.isLevelUnlocked(q.getAnswer().toLowerCase())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isABCDCategoryComplete(String categoryId) {
        for (TextABCDQuestion q : ResourceManager.INSTANCE.getABCDQuestions()) {
            if (q.getCategory().equals(categoryId)) {
                // Text questions use the level key "question" followed by the numeric id, for
                // example question12.
                if (!GameDataManager.INSTANCE.isLevelUnlocked("question".concat(Integer.toString(q.getId())))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isParentCategoryComplete(Category parentCategory) {
        // Each subcategory is checked with the image-question rule.
        for (Category category : parentCategory.getCategories()) {
            if (!GameHelper.isCategoryComplete(category.getId())) {
                return false;
            }
        }
        return true;
    }

    public static void unlockNextCategory(String currentCategoryId) {
        // Walks the category tree in order and unlocks the entry right after the current id. If
        // the current id is a subcategory with a following sibling, that sibling is unlocked for
        // the subcategory reward and the method returns. If it was the last subcategory, or a
        // top-level category without children, the flag carries over to the next top-level
        // category, which is unlocked for the category reward along with its first child. Nothing
        // happens when the current id is last or not found.
        boolean unlock = false;
        for (Category parentCategory : ResourceManager.INSTANCE.getCategories()) {
            if (unlock) {
                GameDataManager.INSTANCE.addCredits(CATEGORY_COMPLETE_REWARD);
                GameDataManager.INSTANCE.unlockCategory(parentCategory.getId());
                if (parentCategory.getCategories() != null) {
                    GameDataManager.INSTANCE.unlockCategory(parentCategory.getCategories().get(0).getId());
                }
                break;
            } else if (parentCategory.getCategories() != null) {
                for (Category category : parentCategory.getCategories()) {
                    if (unlock) {

                        GameDataManager.INSTANCE.addCredits(SUBCATEGORY_COMPLETE_REWARD);
                        GameDataManager.INSTANCE.unlockCategory(category.getId());
                        return;
                    }
                    if (category.getId().equals(currentCategoryId)) {
                        unlock = true;
                    }
                }
            } else if (parentCategory.getId().equals(currentCategoryId)) {
                unlock = true;
            }
        }
    }

    public static boolean verifyCategoriesRequirements(String categoryId) {
        Category parentCategory = ResourceManager.INSTANCE.getParentCategory(categoryId);
        if (parentCategory.getCategories() != null) {
            int answers = 0;
            // Progress of earlier subcategories is summed as the loop goes: with progress 4 and 3
            // in the first two, the second unlocks at a requirement of 4 or less and the third at
            // 7 or less. Each call unlocks and rewards only the first locked subcategory that
            // qualifies, and the first subcategory is never checked.
            for (int i = 1; i < parentCategory.getCategories().size(); i++) {
                Category category = parentCategory.getCategories().get(i);
                Category previousCategory = parentCategory.getCategories().get(i - 1);
                answers += GameDataManager.INSTANCE.getCategoryProgress(previousCategory.getId());
                if (answers >= category.getRequired()) {
                    if (!GameDataManager.INSTANCE.isCategoryUnlocked(category.getId())) {
                        GameDataManager.INSTANCE.addCredits(SUBCATEGORY_COMPLETE_REWARD);
                        GameDataManager.INSTANCE.unlockCategory(category.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
