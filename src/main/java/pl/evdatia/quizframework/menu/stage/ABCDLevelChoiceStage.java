/*
 * Lists categories as buttons in a vertically scrolling column, letting the player drill into
 * subcategories and start a quiz. With currentCategory null it shows the top-level list; otherwise
 * it shows that category's children as LevelProgressButtons with progress and unlock data from
 * GameDataManager. Clicking an unlocked category that has children shows them; one without
 * children starts a STANDARD ABCD game through MainMenuScreen. The back key jumps straight to the
 * top-level list, and from there swaps back to MainMenuStage. The buttons list mirrors the rows of
 * innerTable, so listeners find their button by index.
 */
package pl.evdatia.quizframework.menu.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.mode.TextABCDGameModeManager;
import pl.evdatia.quizframework.menu.button.LevelProgressButton;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

/**
 * Widok wyboru kategorii i poziomów.
 */
public class ABCDLevelChoiceStage extends BaseMenuStage {

    MainMenuScreen mainMenuScreen;
    private Label headingLabel;
    private Table innerTable;
    /**
     * Null means the top-level category list is shown.
     */
    private Category currentCategory = null;
    /**
     * Rebuilt on each list refresh; listeners capture indexes into it, so it must be refilled in
     * the same order as innerTable.
     */
    private List<Button> buttons = new ArrayList<>();
    /**
     * Owned by this stage and released in dispose.
     */
    private Texture headingTexture;

    public ABCDLevelChoiceStage(final MainMenuScreen mainMenuScreen, Viewport viewport) {
        super(viewport);

        this.mainMenuScreen = mainMenuScreen;

        setupLayout();
        setupCategories();
    }

    private void setupLayout() {
        // Removes every actor from the stage before the heading row and scrolling row are built.
        this.clear();
        this.table.center();

        this.table.row().padTop(60).padBottom(40);

        // A 1x1 half-transparent black pixel is stretched as the heading background; the pixmap
        // can be freed once the texture is made from it.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0 , 0, 0.5f);
        pixmap.fill();

        // HEADING
        Label.LabelStyle headingLabelStyle = new Label.LabelStyle();
        headingLabelStyle.font = ResourceManager.INSTANCE.getBitmapFont(
                new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 50));
        headingLabelStyle.fontColor = Color.WHITE;
        headingTexture = new Texture(pixmap);
        pixmap.dispose();
        headingLabelStyle.background = new TextureRegionDrawable(new TextureRegion(headingTexture));

        this.headingLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.choose"), headingLabelStyle);
        headingLabel.setAlignment(Align.center);

        this.table.add(this.headingLabel).width(GameHelper.VIEWPORT_WIDTH).height(80);

        // INNER TABLE
        this.innerTable = new Table();
        this.innerTable.setDebug(QuizConfig.DEBUG);
        this.innerTable.center();

        ScrollPane scrollPane = new ScrollPane(innerTable);
        // Horizontal scrolling off, vertical on.
        scrollPane.setScrollingDisabled(true, false);

        this.table.row();
        this.table.add(scrollPane).width(GameHelper.VIEWPORT_WIDTH).padBottom(100);

        this.addActor(table);
    }

    private void setupCategories() {
        // Both are cleared together so button indexes stay aligned with table rows.
        this.buttons.clear();
        this.innerTable.clear();

        List<Category> categories;
        if(this.currentCategory == null)
            categories = ResourceManager.INSTANCE.getCategories();
        else
            categories = this.currentCategory.getCategories();

        // Running total of progress over all categories so far, the current one included, used to
        // say how much more is needed to unlock a locked one. Example: progress 5, 3 and 0 with
        // the third requiring 12 gives 12 - 8 = 4.
        int cumulativeProgress = 0;
        for (int i = 0; i < categories.size(); i++) {
            final boolean isCategoryUnlocked = GameDataManager.INSTANCE.isCategoryUnlocked(categories.get(i).getId());
            int categoryProgress = GameDataManager.INSTANCE.getCategoryProgress(categories.get(i).getId());

            cumulativeProgress += categoryProgress;

            Button categoryButton;

            // Subcategory buttons show progress out of ABCD_LEVEL_QUESTIONS_COUNT; a locked one
            // also gets the previous sibling's name and the remaining amount, an unlocked one gets
            // "" and 0.
            if(this.currentCategory != null) {
                categoryButton = new LevelProgressButton(categories.get(i).getName(), categoryProgress, GameHelper.ABCD_LEVEL_QUESTIONS_COUNT,
                        isCategoryUnlocked ? "" : categories.get(i-1).getName(),
                        isCategoryUnlocked ? 0 : categories.get(i).getRequired() - cumulativeProgress);
            }
            else {
                categoryButton = new ImageTextButton(categories.get(i).getName(),
                        (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
            }

            // Transform plus a centred origin make the press scaling in the listeners grow around
            // the button's middle.
            categoryButton.setTransform(true);
            categoryButton.setOrigin(categoryButton.getWidth() / 2, categoryButton.getHeight() / 2);

            this.buttons.add(categoryButton);

            this.innerTable.add(categoryButton).padTop(15).padBottom(15);
            this.innerTable.row();

            this.setupBasicCategoryButtonBehaviour(categoryButton, i, categories.get(i).getId(), isCategoryUnlocked);

            // Locked buttons stay grey because the listeners change colour only for enabled
            // buttons.
            if(!isCategoryUnlocked)
                categoryButton.setColor(0.5f, 0.5f, 0.5f, 1);
        }

        this.addActor(table);
    }

    /**
     * Lists the ABCD questions of currentCategory, so it needs currentCategory set. Buttons are
     * numbered by position among matching questions, but unlock state and the level played use the
     * question's index in the full list; unlocked ones show the question text in a longer style.
     */
    private void setupQuestions() {
        this.innerTable.clear();
        this.buttons.clear();

        List<TextABCDQuestion> questions = ResourceManager.INSTANCE.getABCDQuestions();
        for (int i = 0; i < questions.size(); i++) {
            TextABCDQuestion question = questions.get(i);

            if(question.getCategory().equals(this.currentCategory.getId())) {

                String buttonContent = ResourceManager.INSTANCE.getI18NBundle().get("ui.button.question").concat(" ")
                        .concat(Integer.toString(this.buttons.size()+1));
                String buttonStyle = "dimmedButtonStyle";
                if(GameDataManager.INSTANCE.isLevelUnlocked("question".concat(Integer.toString(i)))) {
                    buttonContent = question.getQuestion();
                    buttonStyle = "dimmedLongContentButtonStyle";
                }

                TextButton button = new TextButton(buttonContent,
                        (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle(buttonStyle));
                button.getLabelCell().width(560);
                button.getLabelCell().minHeight(80);
                button.getLabelCell().pad(20);
                button.getLabel().setWrap(true);

                this.buttons.add(button);

                this.innerTable.add(button).pad(10);

                this.setupBasicQuestionButtonBehaviour(button, this.buttons.size()-1, i, true);

                this.innerTable.row();
            }
        }
    }

    private void setupBasicQuestionButtonBehaviour(final Button button, final int buttonIndex, final int index,
                                                   final boolean enabled) {
        // Overriding touchDown and touchUp without super bypasses ClickListener's own press
        // tracking, so touchUp calls clicked itself, only when the release is still over the
        // button.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickLevelItem(index, enabled);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stretched 1.05 wide and 1.15 tall while pressed; returning true keeps touchUp
                // coming to this listener.
                buttons.get(buttonIndex).setScale(1.05f, 1.15f);
                if(enabled)
                    buttons.get(buttonIndex).setColor(0.6f, 0.6f, 0.6f, 1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttons.get(buttonIndex).setScale(1);
                if(enabled)
                    buttons.get(buttonIndex).setColor(Color.WHITE);
                if (this.isOver(event.getListenerActor(), x, y))
                    this.clicked(event, x, y);
            }
        });
    }

    private void setupBasicCategoryButtonBehaviour(final Button button, final int buttonIndex,
                                                   final String categoryId, final boolean enabled) {
        // Same press feedback as question buttons, but a click opens or plays the category instead
        // of a level.
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickCategoryItem(categoryId, enabled);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                buttons.get(buttonIndex).setScale(1.05f, 1.15f);
                if(enabled)
                    buttons.get(buttonIndex).setColor(0.6f, 0.6f, 0.6f, 1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                buttons.get(buttonIndex).setScale(1);
                if(enabled)
                    buttons.get(buttonIndex).setColor(Color.WHITE);
                if (this.isOver(event.getListenerActor(), x, y))
                    this.clicked(event, x, y);
            }
        });
    }

    private void onClickLevelItem(int index, boolean enabled) {
        // Disabled items only play the disabled sound.
        if(!enabled) {
            ResourceManager.INSTANCE.playSound("clickDisabledSound");
        }
        else {
            ResourceManager.INSTANCE.playSound("clickSound");
            mainMenuScreen.play(index);
        }
    }

    private void onClickCategoryItem(String categoryId, boolean enabled) {
        if(!enabled) {
            ResourceManager.INSTANCE.playSound("clickDisabledSound");
        }
        else {
            ResourceManager.INSTANCE.playSound("clickSound");
            // Heading and currentCategory follow the clicked category; it descends when there are
            // children, otherwise it starts the game directly.
            this.headingLabel.setText(ResourceManager.INSTANCE.getCategory(categoryId).getName());
            currentCategory = ResourceManager.INSTANCE.getCategory(categoryId);
            if(currentCategory.getCategories() != null && !currentCategory.getCategories().isEmpty())
                this.setupCategories();
            else
                mainMenuScreen.playABCDText(categoryId, TextABCDGameModeManager.GameMode.STANDARD);
        }

    }

    public void showCategory(String categoryId) {
        // Shows the siblings of categoryId by making its parent current; the heading is
        // upper-cased here, unlike the click path.
        this.headingLabel.setText(ResourceManager.INSTANCE.getParentCategory(categoryId).getName().toUpperCase());
        currentCategory = ResourceManager.INSTANCE.getParentCategory(categoryId);
        this.setupCategories();
    }

    @Override
    public void handleBackKeyPress() {
        // From any depth, one back press returns to the top-level list, since currentCategory
        // becomes null, not the parent.
        if(currentCategory == null) {
            mainMenuScreen.changeStage(new MainMenuStage(mainMenuScreen,
                    mainMenuScreen.getViewport()));
        }
        else {
            this.headingLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.choose"));
            this.currentCategory = null;
            this.setupCategories();
        }
    }

    @Override
    public void dispose() {
        // Resets the screen background and frees the heading texture before the Stage's own
        // disposal.
        this.mainMenuScreen.setDefaultBackground();
        headingTexture.dispose();
        super.dispose();
    }
}
