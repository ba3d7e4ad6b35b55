/*
 * Shows the main menu as a logo above buttons whose actions are chosen by their slot in a
 * fixed-size array, so array slot, listener index and the branches of onClickMenuItem must stay in
 * step. setupLayout fills the slots, setupBasicButtonsBehaviour then gives every slot press
 * feedback and a click route, and the table is added to the stage last. Play opens the
 * level-choice stage that matches the configured quiz type, and the back key exits the game.
 */
package pl.evdatia.quizframework.menu.stage;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.config.QuizType;
import pl.evdatia.quizframework.menu.button.MainButton;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class MainMenuStage extends BaseMenuStage {
    /**
     * Slot order is the action map used by onClickMenuItem: 0 scores, 1 play, 2 shop, 3 rate, 4
     * sound toggle.
     */
    private Button[] buttons = new Button[GameHelper.MAIN_MENU_BUTTONS_COUNT];
    MainMenuScreen mainMenuScreen;
    private Image logo;

    public MainMenuStage(MainMenuScreen mainMenuScreen, Viewport viewport) {
        super(viewport);
        this.mainMenuScreen = mainMenuScreen;
        this.logo = mainMenuScreen.getLogoImage();
        setupLayout();
    }

    private void setupLayout(){
        table.top().padTop(30);

        // Spans two columns so the logo is centred above the buttons.
        table.add(logo).padBottom(10).colspan(2);
        table.row();

        I18NBundle i18NBundle = ResourceManager.INSTANCE.getI18NBundle();

        buttons[0] = new ImageTextButton(i18NBundle.get("ui.results"), (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
        buttons[1] = new MainButton();
        table.add(buttons[1]).padBottom(20);
        table.row();
        buttons[2] = new ImageTextButton(i18NBundle.get("ui.shop"), (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
        buttons[3] = new ImageTextButton(i18NBundle.get("ui.rate"), (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
        table.add(buttons[3]).padBottom(20);
        table.row();

        // The sound toggle's style is built here from two atlas regions for its up and down
        // states.
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(ResourceManager.INSTANCE.getRegion("button-sounds")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(ResourceManager.INSTANCE.getRegion("button-sounds-clicked")));

        buttons[4] = new ImageButton(buttonStyle);
        table.add(buttons[4]);

        // Must run after every slot below MAIN_MENU_BUTTONS_COUNT is filled, since the loop
        // dereferences each one.
        setupBasicButtonsBehaviour();

        addActor(table);
    }

    private void setupBasicButtonsBehaviour(){
        for(int i = 0; i < GameHelper.MAIN_MENU_BUTTONS_COUNT; i++){
            // A final copy of i that each listener captures, so each one keeps its own slot.
            final int index = i;

            buttons[i].setTransform(true);
            buttons[i].setOrigin(buttons[i].getWidth() / 2f, buttons[i].getHeight() / 2f);
            buttons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickMenuItem(index);
                }
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // MainButton keeps its size when pressed; the other buttons stretch 5% wider
                    // and 15% taller, and touchUp resets all of them to scale 1.
                    if(!(buttons[index] instanceof MainButton))
                        buttons[index].setScale(1.05F, 1.15F);
                    return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    buttons[index].setScale(1);
                    // The click fires only when the release lands over the button, so dragging off
                    // cancels it.
                    if (isOver(event.getListenerActor(), x, y)) {
                        clicked(event, x, y);
                    }
                }
            });
        }
    }

    private void onClickMenuItem(int index){
        ResourceManager.INSTANCE.playSound("clickSound");

        if(index == 0) {
            onClickHighscores();
        } else if(index == 1){
            onClickPlay();
        } else if(index == 2){
            onClickShop();
        } else if(index == 3){
            onClickRate();
        } else if(index == 4){
            onClickSounds();
        }
    }

    private void onClickHighscores(){
        mainMenuScreen.getGame().playServices.showScore();
    }

    private void onClickPlay(){
        // Only these two quiz types lead anywhere; for any other type Play does nothing.
        if(QuizConfig.TYPE.equals(QuizType.TEXT_ABCD_QUESTION_QUIZ)) {
            mainMenuScreen.changeStage(new ABCDLevelChoiceStage(mainMenuScreen, mainMenuScreen.getViewport()));
        }else if(QuizConfig.TYPE.equals(QuizType.IMAGE_QUESTION_QUIZ)){
            mainMenuScreen.changeStage(new LevelChoiceStage(mainMenuScreen, mainMenuScreen.getViewport()));
        }
    }

    public void onClickShop(){
        mainMenuScreen.changeStage(new ShopStage(mainMenuScreen, mainMenuScreen.getViewport()));
    }

    public void onClickSounds(){
        ResourceManager.INSTANCE.toggleSounds();
    }

    private void onClickRate(){
        mainMenuScreen.getGame().playServices.rateGame();
    }

    @Override
    public void handleBackKeyPress() {
        // The back key on the root menu leaves the game.
        mainMenuScreen.exitGame();
    }
}
