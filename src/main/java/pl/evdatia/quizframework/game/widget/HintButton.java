/*
 * Lets the player spend credits on a hint for the current question, while the owning
 * BaseQuestionStage applies the hint itself. setQuestionId must run before a click: it loads the
 * question's used-hint count and disables and greys the button when credits are below the charged
 * cost. A click on an enabled button fetches the question as an image or text question, asks the
 * stage for a hint, and on success records it, deducts credits and calls setQuestionId again. A
 * click on a disabled button opens the shop instead.
 */
package pl.evdatia.quizframework.game.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.config.QuizType;
import pl.evdatia.quizframework.domain.base.BaseQuestion;
import pl.evdatia.quizframework.game.stage.base.BaseQuestionStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class HintButton extends ImageButton {
    private static int REMOVE_LETTERS_COST = 10;
    private static int COMPLETE_HALF_COST = 10;
    private static int COMPLETE_ALL_COST = 15;
    private static int REMOVE_ABCD_ANSWER_COST = 15;

    private final BaseQuestionStage stage;
    private int hintsUsed;
    private int questionId;
    /**
     * When false, a click opens the shop rather than giving a hint.
     */
    private boolean enabled;

    public HintButton(final BaseQuestionStage stage, ImageButtonStyle style) {
        super(style);
        this.stage = stage;

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                useHint();
            }
        });
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
        hintsUsed = GameDataManager.INSTANCE.getHintsUsed(String.valueOf(questionId));
        int creditsLeft = GameDataManager.INSTANCE.getCreditsLeft();
        setColor(Color.WHITE);
        enabled = true;

        // Affordability is checked against the cost a used hint is charged.
        if (creditsLeft < REMOVE_ABCD_ANSWER_COST) {
            enabled = false;
            // For example, with 14 credits and a cost of 15, the button turns half-transparent
            // grey and is disabled.
            setColor(0.5f, 0.5f, 0.5f, 0.5f);
        }
    }

    public void useHint() {
        ResourceManager.INSTANCE.playSound("clickSound");

        if (enabled) {
            BaseQuestion question = QuizConfig.TYPE.equals(QuizType.IMAGE_QUESTION_QUIZ)
                    ? ResourceManager.INSTANCE.getImageQuestion(questionId) : ResourceManager.INSTANCE.getQuestion(questionId);
            STATUS status = stage.useHint(question, hintsUsed);

            // Only a hint that was given counts as used and is charged; UNAVAILABLE counts nothing.
            if (!status.equals(STATUS.UNAVAILABLE)) {
                GameDataManager.INSTANCE.useHint(String.valueOf(questionId));
                GameDataManager.INSTANCE.addCredits(-REMOVE_ABCD_ANSWER_COST);
                setQuestionId(questionId);
            }

            // This runs after setQuestionId, so for USED_LAST the grey overrides the white set
            // there. The enabled flag is not changed, so the button still reacts to a further
            // click.
            if (!status.equals(STATUS.USED)) {
                this.setColor(0.5f, 0.5f, 0.5f, 0.5f);
            }
        } else {
            stage.gameScreen.exitGameIntoShop();
        }

    }

    public enum STATUS {
        USED, USED_LAST, UNAVAILABLE
    }

}
