/*
 * Shows an end-of-subcategory overlay on a semi-opaque black background. It holds a title, an info
 * icon with an unlock note, a completion line naming the category, and continue, rate and back
 * buttons. setAppearanceType switches the texts between the success and failure variants and hides
 * the unlock row for failure. The stars effect is optional: act and customDraw update and draw it
 * only after startStarsEffect has created it. Each button grows while pressed and, on release over
 * it, sends its slot index to onClickButton.
 */
package pl.evdatia.quizframework.game.stage.abcd;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDSubCategoryCompleteStage extends BaseWinStage {

  private Label answerLabel;
  private Label titleLabel;
  private TextButton[] buttons;
  private Image infoIconImage;
  private Label unlockLabel;
  /**
   * Used for the labels in setupLayout and setAppearanceType and passed to exitGame by continue;
   * setCategoryId changes only this field, and the labels pick up the new value on the next
   * setAppearanceType.
   */
  private String categoryId;
  private ParticleEffect starsEffect;
  private Texture backgroundTexture;

  public TextABCDSubCategoryCompleteStage(GameScreen gameScreen, Viewport viewport, String categoryId) {
    super(gameScreen, viewport);
    this.categoryId = categoryId;
    setupLayout();
  }

  private void setupLayout() {
    table.bottom().padBottom(200);

    // A 1x1 black pixel at 0.8 alpha is stretched over the table; the pixmap can be disposed once
    // the texture is built, but the texture is kept until dispose.
    Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    pixmap.setColor(0f, 0f, 0f, 0.8f);
    pixmap.fill();
    backgroundTexture = new Texture(pixmap);
    pixmap.dispose();
    table.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));

    table.center();
    titleLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.awesome"),
        ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
    table.add(titleLabel).colspan(2);

    table.row().padTop(30);
    infoIconImage = new Image(ResourceManager.INSTANCE.getRegion("icon-info"));
    table.add(infoIconImage).right();

    Label.LabelStyle labelStyle = new Label.LabelStyle();
    labelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT,
        28));
    labelStyle.fontColor = Color.WHITE;
    unlockLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.unlocked"), labelStyle);
    table.add(unlockLabel).left().padLeft(20);

    table.row().padTop(10);
    // Completion text followed by the name of the category looked up by categoryId.
    answerLabel = new Label(
        ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.completed") + ResourceManager.INSTANCE.getCategory(categoryId).getName(),
        ResourceManager.INSTANCE.getLabelStyle("answerLabel1Style"));
    table.add(answerLabel).colspan(2);

    table.row().padTop(60);

    // Slot order matters, because onClickButton maps 0 to continue, 1 to rate and 2 to back.
    buttons = new TextButton[3];
    buttons[0] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
        (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    // Sizes are set before setupBasicButtonsBehaviour so the scale origin lands at the centre:
    // 500x120 gives an origin of (250, 60).
    buttons[0].setSize(500, 120);
    table.add(buttons[0]).width(500).height(120).colspan(2);

    table.row().padTop(40);
    buttons[1] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate"),
            (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    buttons[1].setSize(400, 80);
    table.add(buttons[1]).width(400).height(80).colspan(2);

    table.row().padTop(15);
    buttons[2] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
            (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    buttons[2].setSize(400, 80);
    table.add(buttons[2]).width(400).height(80).colspan(2);

    setupBasicButtonsBehaviour();

    addActor(table);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    if(starsEffect != null) {
      starsEffect.update(delta);
    }
  }

  @Override
  public void customDraw() {
    if(starsEffect != null) {
      starsEffect.draw(gameScreen.getGame().batch);
    }
  }

  public void setupBasicButtonsBehaviour() {
    for (int i = 0; i < 3; i++) {
      final int index = i;

      // Transform has to be on for setScale to change how the button group is drawn.
      buttons[i].setTransform(true);
      buttons[i].setOrigin(buttons[i].getWidth() / 2, buttons[i].getHeight() / 2);

      // Scale the button while it is pressed
      buttons[i].addListener(new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          buttons[index].setScale(1.05f, 1.15f);
          return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          buttons[index].setScale(1f);

          // A release outside the button only restores the scale and triggers no action.
          if (isOver(event.getListenerActor(), x, y)) {
            clicked(event, x, y);
          }
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
          onClickButton(index);
        }
      });
    }
  }

  private void onClickButton(int index) {
    ResourceManager.INSTANCE.playSound("clickSound");

    // Any index other than 0, 1 or 2 only plays the click sound.
    if (index == 0)
      onClickContinue();
    else if (index == 1)
      onClickRate();
    else if (index == 2)
      onClickExit();
  }

  private void onClickContinue() {
    // Continue passes this category id to exitGame, while back uses the form without arguments.
    gameScreen.exitGame(categoryId);
  }

  private void onClickRate() {
    gameScreen.getGame().playServices.rateGame();
  }

  private void onClickExit() {
    gameScreen.exitGame();
  }

  public void startStarsEffect() {
    // Each call builds and loads a fresh effect, placed at stage point (360, 640).
    starsEffect = new ParticleEffect();
    starsEffect.load(Gdx.files.internal("effects/win-stars.effect"), Gdx.files.internal("effects"));
    starsEffect.setPosition(360, 640);
  }

  // Set different appearance depending on the type.
  public void setAppearanceType(StageType type) {
    TextButton continueButton = buttons[0];

    // The failure variant sets the icon and unlock label to alpha 0, so the row keeps its space
    // but is not seen. The continue button reads "try again" instead of "continue".
    if (type.equals(StageType.STANDARD_SUCCESS)) {
      infoIconImage.setColor(Color.WHITE);
      unlockLabel.setColor(Color.WHITE);
      titleLabel.setStyle(ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
      titleLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.awesome"));
      answerLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.completed") + " " + ResourceManager.INSTANCE.getCategory(categoryId).getName());
      continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.button.continue"));
    } else if (type.equals(StageType.STANDARD_FAILURE)) {
      infoIconImage.setColor(1, 1, 1, 0f);
      unlockLabel.setColor(1, 1, 1, 0f);
      titleLabel.setStyle(ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
      titleLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.nice"));
      answerLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.completed") + " " + ResourceManager.INSTANCE.getCategory(categoryId).getName());
      continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.subcategory.button.tryAgain"));
    }
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  @Override
  public void dispose() {
    // The background texture is always created in the constructor, so it is disposed without a
    // check; the stars exist only after startStarsEffect.
    backgroundTexture.dispose();
    if (starsEffect != null)
      starsEffect.dispose();
    super.dispose();
  }

  /**
   * Picks the text variant that setAppearanceType applies.
   */
  public static enum StageType {
    STANDARD_SUCCESS, STANDARD_FAILURE
  }
}
