/*
 * Builds the overlay shown after a text ABCD question is answered. It has a translucent black
 * background, a title, a verdict label, the chosen answer's text and three buttons: continue, rate
 * and back. The stage starts faded out with its table untouchable. enable makes the table
 * touchable, disable fades the stage out and blocks touch again, and isEnabled reports the
 * touchable state. Before showing it, the caller fills in the answer with setAnswer and picks the
 * correct or wrong look with setAppearanceType. setAppearanceType reads the current question
 * number from the game mode data to choose the continue button's text.
 */
package pl.evdatia.quizframework.game.stage.abcd;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.mode.TextABCDGameModeManager;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDAnswerStage extends BaseWinStage {
  /**
   * Declared as Button but filled with TextButtons; setAppearanceType relies on that when it casts
   * buttons[0].
   */
  private Button[] buttons;
  private Label titleLabel;
  private Label answerLabel;
  private Label answerValueLabel;
  /**
   * Stays null until setAnswer is called, and onClickExit reads its category, so setAnswer must
   * come before Back can be pressed.
   */
  private TextABCDQuestion answeredQuestion;
  private int answeredQuestionId;
  /**
   * A 1x1 texture owned by this stage; it is created in setupLayout and released in dispose.
   */
  private Texture backgroundTexture;

  public TextABCDAnswerStage(GameScreen gameScreen, Viewport viewport) {
    super(gameScreen, viewport);

    // A zero-length fade sets alpha to 0 on the first act, so the overlay starts hidden.
    addAction(Actions.fadeOut(0));

    setupLayout();
  }

  /**
   * Create the UI
   */
  private void setupLayout() {
    // The later table.center() replaces this bottom alignment, but the 200 bottom padding remains.
    table.bottom().padBottom(200);

    // A single pixel of black at 0.8 alpha is stretched over the whole table as a dimming
    // backdrop. The pixmap can be disposed once the Texture has been made from it.
    Pixmap backgroundPixmap = new Pixmap(1,1, Pixmap.Format.RGBA8888);
    backgroundPixmap.setColor(0.0f, 0.0f, 0.0f, 0.8f);
    backgroundPixmap.fill();
    backgroundTexture = new Texture(backgroundPixmap);
    backgroundPixmap.dispose();
    table.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));

    table.center();

    {
      titleLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.congratulations"), ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
      table.add(titleLabel);
      table.row().padTop(10);
    }

    {
      answerLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.question.correct"), ResourceManager.INSTANCE.getLabelStyle("answerLabel1Style"));
      table.add(answerLabel);
      table.row().padTop(80);
    }

    {
      answerValueLabel = new Label("", ResourceManager.INSTANCE.getLabelStyle("answerLabel2Style"));
      table.add(answerValueLabel);
      table.row().padTop(80);
    }


    buttons = new TextButton[3];

    // TOP BUTTON - NEXT QUESTION
    buttons[0] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
      (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    buttons[0].setSize(500, 120);
    // The cell's width and height decide the laid-out size. setSize only gives the button a size
    // before layout, which setOrigin then reads.
    table.add(buttons[0]).width(500).height(120);
    table.row().padTop(40);

    // NEXT BUTTON - RATE
    buttons[1] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate"),
      (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    buttons[1].setSize(500, 80);
    table.add(buttons[1]).width(400).height(80);
    table.row().padTop(15);

    // BOTTOM BUTTON - BACK
    buttons[2] = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
      (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("brightenedButtonStyle"));
    buttons[2].setSize(500, 80);
    table.add(buttons[2]).width(400).height(80);

    setupBasicButtonsBehaviour();

    addActor(table);

    // Input stays blocked until enable is called, so the buttons cannot be pressed while the stage
    // is hidden.
    table.setTouchable(Touchable.disabled);
  }

  /**
   * Scales the buttons while pressed and handles their clicks
   */
  public void setupBasicButtonsBehaviour() {
    // The bound of 3 must match the length of the buttons array.
    for (int i = 0; i < 3; i++) {
      final int index = i;

      buttons[i].setTransform(true);
      // The origin uses the size from setSize, so for button 0 it is (250, 60), the centre of 500
      // by 120.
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

          // These overrides skip ClickListener's own handling, so clicked fires only from here,
          // when the touch is released over the button.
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
      onClickNextQuestion();
    }
    else if (id == 1) {
      onClickRate();
    }
    else if (id == 2) {
      onClickExit();
    }
  }

  /**
   * This methods allows to play next question
   */
  private void onClickNextQuestion() {
    // Moving on to the next question is left entirely to the game mode manager.
    gameScreen.getGameModeManager().nextQuestion();
  }

  /**
   * Show rate page
   */
  private void onClickRate() {
    gameScreen.getGame().playServices.rateGame();
  }

  /**
   * Quits the game
   */
  private void onClickExit() {
    // Exits with the answered question's category, which needs setAnswer to have run first.
    gameScreen.exitGame(answeredQuestion.getCategory());
  }

  public void setAnswer(TextABCDQuestion question, int questionId, int answer) {
    answeredQuestion = question;
    answeredQuestionId = questionId;
    // answer is an index into the question's answers, so 2 shows the third answer's text.
    answerValueLabel.setText(question.getAnswers().get(answer));
  }

  @Override
  public void enable() {
    table.setTouchable(Touchable.enabled);
  }

  public enum StageType {
    STANDARD_CORRECT, STANDARD_WRONG,
  }

  public void setAppearanceType(StageType type) {
    // The cast works because setupLayout stores TextButtons in the array.
    TextButton continueButton = (TextButton) buttons[0];

    if (type.equals(StageType.STANDARD_CORRECT)) {
      titleLabel.setStyle(ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
      titleLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.congratulations"));

      answerLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.question.correct"));

      // The game mode data must be StandardGameModeData, or this cast throws ClassCastException.
      TextABCDGameModeManager.StandardGameModeData gameModeData = (TextABCDGameModeManager.StandardGameModeData) gameScreen.getGameModeManager().getGameModeData();

      // Once the current question number reaches ABCD_LEVEL_QUESTIONS_COUNT, the button offers to
      // finish the category by name. Otherwise it names the next question; for example, current
      // question 3 gives the argument 4.
      if (gameModeData.getCurrentQuestion() >= GameHelper.ABCD_LEVEL_QUESTIONS_COUNT) {
        continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().format("ui.correctAnswer.button.finish", gameModeData.getCurrentCategory().getName()));
      } else {
        continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().format("ui.correctAnswer.button.goToQuestion", gameModeData.getCurrentQuestion() + 1));
      }
    }
    else if (type.equals(StageType.STANDARD_WRONG)) {
      // The wrong branch changes only the title style, title text and verdict. The continue text
      // is chosen the same way as in the correct branch.
      titleLabel.setStyle(ResourceManager.INSTANCE.getLabelStyle("wrongLabelStyle"));
      titleLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.wrong"));

      answerLabel.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.question.wrong"));

      TextABCDGameModeManager.StandardGameModeData gameModeData = (TextABCDGameModeManager.StandardGameModeData) gameScreen.getGameModeManager().getGameModeData();

      if (gameModeData.getCurrentQuestion() >= GameHelper.ABCD_LEVEL_QUESTIONS_COUNT) {
        continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().format("ui.correctAnswer.button.finish", gameModeData.getCurrentCategory().getName()));
      } else {
        continueButton.setText(ResourceManager.INSTANCE.getI18NBundle().format("ui.correctAnswer.button.goToQuestion", gameModeData.getCurrentQuestion() + 1));
      }
    }
  }

  @Override
  public void disable() {
    // Hides the overlay at once and blocks input, the reverse of the constructor's start state
    // plus enable.
    addAction(Actions.fadeOut(0));
    table.setTouchable(Touchable.disabled);
  }

  @Override
  public boolean isEnabled() {
    // True only while the table is touchable, which enable sets and disable clears.
    return table.getTouchable().equals(Touchable.enabled);
  }

  @Override
  public void dispose() {
    // Frees the backdrop texture, which no other object disposes.
    backgroundTexture.dispose();
    super.dispose();
  }
}
