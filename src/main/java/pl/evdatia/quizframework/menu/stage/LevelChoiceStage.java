/*
 * Builds a two-level picker for the image quiz. The constructor lays out one button per category
 * from the resource manager inside a scroll pane that scrolls only vertically. Tapping an unlocked
 * category replaces the category list with that category's children and rebuilds the same inner
 * table as grids of question thumbnails. Every button goes into the shared buttons list in the
 * order that its listener index points to, so press feedback can find it by position. Tapping a
 * question passes its index in the full question list to the menu screen's play method, and
 * dispose frees the two 1x1 textures made here.
 */
package pl.evdatia.quizframework.menu.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class LevelChoiceStage extends BaseMenuStage {
    private ScrollPane scrollPane;
    private Table innerTable;
    /**
     * Holds the buttons in layout order, because a listener's buttonIndex is a position in this
     * list; it is therefore cleared and refilled together with innerTable.
     */
    private List<Button> buttons = new ArrayList<>();
    private Label headingLabel;
    private Image logo;
    private Texture backgroundTexture;
    private Texture headingTexture;
    MainMenuScreen mainMenuScreen;
    /**
     * Holds the current category level, which starts as the resource manager's list and is swapped
     * for a chosen category's children in onClickLevelItem and showParentCategory.
     */
    private List<Category> categories;

    public LevelChoiceStage(MainMenuScreen mainMenuScreen, Viewport viewport) {
        super(viewport);
        this.mainMenuScreen = mainMenuScreen;
        this.categories = ResourceManager.INSTANCE.getCategories();
        setupCategories();
    }

    private void setupCategories(){
        // A 1x1 pixmap filled with one colour and stretched as a drawable gives a plain
        // background; the texture keeps the pixel data, so the pixmap can be disposed right after.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

        // Fill pixmap with color
        pixmap.setColor(0.18F, 0.21F, 0.29F, 1f);
        pixmap.fill();

        // Create background texture from the pixmap
        backgroundTexture = new Texture(pixmap);
        pixmap.dispose();

        table.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
        // Removes every actor from the stage before rebuilding; the table is added back at the end
        // of this method.
        clear();
        buttons.clear();

        innerTable = new Table();
        innerTable.center();

        for(int i = 0; i < categories.size(); i++){
            // The lock state decides both the grey tint below and whether the listener treats a
            // tap as enabled.
            boolean isCategoryUnlocked = GameDataManager.INSTANCE.isCategoryUnlocked(categories.get(i).getId());

            // The style is looked up by the category id plus "ButtonStyle", so each category id
            // needs a registered style of that name that is an ImageTextButtonStyle.
            ImageTextButton categoryButton = new ImageTextButton(
                    ResourceManager.INSTANCE.getI18NBundle().get("ui.button.generation"),
                   (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle(categories.get(i).getId() + "ButtonStyle"));

            categoryButton.getLabel().setColor(Color.BLACK);
            // Transform mode and a centred origin let the press feedback scale the button around
            // its middle instead of its corner.
            categoryButton.setTransform(true);
            categoryButton.setOrigin(categoryButton.getWidth() / 2f, categoryButton.getHeight() / 2f);
            buttons.add(categoryButton);
            innerTable.add(categoryButton).padTop(15).padBottom(15);
            innerTable.row();

            // Both indexes are i here: buttons was just cleared, so i is also this button's
            // position in the list.
            setupBasicButtonBehaviour(categoryButton, i, i, new Vector2(1.05F, 1.15F), "category", isCategoryUnlocked);

            if (!isCategoryUnlocked) {
                categoryButton.setColor(0.5f, 0.5f, 0.5f, 1);
            }
        }

        // Adds 180 units of space below the last category button inside the scrolled content.
        innerTable.padBottom(180);

        scrollPane = new ScrollPane(innerTable);
        scrollPane.setScrollingDisabled(true, false);

        table.center().top().padTop(50);

        // The logo actor comes from the menu screen; MainMenuStage also takes it from there.
        logo = mainMenuScreen.getLogoImage();
        table.add(logo).height(logo.getHeight());
        table.row().padTop(40).expand();

        // Half-transparent black 1x1 texture for the heading background, made the same way as the
        // stage background.
        Pixmap labelColor = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        labelColor.setColor(0f, 0f, 0f, 0.5f);
        labelColor.fill();

        Label.LabelStyle headingLabelStyle = new Label.LabelStyle();
        headingLabelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 40));
        headingLabelStyle.fontColor = Color.LIGHT_GRAY;
        headingTexture = new Texture(labelColor);
        labelColor.dispose();
        headingLabelStyle.background = new TextureRegionDrawable(new TextureRegion(headingTexture));
        // Starts with the default prompt; onClickLevelItem and showParentCategory overwrite it
        // with category names.
        headingLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.generation.choose"), headingLabelStyle);
        headingLabel.setAlignment(Align.center, Align.center);

        table.add(headingLabel).width(GameHelper.VIEWPORT_WIDTH).height(80);
        table.row().padTop(60).expand();
        table.add(scrollPane).width(GameHelper.VIEWPORT_WIDTH);
        addActor(table);
    }

    /**
     * Rebuilds innerTable for the current categories. Each category gets a name label, then its
     * questions filtered from the full question list, three buttons per row. It reuses the scroll
     * pane and heading built by setupCategories, so it must run only after that.
     */
    private void setupQuestions(){
        innerTable.clear();
        buttons.clear();

        // Counts buttons across all categories, so it equals the button's position in buttons; i
        // is instead its position in the full question list.
        int absoluteQuestionIndex = 0;

        for(int categoryIndex = 0; categoryIndex < categories.size(); categoryIndex++){
            Category levelGroup = categories.get(categoryIndex);

            boolean isCategoryUnlocked = GameDataManager.INSTANCE.isCategoryUnlocked(levelGroup.getId());

            innerTable.row();

            Label levelGroupNameLabel = new Label(
                    levelGroup.getName(),
                    ResourceManager.INSTANCE.getLabelStyle("levelGroupNameLabelStyle"));
            innerTable.add(levelGroupNameLabel).padTop(20).padBottom(20);
            innerTable.row();

            // Resets for each category so every group starts a fresh row of three.
            int questionIndex = 0;

            List<ImageQuestion> questions = ResourceManager.INSTANCE.getQuestions();

            for(int i = 0; i < questions.size(); i++){
                if(!questions.get(i).getCategoryId().equals(levelGroup.getId()))
                    continue;

                // The level lock is keyed by the question's answer, not by an index.
                boolean isLevelUnlocked = GameDataManager.INSTANCE.isLevelUnlocked(questions.get(i).getAnswer());

                ImageButton levelButton = new ImageButton((ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle(levelGroup.getId() + "ButtonStyle"));
                levelButton.setTransform(true);
                levelButton.setWidth(200);
                levelButton.setHeight(200);
                levelButton.setOrigin(levelButton.getWidth() / 2f, levelButton.getHeight() / 2f);

                Image questionImage = new Image();

                if(isLevelUnlocked){
                    // Thumbnail key is "thumbnail-" plus the texture id; it is centred on the
                    // 200x200 button, so its position is 100 - 90 = 10 on both axes.
                    questionImage.setDrawable(new SpriteDrawable(new Sprite(ResourceManager.INSTANCE.getTexture("thumbnail-" + questions.get(i).getTextureId()))));

                    questionImage.setSize(180, 180);
                    questionImage.setPosition(
                            levelButton.getOriginX() - questionImage.getWidth() / 2f,
                            levelButton.getOriginY() - questionImage.getHeight() / 2f);
                }

                // Covers the whole button and gets a drawable only when a lock or question-mark
                // icon is needed.
                Image questionImageOverlay = new Image();
                questionImageOverlay.setSize(200, 200);

                // The enabled flag comes from the category lock only, so a level whose own lock
                // hides its thumbnail still reaches play when tapped.
                setupBasicButtonBehaviour(levelButton, absoluteQuestionIndex, i, new Vector2(1.1f, 1.1f), "question", isCategoryUnlocked);

                // In an unlocked category, a locked level hides its thumbnail with alpha 0 and
                // shows a question mark; in a locked category, every level shows the lock icon.
                if(isCategoryUnlocked){
                    if(!isLevelUnlocked){
                        questionImage.setColor(0,0,0,0);
                        questionImageOverlay.setDrawable(new TextureRegionDrawable(ResourceManager.INSTANCE.getRegion("level-choice-question-mark")));
                    }
                }
                else{
                    questionImage.setColor(0,0,0,0);
                    questionImageOverlay.setDrawable(new TextureRegionDrawable(ResourceManager.INSTANCE.getRegion("level-choice-lock")));
                }

                levelButton.addActor(questionImage);
                levelButton.addActor(questionImageOverlay);

                buttons.add(levelButton);
                innerTable.add(levelButton).width(200).height(200).padRight(10).padBottom(20).padLeft(10);

                absoluteQuestionIndex++;
                questionIndex++;

                // Example: after the third button questionIndex is 3 and 3 % 3 == 0, so a new row
                // starts; after the fifth, 5 % 3 is 2 and the row continues.
                if(isLastQuestionInRow(questionIndex)){
                    innerTable.row();
                }
            }
            // Sets the table's own bottom padding, replacing the 180 from setupCategories; each
            // loop pass writes the same value.
            innerTable.padBottom(50);
        }
    }

    boolean isLastQuestionInRow(int questionIndex){
        return questionIndex % 3 == 0;
    }

    /**
     * Attaches a listener that scales the button while it is pressed and darkens it only when
     * enabled. buttonIndex picks the actor in buttons for this feedback, while index is the value
     * that onClickLevelItem receives.
     */
    private void setupBasicButtonBehaviour(final Button button, final int buttonIndex, final int index, final Vector2 scaleOnClick, final String type, final boolean enabled){
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickLevelItem(index, type, enabled);
            }
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Scaling shows only because setTransform(true) was set on the button.
                buttons.get(buttonIndex).setScale(scaleOnClick.x, scaleOnClick.y);
                if(enabled)
                    buttons.get(buttonIndex).setColor(0.6f, 0.6f, 0.6f, 1);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttons.get(buttonIndex).setScale(1);
                if(enabled)
                    buttons.get(buttonIndex).setColor(Color.WHITE);

                // touchUp is overridden without calling the superclass, so the click is fired here
                // by hand and only if the pointer is released over the button.
                if (isOver(event.getListenerActor(), x, y)) {
                    clicked(event, x, y);
                }
            }
        });
    }

    /**
     * A disabled item only plays the disabled sound; no navigation happens.
     */
    private void onClickLevelItem(final int index, final String type, final boolean enabled){
        if(!enabled){
            ResourceManager.INSTANCE.playSound("clickDisabledSound");
            return;
        }

        ResourceManager.INSTANCE.playSound("clickSound");

        if(type.equals("question")){
            mainMenuScreen.play(index);
        }
        else if(type.equals("category")){
            // The name is read before categories is replaced by the chosen category's children,
            // which setupQuestions then lays out.
            headingLabel.setText(categories.get(index).getName());
            categories = categories.get(index).getCategories();
            setupQuestions();
        }
    }

    /**
     * Searches the current level for categoryId. A direct match only resets the heading to the
     * default prompt and leaves the list unchanged. A match among a category's children shows that
     * parent's name, makes its children the current level and rebuilds the grid. No match changes
     * nothing.
     */
    public void showParentCategory(String categoryId){
        for(Category parentCategory : categories){
            if(parentCategory.getId().equals(categoryId)){
                headingLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.generation.choose"));
                break;
            }

            // Categories without children are skipped so the inner loop never iterates a null
            // list.
            if(parentCategory.getCategories() == null)
                continue;

            for(Category childCategory : parentCategory.getCategories()){
                if(childCategory.getId().equals(categoryId)){
                    headingLabel.setText(parentCategory.getName());
                    categories = parentCategory.getCategories();
                    setupQuestions();
                    return;
                }
            }
        }
    }

    @Override
    public void handleBackKeyPress() {
        // Goes back by building a fresh main menu stage on the screen's viewport.
        mainMenuScreen.changeStage(new MainMenuStage(mainMenuScreen, mainMenuScreen.getViewport()));
    }

    @Override
    public void dispose() {
        // Both textures were created in setupCategories and belong to this stage.
        backgroundTexture.dispose();
        headingTexture.dispose();
        super.dispose();
    }
}
