/*
 * Loads the game's assets and data into one shared instance and hands them out by string key. Each
 * public loader goes through load, which turns any runtime failure into a logged false. The
 * loaders depend on order: textures before getBackground, the atlas and categories before
 * setupButtonStyles, and GameDataManager ready before loadImageQuestions. Fonts are created lazily
 * by getBitmapFont and cached, so button and label styles of equal size share one BitmapFont.
 * dispose releases the textures, sounds, fonts and font generators and empties their maps.
 */
package pl.evdatia.quizframework.utilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.domain.TextABCDQuestion;

/**
 * Process-wide singleton holding every resource of the game: translations, textures, atlas
 * regions, sounds, fonts, styles, categories and questions. Each loader returns false when its
 * file fails, and QuizGame then exits.
 */
public class ResourceManager {

    /**
     * Created when the class is initialized; the constructor is private, so this is the instance
     * code outside the class works with.
     */
    public static ResourceManager INSTANCE = new ResourceManager();

    /**
     * Internal asset paths that loadTextures loads; each path is also its key for getTexture, e.g.
     * getTexture("bg.jpg").
     */
    private static final String[] TEXTURES = {"bg.jpg", "logo.png", "store/item1.png", "store/item2.png", "store/item3.png", "store/item5.png"};
    /**
     * Each name maps to sounds/<name>.wav and is the key playSound takes, e.g. "clickSound" is
     * read from sounds/clickSound.wav.
     */
    private static final String[] SOUNDS = {"clickSound", "clickDisabledSound", "answerCorrectSound", "answerWrongSound", "letterRemoveSound"};

    private I18NBundle i18NBundle;
    private Map<String, Texture> textures = new HashMap<String, Texture>();
    private Map<String, Sound> sounds = new HashMap<String, Sound>();
    private TextureAtlas atlas;
    /**
     * One generator per font name, kept so every later size of that font reuses it instead of
     * opening the .ttf again.
     */
    private Map<String, FreeTypeFontGenerator> fontGenerators = new HashMap<String, FreeTypeFontGenerator>();
    /**
     * Generated fonts keyed by font name followed by size, so one name at 30 and at 38 yields two
     * entries.
     */
    private Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();
    private Map<String, Button.ButtonStyle> buttonStyles = new HashMap<String, Button.ButtonStyle>();
    private Map<String, Label.LabelStyle> labelStyles = new HashMap<String, Label.LabelStyle>();
    /**
     * The three lists stay null until their loaders have run.
     */
    private List<Category> categories;
    private List<TextABCDQuestion> abcdQuestions;
    private List<ImageQuestion> imageQuestions;
    /**
     * Built on the first getBackground call and reused after that.
     */
    private Drawable background;
    /**
     * Sounds start enabled; toggleSounds flips this and playSound checks it.
     */
    private boolean soundsEnabled = true;

    private ResourceManager() {
    }

    /**
     * Font name and size in pixels; each pair is generated once from fonts/<name>.ttf.
     */
    public static class FontDescriptor {
        private final String name;
        private final int size;

        public FontDescriptor(String name, int size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Runs one loader; a failure is logged and answered with false.
     */
    private boolean load(String what, Runnable loader) {
        // Only RuntimeException is caught, so an Error thrown by a loader still propagates to the
        // caller.
        try {
            loader.run();
            return true;
        } catch (RuntimeException e) {
            Gdx.app.error("ResourceManager", "Cannot load " + what, e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> readList(Class<T> type, String path) {
        // Json builds an ArrayList whose elements are of the given type, filling their fields by
        // matching names; the raw ArrayList.class makes the cast unchecked.
        return new Json().fromJson(ArrayList.class, type, Gdx.files.internal(path));
    }

    public boolean loadI18N() {
        // createBundle picks the file for the default locale when one exists and falls back to the
        // base i18n/strings file.
        return load("translations", () -> i18NBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings")));
    }

    public boolean loadTexture(String path) {
        return load(path, () -> {
            // A path already in the map is skipped, so a second call neither reads the file again
            // nor creates another Texture.
            if (!textures.containsKey(path)) {
                Texture texture = new Texture(Gdx.files.internal(path));
                // Linear filtering smooths the texture when the viewport scales it up or down.
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                textures.put(path, texture);
            }
        });
    }

    public boolean loadTextures() {
        for (String path : TEXTURES) {
            // Stops at the first failing path; textures loaded before it stay in the map.
            if (!loadTexture(path))
                return false;
        }
        return true;
    }

    /**
     * A solved image question shows its thumbnail in the level choice, kept under
     * "thumbnail-" + textureId.
     */
    public void loadThumbnailTexture(String textureId) {
        // Not wrapped in load, so a missing file throws to the caller; from loadImageQuestions
        // that throw is caught there and makes the whole step return false.
        if (!textures.containsKey("thumbnail-" + textureId)) {
            textures.put("thumbnail-" + textureId, new Texture(Gdx.files.internal(textureId)));
        }
    }

    public void unloadTextureIfExists(String textureId) {
        // Removes the entry first and disposes it only when it was present; an unknown key does
        // nothing.
        Texture texture = textures.remove(textureId);
        if (texture != null)
            texture.dispose();
    }

    public boolean loadSounds() {
        return load("sounds", () -> {
            // All sounds run in one loader, so one missing file fails the step while the sounds
            // put before it remain in the map.
            for (String name : SOUNDS) {
                sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav")));
            }
        });
    }

    public boolean loadRegions(AssetManager assetManager) {
        return load("the atlas", () -> {
            // finishLoading blocks until the queued atlas is ready, so get on the next line finds
            // it.
            assetManager.load("atlas/ui.atlas", TextureAtlas.class);
            assetManager.finishLoading();
            // The atlas is taken from the AssetManager and is not among what dispose below
            // releases.
            atlas = assetManager.get("atlas/ui.atlas", TextureAtlas.class);
        });
    }

    public boolean loadCategories() {
        return load("categories", () -> categories = readList(Category.class, "data/categories.json"));
    }

    public boolean loadQuestions() {
        return load("questions", () -> abcdQuestions = readList(TextABCDQuestion.class, "data/questions.json"));
    }

    public boolean loadImageQuestions() {
        return load("image questions", () -> {
            imageQuestions = readList(ImageQuestion.class, "data/image_questions.json");
            for (ImageQuestion question : imageQuestions) {
                // Needs GameDataManager.INSTANCE ready; a question's thumbnail is loaded only when
                // the level keyed by its answer is unlocked.
                if (GameDataManager.INSTANCE.isLevelUnlocked(question.getAnswer()))
                    loadThumbnailTexture(question.getTextureId());
            }
        });
    }

    /**
     * Styles draw the atlas regions named "button-..."; a category's own style draws
     * "button-" + its id, with text for a top-level category and without for a subcategory.
     */
    public boolean setupButtonStyles() {
        return load("button styles", () -> {
            // Needs loadRegions and loadCategories first; a null atlas or category list throws
            // here and load reports false.
            putImageButtonStyle("mainButtonStyle", "button-main");
            putImageButtonStyle("facebookContextButtonStyle", "button-facebook");
            putImageButtonStyle("hintContextButtonStyle", "button-hint");
            putImageButtonStyle("textABCDProgressButtonStyle", "button-progress");
            putImageTextButtonStyle("lowButtonStyle", "button-low", 38, Color.WHITE);
            putImageTextButtonStyle("highButtonStyle", "button-high", 54, Color.WHITE);
            putImageTextButtonStyle("shopButtonStyle", "button-shop", 30, Color.BLACK);
            putImageTextButtonStyle("answerButtonStyle", "button-answer", 54, Color.BLACK);
            putImageTextButtonStyle("availableButtonStyle", "button-available", 54, Color.BLACK);
            putTextButtonStyle("dimmedButtonStyle", "button-dimmed", 38);
            putTextButtonStyle("dimmedLongContentButtonStyle", "button-dimmed", 26);
            putTextButtonStyle("brightenedButtonStyle", "button-brightened", 38);
            putTextButtonStyle("dimmedQuestionStageButtonStyle", "button-dimmed", 30);
            putTextButtonStyle("dimmedCorrectQuestionStageButtonStyle", "button-correct", 30);
            putTextButtonStyle("dimmedWrongQuestionStageButtonStyle", "button-wrong", 30);
            // A bare ButtonStyle has no drawables, so a button using it draws nothing of its own.
            buttonStyles.put("emptyButtonStyle", new Button.ButtonStyle());

            // For a category with id "music" this adds "musicButtonStyle" drawing region
            // "button-music"; only one level of subcategories is walked.
            for (Category category : categories) {
                putImageTextButtonStyle(category.getId() + "ButtonStyle", "button-" + category.getId(), 38, Color.BLACK);
                // A top-level category without subcategories has a null list, so the check keeps
                // the loop from throwing.
                if (category.getCategories() != null) {
                    for (Category subCategory : category.getCategories()) {
                        putImageButtonStyle(subCategory.getId() + "ButtonStyle", "button-" + subCategory.getId());
                    }
                }
            }
        });
    }

    private void putImageButtonStyle(String name, String region) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = regionDrawable(region);
        buttonStyles.put(name, style);
    }

    private void putImageTextButtonStyle(String name, String region, int fontSize, Color fontColor) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.up = regionDrawable(region);
        style.font = getBitmapFont(new FontDescriptor(QuizConfig.DEFAULT_FONT, fontSize));
        style.fontColor = fontColor;
        buttonStyles.put(name, style);
    }

    private void putTextButtonStyle(String name, String region, int fontSize) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = regionDrawable(region);
        style.font = getBitmapFont(new FontDescriptor(QuizConfig.DEFAULT_FONT, fontSize));
        style.fontColor = Color.WHITE;
        buttonStyles.put(name, style);
    }

    private Drawable regionDrawable(String region) {
        TextureRegion textureRegion = getRegion(region);
        // Turns a missing region into an exception, so setupButtonStyles reports false instead of
        // storing a style with no drawable.
        if (textureRegion == null)
            throw new IllegalStateException("No region " + region + " in the atlas");
        return new TextureRegionDrawable(textureRegion);
    }

    public boolean setupLabelStyles() {
        return load("label styles", () -> {
            putLabelStyle("oswald26LabelStyle", 26, Color.WHITE);
            putLabelStyle("oswald30LabelStyle", 30, Color.WHITE);
            putLabelStyle("oswald38LabelStyle", 38, Color.WHITE);
            putLabelStyle("oswald54LabelStyle", 54, Color.WHITE);
            putLabelStyle("congratulationsLabelStyle", 88, Color.valueOf("fdd701"));
            putLabelStyle("wrongLabelStyle", 88, Color.valueOf("e53935"));
            putLabelStyle("answerLabel1Style", 44, Color.WHITE);
            putLabelStyle("answerLabel2Style", 64, Color.CYAN);
            putLabelStyle("levelGroupNameLabelStyle", 44, Color.WHITE);
        });
    }

    private void putLabelStyle(String name, int fontSize, Color fontColor) {
        labelStyles.put(name, new Label.LabelStyle(getBitmapFont(new FontDescriptor(QuizConfig.DEFAULT_FONT, fontSize)), fontColor));
    }

    public I18NBundle getI18NBundle() {
        return i18NBundle;
    }

    public Texture getTexture(String path) {
        return textures.get(path);
    }

    public TextureRegion getRegion(String name) {
        // findRegion returns null for an unknown name; before loadRegions the atlas is null and
        // this throws.
        return atlas.findRegion(name);
    }

    public BitmapFont getBitmapFont(FontDescriptor descriptor) {
        // Name and size concatenated, e.g. size 54 of one font becomes its name followed by "54".
        String key = descriptor.name + descriptor.size;
        if (!fonts.containsKey(key)) {
            if (!fontGenerators.containsKey(descriptor.name)) {
                // The generator is opened only for the first size asked of a font name and kept
                // for the others.
                fontGenerators.put(descriptor.name, new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + descriptor.name + ".ttf")));
            }
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = descriptor.size;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            // The generated font is cached under the key, so the next request for this name and
            // size returns the same BitmapFont.
            fonts.put(key, fontGenerators.get(descriptor.name).generateFont(parameter));
        }
        return fonts.get(key);
    }

    public Button.ButtonStyle getButtonStyle(String name) {
        return buttonStyles.get(name);
    }

    public Label.LabelStyle getLabelStyle(String name) {
        return labelStyles.get(name);
    }

    public Drawable getBackground() {
        if (background == null)
            background = new TextureRegionDrawable(new TextureRegion(getTexture("bg.jpg")));
        return background;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Finds a top-level category or a subcategory by id; null when there is none.
     */
    public Category getCategory(String id) {
        Category parentCategory = getParentCategory(id);
        // When the parent's id equals the id asked for, the id is top-level and the parent itself
        // is returned below.
        if (parentCategory != null && !parentCategory.getId().equals(id)) {
            // The list is non-null here: the parent was found through one of its subcategories.
            for (Category subCategory : parentCategory.getCategories()) {
                if (subCategory.getId().equals(id))
                    return subCategory;
            }
        }
        // Null for an unknown id, or the top-level category itself, e.g. "music" returns the
        // "music" category.
        return parentCategory;
    }

    /**
     * The top-level category that holds the given id; a top-level id is its own parent.
     */
    public Category getParentCategory(String id) {
        // Linear search in list order; a top-level id is checked before its own subcategories, and
        // the first match wins.
        for (Category category : categories) {
            if (category.getId().equals(id))
                return category;
            if (category.getCategories() != null) {
                for (Category subCategory : category.getCategories()) {
                    if (subCategory.getId().equals(id))
                        return category;
                }
            }
        }
        return null;
    }

    public List<ImageQuestion> getQuestions() {
        return imageQuestions;
    }

    public ImageQuestion getImageQuestion(int id) {
        // The id is the list index, so an id outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return imageQuestions.get(id);
    }

    public List<TextABCDQuestion> getABCDQuestions() {
        return abcdQuestions;
    }

    public TextABCDQuestion getQuestion(int id) {
        // Same lookup by index as for image questions; the id must equal the question's position
        // in questions.json.
        return abcdQuestions.get(id);
    }

    public void playSound(String name) {
        // The name must be one of SOUNDS; while sounds are off nothing is looked up or played.
        if (soundsEnabled)
            sounds.get(name).play();
    }

    public void toggleSounds() {
        soundsEnabled = !soundsEnabled;
    }

    public void dispose() {
        for (Texture texture : textures.values())
            texture.dispose();
        for (Sound sound : sounds.values())
            sound.dispose();
        for (BitmapFont font : fonts.values())
            font.dispose();
        for (FreeTypeFontGenerator generator : fontGenerators.values())
            generator.dispose();
        // Emptying the maps after disposing means a second dispose releases nothing twice, and the
        // loaders can fill them again.
        textures.clear();
        sounds.clear();
        fonts.clear();
        fontGenerators.clear();
    }
}
