/*
 * Builds the win screen shown after a subcategory is finished. It is a centred table with an info
 * icon, four labels and two buttons, plus a star particle effect that exists only after
 * startStarsEffect runs. The constructor stores the category id and lays everything out at once,
 * so the colours and label text are fixed by the id given there. Later calls to setCategoryId only
 * affect what Continue looks up. act advances the effect each frame and customDraw draws it with
 * the game's batch. Continue shows the parent category's complete stage when GameHelper reports
 * the parent complete, and otherwise exits the game with this category; Back calls the no-argument
 * exitGame.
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
import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class SubCategoryCompleteStage extends BaseWinStage {
  /**
   * Index 0 is Continue and index 1 is Back; the listener passes this index to onClickButton,
   * which maps it to an action.
   */
  private ImageTextButton[] buttons;

  private Image infoIconImage;

  private Label unlockLabel;
  private Label congratulationsLabel;
  private Label discoveredLabel;
  private Label categoryLabel;

  private ParticleEffect starsEffect;

  /**
   * Read by setupLayout for the colour choice and the category label, and by onClickContinue to
   * find the parent category.
   */
  private String categoryId;

  public SubCategoryCompleteStage(GameScreen gameScreen, Viewport viewport, String categoryId) {
    super(gameScreen, viewport);

    this.categoryId = categoryId;

    setupLayout();
  }

  private void setupLayout() {
    table.center();

    infoIconImage = new Image(ResourceManager.INSTANCE.getRegion("icon-info"));
    table.add(infoIconImage).width(40).height(40).padRight(10);

    Color textColor = Color.WHITE;
    Color titleColor = Color.YELLOW;

    // contains is a substring test, so any id that includes one of these words switches to black
    // text and a dark grey title; for example "ice-cave" matches through "ice".
    if (categoryId.contains("electric") || categoryId.contains("flying") || categoryId.contains("ice")) {
      textColor = Color.BLACK;
      titleColor = Color.DARK_GRAY;
    }

    // One style object is reused for every label, so each font must be set before the label that
    // should use it is created. A label reads the colour from its style when drawn, so the title
    // gets its own copy.
    Label.LabelStyle labelStyle = new Label.LabelStyle();
    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 28));
    labelStyle.fontColor = textColor;

    unlockLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.unlocked"), labelStyle);
    table.add(unlockLabel);

    table.row().padTop(30);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 88));
    labelStyle.fontColor = titleColor;

    congratulationsLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.congratulations"), new Label.LabelStyle(labelStyle));
    // The first row holds two cells (icon and unlock label), so colspan(2) lets this and the
    // following rows span both columns and centre across the table.
    table.add(congratulationsLabel).colspan(2);
    table.row().padTop(10);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 44));
    labelStyle.fontColor = textColor;

    discoveredLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.discovered"), labelStyle);
    table.add(discoveredLabel).colspan(2);
    table.row().padTop(10);

    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 64));
    labelStyle.fontColor = textColor;

    // The text comes from the category's getLabel(), uppercased with toUpperCase(), which uses the
    // default locale.
    categoryLabel = new Label(ResourceManager.INSTANCE.getCategory(categoryId).getLabel().toUpperCase(), labelStyle);
    table.add(categoryLabel).colspan(2);
    table.row().padTop(60);


    // Both buttons also span the two columns of the first row.
    buttons = new ImageTextButton[2];

    // TOP BUTTON - CONTINUE
    buttons[0] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
      (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("highButtonStyle"));
    table.add(buttons[0]).colspan(2);
    table.row().padTop(15);

    // BOTTOM BUTTON - BACK
    buttons[1] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
      (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
    table.add(buttons[1]).colspan(2);

    setupBasicButtonsBehaviour();

    addActor(table);
  }

  @Override
  public void act(float delta) {
    // Runs the stage's actors and actions first, then advances the particle effect by the same
    // frame time.
    super.act(delta);

    // The effect is null until startStarsEffect is called, so nothing is updated or drawn before
    // that.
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
    // Copying i into a final local gives each listener its own fixed button index.
    for (int i = 0; i < buttons.length; i++) {
      final int index = i;

      buttons[i].setTransform(true);
      buttons[i].setOrigin(buttons[i].getWidth() / 2, buttons[i].getHeight() / 2);
      // Halves the red, green and blue of the tint at full alpha, which darkens the button's
      // drawables and text.
      buttons[i].setColor(0.5f, 0.5f, 0.5f, 1.0f);

      buttons[i].addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          onClickButton(index);
        }

        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          // Stretches the button slightly, more vertically, around the centre origin set above.
          // Returning true makes the listener receive the matching touchUp.
          buttons[index].setScale(1.05f, 1.15f);
          return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          buttons[index].setScale(1.0f);

          // These overrides do not call ClickListener's own touchDown or touchUp, so this check is
          // what fires clicked. Pressing, dragging off the button and releasing only restores the
          // scale.
          if(isOver(event.getListenerActor(), x , y)) {
            clicked(event, x, y);
          }
        }
      });
    }
  }

  private void onClickButton(int id) {
    ResourceManager.INSTANCE.playSound("clickSound");

    // Any id other than 0 or 1 only plays the click sound.
    if (id == 0) {
      onClickContinue();
    }
    else if (id == 1) {
      onClickExit();
    }
  }

  private void onClickContinue() {
    Category parentCategory = ResourceManager.INSTANCE.getParentCategory(categoryId);

    // If the parent is complete, the player moves on to the parent's completion screen. Otherwise
    // exitGame gets this subcategory id.
    if (GameHelper.isParentCategoryComplete(parentCategory)) {
      gameScreen.showCategoryCompleteStage(parentCategory.getId());
    } else {
      gameScreen.exitGame(categoryId);
    }
  }

  /**
   * This method quits the game
   */
  private void onClickExit() {
    gameScreen.exitGame();
  }

  /**
   * Creates the effect, which makes act and customDraw start updating and drawing it.
   */
  public void startStarsEffect() {
    starsEffect = new ParticleEffect();
    // The effect file is read from internal assets, and its images are looked up in the "effects"
    // directory.
    starsEffect.load(Gdx.files.internal("effects/win-stars.effect"), Gdx.files.internal("effects"));

    starsEffect.setPosition(360, 640);
  }

  @Override
  public void dispose() {
    // The effect exists only if startStarsEffect was called, so it is disposed only in that case,
    // before the base stage cleans up.
    if (starsEffect != null)
      starsEffect.dispose();
    super.dispose();
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }
}
