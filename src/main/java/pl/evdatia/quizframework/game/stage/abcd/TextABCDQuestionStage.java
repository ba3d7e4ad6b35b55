/*
 * Runs one text multiple-choice question screen. The constructor builds a fixed table: a progress
 * bar, a row with the credit, share and hint buttons, a wrapped question button, and one answer
 * button per GameHelper.ABCD_ANSWERS_COUNT slot placed two per row. It also loads a particle
 * effect that act updates and customDraw renders. showQuestion has to run before any answer, hint
 * or back action, because those reload the question from ResourceManager by the stored id. An
 * answer click restyles its button, plays a sound and locks the table, then hands the result to
 * the game mode manager 0.5 s later on the stage's own Timer.
 */
package pl.evdatia.quizframework.game.stage.abcd;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.domain.base.BaseQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseQuestionStage;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.game.widget.TextABCDQuestionsProgressBar;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDQuestionStage extends BaseQuestionStage {

    /**
     * Id of the question on show, set only by showQuestion; the answer, hint-check and back paths
     * use it to fetch the question again from ResourceManager.
     */
    private int currentQuestion;
    TextABCDQuestionsProgressBar progressBar;
    TextButton questionButton;
    private TextButton[] buttons = new TextButton[GameHelper.ABCD_ANSWERS_COUNT];
    private ImageButton facebookContextButton;
    private HintButton hintContextButton;
    /**
     * Stage-owned libGDX Timer that runs the 0.5 s delays after an answer click and after the
     * share click.
     */
    private Timer freezeTimer;
    private ParticleEffect effect;

    public TextABCDQuestionStage(GameScreen gameScreen, Viewport viewport) {
        super(gameScreen, viewport);
        setupLayout();
        freezeTimer = new Timer();
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal("effects/particle.system"), Gdx.files.internal("effects"));
    }

    // Set up proper layout
    public void setupLayout() {
        table.setDebug(QuizConfig.DEBUG);

        progressBar = new TextABCDQuestionsProgressBar();

        table.top();
        table.add(progressBar).width(GameHelper.VIEWPORT_WIDTH).height(100).colspan(2);

        table.row().padTop(300);

        Table widgetTable = new Table();


        facebookContextButton = new ImageButton((ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("facebookContextButtonStyle"));
        facebookContextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickFacebookButton();
            }
        });

        widgetTable.left();
        widgetTable.add(creditButton).padLeft(40);
        widgetTable.add(facebookContextButton).padLeft(200);

        hintContextButton = new HintButton(this, (ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("hintContextButtonStyle"));
        // The hint button starts with every colour channel, alpha included, at zero, so it is not
        // drawn.
        hintContextButton.setColor(0, 0, 0, 0);
        widgetTable.add(hintContextButton);

        table.add(widgetTable).width(GameHelper.VIEWPORT_WIDTH).padBottom(40).colspan(2);

        table.row();
        questionButton = new TextButton("", (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedQuestionStageButtonStyle"));
        questionButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                System.out.println("question clicked");
            }
        });
        questionButton.getLabelCell().padTop(20).padRight(50).padBottom(20).padLeft(50);
        questionButton.getLabel().setWrap(true);
        table.add(questionButton).width(GameHelper.VIEWPORT_WIDTH).padBottom(60).colspan(2);

        table.row();

        for (int i = 0; i < GameHelper.ABCD_ANSWERS_COUNT; i++) {
            final int index = i;
            buttons[index] = new TextButton("",
                    (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedQuestionStageButtonStyle"));
            // Slots stay hidden until showQuestion fills them, and slots past the question's
            // answer count stay hidden.
            buttons[index].setVisible(false);
            buttons[index].getLabelCell().minHeight(120).padTop(20).padRight(20).padBottom(20).padLeft(20);
            buttons[index].getLabel().setWrap(true);

            buttons[index].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                  // index is captured per loop pass, so each listener knows its slot; correctness
                  // is checked against whichever question is current when the click happens.
                  if (isAnswerCorrect(index)) {
                    correct(index, event.getStageX(), event.getStageY());
                  } else {
                    wrong(index, event.getStageX(), event.getStageY());
                  }
                }
            });

          // Two answer buttons per row
          if(i == 1 || i == 3) {
            // Slots 1 and 3 are right-aligned and end their row, so slots 0 and 1 share the first
            // row and slots 2 and 3 share the second.
            table.add(buttons[index]).width(350).right();
            table.row().padTop(20);
          } else {
            table.add(buttons[index]).width(350).left();
          }
        }

        addActor(table);
    }

    public TextABCDQuestionsProgressBar getQuestionsProgressBar() {
      return progressBar;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta);
    }

    @Override
    public void customDraw() {
        effect.draw(gameScreen.getGame().batch);
    }

    @Override
    public void showQuestion(int questionId) {
        currentQuestion = questionId;
        final TextABCDQuestion question = ResourceManager.INSTANCE.getQuestion(currentQuestion);
        questionButton.setText(question.getQuestion());
        hintContextButton.setQuestionId(currentQuestion);

        // The unlock key is "question" plus the id, so id 7 checks "question7"; an unlocked
        // question counts as already solved.
        boolean isLevelUnlocked = GameDataManager.INSTANCE.isLevelUnlocked("question".concat(Integer.toString(currentQuestion)));

        for (int i = 0; i < GameHelper.ABCD_ANSWERS_COUNT; i++) {
            // Every slot is first hidden; filled slots then get the dimmed style and alpha 1
            // again, which undoes hint fades and result styles left over from the previous
            // question.
            buttons[i].setVisible(false);

            if(i < question.getAnswers().size()) {
                // The text is prefixed with the letter at the same index in
                // GameHelper.ABCD_ANSWERS_LETTERS.
                buttons[i].setText(GameHelper.ABCD_ANSWERS_LETTERS[i] + question.getAnswers().get(i));
                buttons[i].setStyle(ResourceManager.INSTANCE.getButtonStyle("dimmedQuestionStageButtonStyle"));
                buttons[i].setColor(1, 1, 1, 1);
                buttons[i].setVisible(true);

                // Already solved questions show their correct answer
                if (isLevelUnlocked && i == question.getCorrectAnswer()) {
                    buttons[i].setStyle(ResourceManager.INSTANCE.getButtonStyle("dimmedCorrectQuestionStageButtonStyle"));
                }
            }
        }

        if (isLevelUnlocked) {
            hintContextButton.setColor(0, 0, 0, 0);
        }
    }

    /**
     * Slot indexes and getCorrectAnswer share the same zero-based numbering, so a plain equality
     * check decides the answer.
     */
    public boolean isAnswerCorrect(int index) {
        TextABCDQuestion question = ResourceManager.INSTANCE.getQuestion(currentQuestion);
        return index == question.getCorrectAnswer();
    }

    // Action to be executed if correct
    public void correct(final int index, float stageX, float stageY) {
        // Changing button color
        buttons[index].setStyle(ResourceManager.INSTANCE.getButtonStyle("dimmedCorrectQuestionStageButtonStyle"));

        final TextABCDQuestion question = ResourceManager.INSTANCE.getQuestion(currentQuestion);

        ResourceManager.INSTANCE.playSound("answerCorrectSound");

        // Disabling touch on the whole table blocks the other answers, the hint and the share
        // button, so a second answer cannot be sent during the delay.
        table.setTouchable(Touchable.disabled);

        // question is captured now, but currentQuestion is read from the field when the task runs
        // 0.5 s later.
        freezeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                gameScreen.getGameModeManager().correct(question, currentQuestion, index);
            }
        }, 0.5f);
    }

    // Action to be executed if wrong
    public void wrong(final int index, float stageX, float stageY) {
        ResourceManager.INSTANCE.playSound("answerWrongSound");

        buttons[index].setStyle(ResourceManager.INSTANCE.getButtonStyle("dimmedWrongQuestionStageButtonStyle"));

        final TextABCDQuestion question = ResourceManager.INSTANCE.getQuestion(currentQuestion);

        table.setTouchable(Touchable.disabled);

        freezeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // Like correct, this passes the wrong index on after the same 0.5 s pause, with
                // the table already locked.
                gameScreen.getGameModeManager().wrong(question, currentQuestion, index);
            }
        }, 0.5f);
    }

    // Use a hint, remove one incorrect answer
    private HintButton.STATUS removeIncorrectAnswer(TextABCDQuestion question) {
        List<Integer> removableAnswersIndexes = new ArrayList<Integer>();

        for (int i = 0; i < GameHelper.ABCD_ANSWERS_COUNT; i++) {
            // Buttons still running a fade action are skipped, so a quick repeated hint cannot
            // pick one that is already on its way out. Hidden buttons beyond the answer count are
            // skipped too.
            if (buttons[i].isVisible() && buttons[i].getColor().a > 0 && buttons[i].getActions().size == 0 && i != question.getCorrectAnswer()) {
                removableAnswersIndexes.add(i);
            }
        }

        // At least one wrong answer always remains. With three removable answers, one fades and
        // USED is returned. With exactly two, one fades and USED_LAST is returned, since only one
        // is left. With one or none, nothing is hidden and the result is UNAVAILABLE.
        if (removableAnswersIndexes.size() > 1) {
            Random random = new Random();
            int toRemoveIndex = random.nextInt(removableAnswersIndexes.size());

            hideAnswerButton(buttons[removableAnswersIndexes.get(toRemoveIndex)]);

            return (removableAnswersIndexes.size() > 2 ? HintButton.STATUS.USED : HintButton.STATUS.USED_LAST);
        }

        return HintButton.STATUS.UNAVAILABLE;
    }

    // Hide a single wrong answer button
    public void hideAnswerButton(TextButton button) {
        // The fade brings alpha to 0 over 0.3 s and leaves the button visible.
        // removeIncorrectAnswer skips it while the action runs, and afterwards because its alpha
        // is 0.
        button.addAction(Actions.sequence(Actions.alpha(0, 0.3f)));
    }

  // Share on Facebook after a short delay
    private void onClickFacebookButton() {
        ResourceManager.INSTANCE.playSound("clickSound");

        // The share call runs 0.5 s later, after the click sound, on the stage's own timer.
        freezeTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                gameScreen.getGame().playServices.shareOnFacebook();
            }
        }, 0.5f);
    }

    // Use a hint if the question type supports it
    @Override
    public HintButton.STATUS useHint(BaseQuestion question, int hintsUsed) {
        // Other question types get UNAVAILABLE and no button is changed.
        if (question instanceof TextABCDQuestion) {
            return removeIncorrectAnswer((TextABCDQuestion) question);
        }

        return HintButton.STATUS.UNAVAILABLE;
    }

    @Override
    public void onClickBackButton() {
        // The back action exits to the category of the question on show.
        TextABCDQuestion question = ResourceManager.INSTANCE.getQuestion(currentQuestion);
        gameScreen.exitGame(question.getCategory());
    }

    @Override
    public void dispose() {
        // The stage owns the particle effect and the progress bar, so it disposes them before the
        // base class cleans up.
        effect.dispose();
        progressBar.dispose();
        super.dispose();
    }
}
