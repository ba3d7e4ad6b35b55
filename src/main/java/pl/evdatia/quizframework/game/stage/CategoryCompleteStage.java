/*
 * Builds a screen with an info icon beside an unlock message, a large yellow title, two text lines
 * and two buttons, plus an optional star particle effect. The constructor lays out the whole table
 * once. startStarsEffect must be called separately before any stars appear; act and customDraw
 * then advance and draw the effect with the game's sprite batch. Either button plays a click sound
 * and hands control back to GameScreen through one of its two exitGame overloads. dispose frees
 * the effect, if one was loaded, before the base stage.
 */
package pl.evdatia.quizframework.game.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class CategoryCompleteStage extends BaseWinStage {

    private String categoryId;
    private Image categoryImage;
    private ImageTextButton[] buttons;
    private Label unlockLabel;
    private Label congratulationsLabel;
    private Label completedLabel;
    private Label categoryLabel;
    private Image infoIconImage;

    private ParticleEffect starsEffect;

    public CategoryCompleteStage(GameScreen gameScreen, Viewport viewport, String categoryId) {
        super(gameScreen, viewport);
        this.categoryId = categoryId;
        setupLayout();
    }

    private void setupLayout() {
        // Content is anchored to the top centre, and each row() call below stacks the next cells
        // beneath it.
        table.center().top();
        table.row().padTop(30f);
        infoIconImage = new Image(ResourceManager.INSTANCE.getRegion("icon-info"));
        table.add(infoIconImage);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 28));
        style.fontColor = Color.WHITE;
        unlockLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.unlocked"), style);
        // The message shares the first row with the icon, so that row has two columns; the later
        // single cells use colspan(2) to span both.
        table.add(unlockLabel);
        table.row().padTop(30f);
        // The same LabelStyle object is changed and reused for each label. A label takes its font
        // when built but reads the colour from its style when drawn, so the title gets its own copy.
        style.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 88));
        style.fontColor = Color.YELLOW;
        congratulationsLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.congratulations"), new Label.LabelStyle(style));
        table.add(congratulationsLabel).colspan(2);
        table.row().padTop(10f);
        style.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 44));
        style.fontColor = Color.WHITE;
        // This label, unlockLabel and categoryLabel all hold the same style object, so they end up
        // sharing the last colour and font assigned to it.
        completedLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.completed"), style);
        table.add(completedLabel).colspan(2);
        table.row().padTop(10f);
        table.row().padTop(10f);
        style.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 64));
        style.fontColor = Color.WHITE;
        categoryLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category"), style);
        table.add(categoryLabel).colspan(2);

        table.row().padTop(60f);
        // There are three slots but only two buttons; the loop in setupBasicButtonsBehaviour skips
        // the empty slot.
        buttons = new ImageTextButton[3];
        buttons[0] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
                (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("highButtonStyle"));
        table.add(buttons[0]).colspan(2);
        table.row().padTop(15f);
        buttons[1] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
                (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
        table.add(buttons[1]).colspan(2);
        // This must run after both buttons are built, because it reads their sizes to set each
        // scaling origin and attaches a listener to each button.
        setupBasicButtonsBehaviour();

        addActor(table);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The effect is null until startStarsEffect runs, so nothing is updated before then.
        if (starsEffect != null) {
            starsEffect.update(delta);
        }
    }

    @Override
    public void customDraw() {
        // The effect is drawn with the game's shared batch, not the stage's own, and nothing is
        // drawn before startStarsEffect has run.
        if (starsEffect != null) {
            starsEffect.draw(this.gameScreen.getGame().batch);
        }
    }

    public void setupBasicButtonsBehaviour() {
        for (int i = 0; i < 3; ++i) {
            // only the first two slots are filled
            if (buttons[i] == null)
                continue;
            final int index = i;
            // Transform must be on for the scale set on touch to show when drawn; the centre
            // origin makes the button grow from its middle.
            buttons[i].setTransform(true);
            buttons[i].setOrigin(buttons[i].getWidth() / 2, buttons[i].getHeight() / 2);
            // Tints the button to half brightness while keeping it fully opaque.
            buttons[i].setColor(.5f, .5f, .5f, 1);
            buttons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickButton(index);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, so this listener also receives the matching
                    // touchUp.
                    buttons[index].setScale(1.05f, 1.15f);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    buttons[index].setScale(1f);
                    // touchDown and touchUp are overridden without calling super, so
                    // ClickListener's own click detection never runs. clicked is fired here only
                    // when the release lands over the button, so dragging off it cancels the
                    // press.
                    if (isOver(event.getListenerActor(), x, y))
                        clicked(event, x, y);
                }
            });
        }
    }

    /**
     * Index 0 is continue and 1 is back; any other index only plays the sound.
     */
    private void onClickButton(int index) {
        ResourceManager.INSTANCE.playSound("clickSound");
        if (index == 0) {
            onClickContinue();
        } else if (index == 1) {
            onClickExit();
        }
    }

    private void onClickContinue() {
        // Passes null to the one-argument exitGame overload, while the back button calls the
        // no-argument one.
        this.gameScreen.exitGame(null);
    }

    private void onClickExit() {
        this.gameScreen.exitGame();
    }

    public void startStarsEffect() {
        // Each call builds and loads a new effect from internal files, with its images looked up
        // in the effects folder.
        starsEffect = new ParticleEffect();
        starsEffect.load(Gdx.files.internal("effects/win-stars.effect"), Gdx.files.internal("effects"));
        // The position is in fixed world coordinates and does not follow the viewport size.
        starsEffect.setPosition(360, 640);
    }

    @Override
    public void dispose() {
        // The guard is needed because the effect exists only after startStarsEffect has been
        // called.
        if (starsEffect != null)
            starsEffect.dispose();
        super.dispose();
    }
}
