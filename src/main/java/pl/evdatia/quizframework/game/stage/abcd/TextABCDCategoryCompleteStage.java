/*
 * Builds the screen shown when a whole category is completed. It is a top-aligned table with an
 * info icon and unlock note, a title, a completed message, the category name in cyan and two
 * buttons. A star particle effect appears once startStarsEffect is called: act updates it and
 * customDraw draws it with the game's batch. Continue calls exitGame(null), while Back calls the
 * no-argument exitGame, so both buttons leave the game through different overloads.
 */
package pl.evdatia.quizframework.game.stage.abcd;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDCategoryCompleteStage extends BaseWinStage {
  /**
   * Index 0 is Continue and index 1 is Back, matching the ids in onClickButton.
   */
  private TextButton[] buttons;

  private Image infoIconImage;
  private Image categoryImage;

  private Label unlockLabel;
  private Label congratulationsLabel;
  private Label completedLabel;
  private Label categoryLabel;

  private ParticleEffect starsEffect;

  private String categoryId;

  public TextABCDCategoryCompleteStage(GameScreen gameScreen, Viewport viewport, String categoryId) {
    super(gameScreen, viewport);

    this.categoryId = categoryId;

    setupLayout();
  }

  private void setupLayout() {
    // center() sets a centred alignment and top() then replaces only the vertical part, so the
    // content sits at the top, centred horizontally.
    table.center().top();
    // Called before any cell exists, so the 30 padding applies to the first row.
    table.row().padTop(30);

    infoIconImage = new Image(ResourceManager.INSTANCE.getRegion("icon-info"));
    // The icon and unlock label form a two-column first row; later rows use colspan(2) to span
    // both.
    table.add(infoIconImage).right();

    Label.LabelStyle labelStyle = new Label.LabelStyle();
    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 28));
    labelStyle.fontColor = Color.WHITE;

    unlockLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.unlocked"), labelStyle);
    table.add(unlockLabel).left().padLeft(20);

    table.row().padTop(200);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 88));

    congratulationsLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.wow"), labelStyle);
    table.add(congratulationsLabel).colspan(2);
    table.row().padTop(30);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 44));

    completedLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.category.completed"), labelStyle);
    table.add(completedLabel).colspan(2);
    table.row().padTop(10);

    table.row().padTop(40);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 64));

    // Uses the category's getName(), not uppercased.
    categoryLabel = new Label(ResourceManager.INSTANCE.getCategory(categoryId).getName(), labelStyle);
    // The actor colour multiplies the white font colour, so the name draws in cyan.
    categoryLabel.setColor(Color.CYAN);
    table.add(categoryLabel).colspan(2);
    table.row().padTop(60);


    buttons = new TextButton[2];

    // TOP BUTTON - CONTINUE
    buttons[0] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
      (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("highButtonStyle"));
    table.add(buttons[0]).colspan(2);
    table.row().padTop(15);

    // BOTTOM BUTTON - BACK
    buttons[1] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
      (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
    table.add(buttons[1]).colspan(2);

    setupBasicButtonsBehaviour();

    addActor(table);
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    // Does nothing until startStarsEffect has created the effect.
    if (starsEffect != null) {
      starsEffect.update(delta);
    }
  }

  @Override
  public void customDraw() {
    if (starsEffect != null) {
      starsEffect.draw(gameScreen.getGame().batch);
    }
  }

  /**
   * General method for handling buttons
   */
  public void setupBasicButtonsBehaviour() {
    // Each listener captures its own final index, so one loop wires both buttons.
    for (int i = 0; i < buttons.length; i++) {
      final int index = i;

      buttons[i].setTransform(true);
      buttons[i].setOrigin(buttons[i].getWidth() / 2, buttons[i].getHeight() / 2);

      buttons[i].addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          onClickButton(index);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          buttons[index].setScale(1.05f, 1.15f);
          return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          buttons[index].setScale(1.0f);

          // ClickListener's own touch handling is replaced, so clicked fires only when the touch
          // ends over the button.
          if(isOver(event.getListenerActor(), x , y)) {
            clicked(event, x, y);
          }
        }
      });
    }
  }

  private void onClickButton(int id) {
    ResourceManager.INSTANCE.playSound("clickSound");

    if (id == 0) {
      onClickContinue();
    }
    else if (id == 1) {
      onClickExit();
    }
  }

  private void onClickContinue() {
    // Passes null as the category, unlike the Back button's no-argument exitGame.
    gameScreen.exitGame(null);
  }

  /**
   * This method quits the game
   */
  private void onClickExit() {
    gameScreen.exitGame();
  }

  /**
   * Each call loads the effect from internal assets again, with images from the "effects"
   * directory, and positions it at (360, 640).
   */
  public void startStarsEffect() {
    starsEffect = new ParticleEffect();
    starsEffect.load(Gdx.files.internal("effects/win-stars.effect"), Gdx.files.internal("effects"));

    starsEffect.setPosition(360, 640);
  }

  @Override
  public void dispose() {
    // Disposed only if startStarsEffect created it, then the base stage is disposed.
    if (starsEffect != null)
      starsEffect.dispose();
    super.dispose();
  }
}
