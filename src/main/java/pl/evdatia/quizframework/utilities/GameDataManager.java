/*
 * Holds the player's saved progress in one eagerly created singleton: unlocked categories and
 * levels, per-category progress, hint counts, credits, the last category played and whether to
 * show the rating box. The constructor loads it from a preferences store, with the maps kept as
 * JSON strings, and every mutator writes the whole state back and flushes. Progress changes go
 * through the category helpers, which may add credits and unlock categories through this same
 * instance.
 */
package pl.evdatia.quizframework.utilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import pl.evdatia.quizframework.config.QuizConfig;

public class GameDataManager {

    public static GameDataManager INSTANCE = new GameDataManager();

    /**
     * A sorted map, so the greatest key can be read back as the current category.
     */
    private NavigableMap<String, Boolean> categoriesUnlocked = new TreeMap<String, Boolean>();
    private Map<String, Boolean> levelsUnlocked = new HashMap<String, Boolean>();
    private Map<String, Integer> categoryProgress = new HashMap<String, Integer>();
    private int creditsLeft = 0;
    private Map<String, Integer> hintsUsed = new HashMap<String, Integer>();
    private String lastCategoryPlayed = "";
    private Boolean showRateBox = true;

    private GameDataManager() {
        Preferences p = Gdx.app.getPreferences("JustinBieberQuiz");
        Json j = new Json();
        // With the reset flag set, state is overwritten with 100 credits, the four default
        // categories and empty maps, and saved before anything is read.
        if (QuizConfig.RESET_PROGRESS) {
            saveDebugData();
        }

        // Categories unlocked by default; stored data is merged on top of these.
        categoriesUnlocked.put("category.per", true);
        categoriesUnlocked.put("category.per.l1", true);
        categoriesUnlocked.put("category.car", true);
        categoriesUnlocked.put("category.car.l1", true);

        // No saved timestamp means first launch, so the defaults plus 40 starting credits are
        // written out at once. Otherwise each stored map is merged over the defaults: a stored
        // false replaces a default true, and defaults missing from storage stay.
        if (!p.contains("lastUpdate")) {
            showRateBox = true;
            creditsLeft = 40;
            saveToPreferences();
        } else {
            try {
                categoriesUnlocked.putAll(j.fromJson(HashMap.class, p.getString("categoriesUnlocked")));
            } catch (NullPointerException ex) {

            }
            try {
                levelsUnlocked.putAll(j.fromJson(HashMap.class, p.getString("levelsUnlocked")));
            } catch (NullPointerException ex) {

            }
            try {
                hintsUsed.putAll(j.fromJson(HashMap.class, p.getString("hintsUsed")));
            } catch (NullPointerException ex) {

            }
            try {
                categoryProgress.putAll(j.fromJson(HashMap.class, p.getString("categoryProgress")));
            } catch (NullPointerException ex) {

            }
            creditsLeft = p.getInteger("creditsLeft");
            lastCategoryPlayed = p.getString("lastCategoryPlayed");
            showRateBox = p.getBoolean("showRateBox");
        }
    }

    private void saveToPreferences() {
        Preferences p = Gdx.app.getPreferences("JustinBieberQuiz");
        Json j = new Json();
        p.putString("lastUpdate", new Date().toString());
        p.putString("categoriesUnlocked", j.toJson(categoriesUnlocked));
        p.putString("levelsUnlocked", j.toJson(levelsUnlocked));
        p.putString("hintsUsed", j.toJson(hintsUsed));
        p.putString("categoryProgress", j.toJson(categoryProgress));
        p.putInteger("creditsLeft", creditsLeft);
        p.putString("lastCategoryPlayed", lastCategoryPlayed);
        p.putBoolean("showRateBox", showRateBox);
        p.flush();
    }

    private void saveDebugData() {
        creditsLeft = 100;
        categoryProgress.clear();
        categoriesUnlocked.clear();
        levelsUnlocked.clear();
        hintsUsed.clear();
        categoriesUnlocked.put("category.per", true);
        categoriesUnlocked.put("category.per.l1", true);
        categoriesUnlocked.put("category.car", true);
        categoriesUnlocked.put("category.car.l1", true);
        lastCategoryPlayed = "";
        showRateBox = true;
        saveToPreferences();
    }

    public boolean isCategoryUnlocked(String categoryId) {
        return categoriesUnlocked.containsKey(categoryId) ? categoriesUnlocked.get(categoryId) : false;
    }

    public void unlockCategory(String categoryId) {
        categoriesUnlocked.put(categoryId, true);
        saveToPreferences();
    }

    public int getCategoryProgress(String categoryId) {
        return categoryProgress.containsKey(categoryId) ? categoryProgress.get(categoryId) : 0;
    }

    public int getGameProgress() {
        int sum = 0;
        for (Integer value : categoryProgress.values()) {
            sum += value;
        }
        return sum;
    }

    public boolean setCategoryProgress(String categoryId, int progress) {
        boolean verifyCategoriesRequirements = false;
        // Progress only rises; an equal or lower value is ignored and false is returned. A rise
        // earns the difference times the question reward, so going from 3 to 5 adds 10 credits,
        // and then the parent's thresholds are checked, returning true if that unlocked a
        // subcategory.
        if (getCategoryProgress(categoryId) < progress) {
            INSTANCE.addCredits((progress - getCategoryProgress(categoryId)) * GameHelper.QUESTION_COMPLETE_REWARD);
            categoryProgress.put(categoryId, progress);
            saveToPreferences();
            verifyCategoriesRequirements = GameHelper.verifyCategoriesRequirements(categoryId);
        }
        return verifyCategoriesRequirements;
    }

    public String getCurrentCategoryId() {
        // Returns the alphabetically greatest key, including keys stored as false, not the one
        // unlocked most recently. The four defaults keep the map non-empty, so lastEntry has an
        // entry to return.
        return categoriesUnlocked.lastEntry().getKey();
    }

    public boolean isLevelUnlocked(String level) {
        // Level keys are lowercased on every read and write, so lookups ignore case.
        return levelsUnlocked.containsKey(level.toLowerCase()) ? levelsUnlocked.get(level.toLowerCase()) : false;
    }

    public void unlockLevel(String level) {
        INSTANCE.addCredits(GameHelper.QUESTION_COMPLETE_REWARD);
        levelsUnlocked.put(level.toLowerCase(), true);
        saveToPreferences();
    }

    public int getHintsUsed(String level) {
        return hintsUsed == null || !hintsUsed.containsKey(level.toLowerCase()) ? 0 : hintsUsed.get(level.toLowerCase());
    }

    public void useHint(String level) {
        // Increments the stored count, starting at 1 for a level not seen before.
        if (hintsUsed.containsKey(level.toLowerCase())) {
            hintsUsed.put(level.toLowerCase(), hintsUsed.get(level.toLowerCase()) + 1);
        } else {
            hintsUsed.put(level.toLowerCase(), 1);
        }
        saveToPreferences();
    }

    public int getDiscoveredAmount() {
        // Counts every stored level key, whatever its flag.
        return levelsUnlocked.size();
    }

    public int getCreditsLeft() {
        return creditsLeft;
    }

    public void addCredits(int value) {
        // Spending is done with a negative value; the new total is saved straight away.
        creditsLeft += value;
        saveToPreferences();
    }

    public String getLastCategoryPlayed() {
        return lastCategoryPlayed;
    }

    public void setLastCategoryPlayed(String lastCategoryPlayed) {
        this.lastCategoryPlayed = lastCategoryPlayed;
        saveToPreferences();
    }

    public Boolean getShowRateBox() {
        return showRateBox;
    }

    public void setShowRateBox(Boolean showRateBox) {
        this.showRateBox = showRateBox;
        saveToPreferences();
    }
}
