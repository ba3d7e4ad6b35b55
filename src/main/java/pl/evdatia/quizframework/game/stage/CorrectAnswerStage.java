/*
 * Shows the result of a correctly answered image question: a title, the answer's picture and text,
 * and two buttons, over a solid dark background made from a one-pixel texture. The stage starts
 * fully transparent, with its table not touchable. setCorrectAnswer fills in the question, and
 * enable lets the buttons take input. The continue button searches the shared question list,
 * wrapping around from the answered index, for a question in the same category whose answer is not
 * yet unlocked. It then opens that question or asks GameScreen to show the sub-category complete
 * stage.
 */
package pl.evdatia.quizframework.game.stage;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.List;

import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class CorrectAnswerStage extends BaseWinStage {

    private Image answerImage;
    private Label congratulationsLabel;
    private Label discoveredLabel;
    private Label answerLabel;
    private ImageTextButton[] buttons;
    private ImageQuestion answeredQuestion;
    private int answeredQuestionId;
    private Texture backgroundTexture;

    public CorrectAnswerStage(GameScreen gameScreen, Viewport viewport) {
        super(gameScreen, viewport);
        // The zero-length fade is added to the root actor, so on the first act the alpha drops to
        // zero at once.
        this.addAction(Actions.fadeOut(0));
        setupLayout();
    }

    private void setupLayout() {
        congratulationsLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.congratulations"),
                ResourceManager.INSTANCE.getLabelStyle("congratulationsLabelStyle"));
        table.center();
        table.add(congratulationsLabel);

        table.row().padTop(10f);
        discoveredLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.discovered"),
                ResourceManager.INSTANCE.getLabelStyle("answerLabel1Style"));
        table.add(discoveredLabel);

        table.row().padTop(20f);
        answerImage = new Image();
        // The fixed 400 by 400 cell scales pictures of any size into the same box.
        table.add(answerImage).size(400f, 400f);

        table.row().padTop(20f);
        answerLabel = new Label("", ResourceManager.INSTANCE.getLabelStyle("answerLabel2Style"));
        table.add(answerLabel);

        table.row().padTop(100f);
        // Only the first two slots are filled; the loop in setupBasicButtonsBehaviour skips null
        // entries.
        buttons = new ImageTextButton[GameHelper.CORRECT_ANSWER_STAGE_BUTTONS_COUNT];
        buttons[0] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.continue"),
                (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("highButtonStyle"));
        table.add(buttons[0]);
        table.row().padTop(15f);
        buttons[1] = new ImageTextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.button.back"),
                (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("lowButtonStyle"));
        table.add(buttons[1]);
        setupBasicButtonsBehaviour();

        // A one-pixel pixmap of one colour, stretched by the drawable, gives a solid background.
        // The pixmap can be disposed once the Texture has uploaded its pixels; the texture itself
        // is kept and freed in dispose.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(.18f, .21f, .29f, 1f);
        pixmap.fill();
        backgroundTexture = new Texture(pixmap);
        pixmap.dispose();
        table.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));

        addActor(table);

        // A group marked Touchable.disabled ignores hits for itself and all its children, so the
        // buttons cannot be pressed until enable runs.
        table.setTouchable(Touchable.disabled);
    }

    public void setupBasicButtonsBehaviour() {
        for (int i = 0; i < GameHelper.CORRECT_ANSWER_STAGE_BUTTONS_COUNT; ++i) {
            // only the first two slots are filled
            if (buttons[i] == null)
                continue;
            final int index = i;
            buttons[i].setTransform(true);
            buttons[i].setOrigin(buttons[i].getWidth() / 2, buttons[i].getHeight() / 2);
            buttons[i].setColor(.5f, .5f, .5f, 1);
            buttons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickButton(index);
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true keeps touchUp coming to this listener; the stretch marks the
                    // press.
                    buttons[index].setScale(1.05f, 1.15f);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    buttons[index].setScale(1f);
                    // A click counts only if the release is still over the button, because the
                    // base click detection is bypassed.
                    if (isOver(event.getListenerActor(), x, y))
                        clicked(event, x, y);
                }
            });
        }
    }

    private void onClickButton(int index) {
        ResourceManager.INSTANCE.playSound("clickSound");
        if (index == 0) {
            onClickNextQuestion();
        } else if (index == 1) {
            onClickExit();
        }
    }

    private void onClickNextQuestion() {
        // -1 means no question in this category is left with a locked answer.
        int nextQuestionId = findNextQuestionId();
        if (nextQuestionId == -1)
            gameScreen.showSubCategoryCompleteStage(answeredQuestion.getCategoryId());
        else
            gameScreen.nextQuestion(nextQuestionId);
    }

    /**
     * Question ids are indexes into getQuestions. The search runs from answeredQuestionId+1 to the
     * end, then from 0 up to answeredQuestionId, so the answered question itself is skipped. With
     * 10 questions and id 7, it checks 8, 9, then 0 to 6. A match needs the same category and an
     * answer not unlocked in GameDataManager. setCorrectAnswer must have run first, or
     * answeredQuestion is null.
     */
    private int findNextQuestionId() {
        List<ImageQuestion> questions = ResourceManager.INSTANCE.getQuestions();
        int startId = answeredQuestionId + 1;
        for (int i = startId; i < questions.size(); i ++) {
            if (questions.get(i).getCategoryId().equals(answeredQuestion.getCategoryId()) &&
                                    !GameDataManager.INSTANCE.isLevelUnlocked(questions.get(i).getAnswer()))
                return i;
        }
        for (int i = 0; i < answeredQuestionId; i++) {
            if (questions.get(i).getCategoryId().equals(answeredQuestion.getCategoryId()) &&
                    !GameDataManager.INSTANCE.isLevelUnlocked(questions.get(i).getAnswer()))
                return i;
        }
        return -1;
    }

    private void onClickExit() {
        gameScreen.exitGame();
    }

    /**
     * The id must be the question's index in the shared list, because findNextQuestionId resumes
     * its search right after it.
     */
    public void setCorrectAnswer(ImageQuestion question, int questionId) {
        answeredQuestion = question;
        answeredQuestionId = questionId;
        answerLabel.setText(question.getAnswer());
        // The texture comes from ResourceManager and only the Sprite wrapper is new; this stage's
        // dispose frees only backgroundTexture.
        SpriteDrawable drawable = new SpriteDrawable(new Sprite(ResourceManager.INSTANCE.getTexture(question.getTextureId())));
        answerImage.setDrawable(drawable);
    }

    @Override
    /** Enables actor and all his children. */
    public void enable() {
        // Only touchability is restored here; the alpha set by fadeOut is left unchanged.
        table.setTouchable(Touchable.enabled);
    }

    /** Disables actor and all his children. */
    @Override
    public void disable() {
        // The zero-length fade hides the stage on its next act, and the table stops taking input.
        this.addAction(Actions.fadeOut(0));
        table.setTouchable(Touchable.disabled);
    }

    @Override
    public boolean isEnabled() {
        // The enabled state is read straight from the table's touchable flag, so it always matches
        // the last enable or disable call.
        return table.getTouchable().equals(Touchable.enabled);
    }

    @Override
    public void dispose() {
        // The background texture is created once in setupLayout, so it is freed here exactly once
        // before the base stage is disposed.
        backgroundTexture.dispose();
        super.dispose();
    }
}
