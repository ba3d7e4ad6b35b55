/*
 * Runs the picture-guessing round: showQuestion loads an ImageQuestion, tints the picture and
 * builds one answer slot per answer character, plus a shuffled grid of letter tiles while the
 * level is still locked. Tapping a tile moves its letter into the first empty slot and hides the
 * tile, and tapping a filled slot empties it and brings back a hidden tile with that letter. When
 * the last slot is filled, checkAnswer compares the slots with the answer, and win saves progress
 * and opens the correct-answer stage a second later. The listeners capture list indices, so both
 * button lists must keep their order until the next showQuestion.
 */
package pl.evdatia.quizframework.game.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseQuestionStage;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.color;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Letter-reveal quiz stage: the answer row has one slot per answer character, and a grid of
 * shuffled letter tiles holds the answer's letters padded with random ones. A tile's scaleX of 0
 * is what marks it as used or removed; such a tile takes no taps, even while it is still
 * shrinking.
 */
public class ImageRevealQuestionStage extends BaseQuestionStage {
    private Image questionImage;
    private Image questionBoxImage;
    private Stack questionImageContainerStack;
    private Table answerButtonsContainerTable;
    private List<ImageTextButton> answerLetterButtons;
    private Table availableButtonsContainerTable;
    private List<ImageTextButton> availableLetterButtons;
    private HintButton hintButton;
    /**
     * Id of the question on screen; checkAnswer, the delayed task in win and onClickBackButton all
     * look the question up again through it.
     */
    private int currentQuestion;
    /**
     * Own Timer instance, used only to delay the switch to the correct-answer stage after a win.
     */
    private Timer timer;
    /**
     * 1x1 white texture behind the answer row; owned by this stage and freed in dispose.
     */
    private Texture backgroundTexture;

    /**
     * Total number of tiles in the grid: the answer's letters plus random padding. At six tiles
     * per row, 18 gives three rows.
     */
    private static int MAX_AVAILABLE_BUTTONS_COUNT = 18;

    public ImageRevealQuestionStage(final GameScreen gameScreen, final Viewport viewport) {
        super(gameScreen, viewport);

        setupLayout();

        timer = new Timer();
    }

    private void setupLayout() {
        table.row().right();
        table.row().padTop(50);

        questionBoxImage = new Image();
        questionBoxImage.setSize(550, 550);
        questionImage = new Image();
        // Scaling.none draws the picture at its own size over the category box instead of
        // stretching it to the box.
        questionImage.setScaling(Scaling.none);

        // The box is added first, so it is drawn beneath the picture.
        questionImageContainerStack = new Stack();
        questionImageContainerStack.add(questionBoxImage);
        questionImageContainerStack.add(questionImage);

        table.add(questionImageContainerStack).colspan(2);

        table.row().width(GameHelper.VIEWPORT_WIDTH).height(80).padTop(20);

        answerLetterButtons = new ArrayList<ImageTextButton>();
        availableLetterButtons = new ArrayList<ImageTextButton>();

        // A single white pixel becomes the answer row's background; the pixmap is only needed
        // until the texture is made from it, so it is freed right after.
        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        pixmap.fill();

        answerButtonsContainerTable = new Table();
        backgroundTexture = new Texture(pixmap);
        pixmap.dispose();
        answerButtonsContainerTable.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
        table.add(answerButtonsContainerTable).colspan(2);

        table.row().padTop(50);

        availableButtonsContainerTable = new Table();
        table.add(availableButtonsContainerTable);

        hintButton = new HintButton(this, (ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("hintContextButtonStyle"));
        // The hint button sits in the same row as the tile grid, to its right.
        table.add(hintButton);

        addActor(table);
    }

    /**
     * Empties a filled slot and gives its letter back to the grid; an empty slot is ignored. The
     * first hidden tile with the same letter is made tappable again and grows back with a small
     * overshoot. clearActions stops a shrink that may still be running, so it cannot fight the
     * grow and leave the tile at scale 0.
     */
    private void onClickAnswerButton(final int index) {
        String clickedLetter = answerLetterButtons.get(index).getText().toString();
        if (!clickedLetter.isEmpty()) {
            for(ImageTextButton button: availableLetterButtons) {
                // Only used or removed tiles are candidates, so a visible tile with the same
                // letter is never picked.
                if (!button.isTouchable() && button.getText().toString().equals(clickedLetter)) {
                    button.setTouchable(Touchable.enabled);
                    button.clearActions();
                    button.addAction(sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));

                    break;
                }
            }

            answerLetterButtons.get(index).setText("");
        }
    }

    @Override
    public void showQuestion(final int questionId) {
        currentQuestion = questionId;

        ImageQuestion question = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);

        hintButton.setQuestionId(currentQuestion);

        Category category = ResourceManager.INSTANCE.getCategory(question.getCategoryId());

        questionBoxImage.setDrawable(new TextureRegionDrawable(ResourceManager.INSTANCE.getRegion("button-" + category.getId())));
        questionImage.setDrawable(new SpriteDrawable(new Sprite(ResourceManager.INSTANCE.getTexture(question.getTextureId()))));

        // An unlocked level shows the answer already spelled out in the slots, with no tiles and
        // no slot listeners.
        boolean isLevelUnlocked = GameDataManager.INSTANCE.isLevelUnlocked(question.getAnswer());

        if (!isLevelUnlocked) {
            // Fading from transparent black to opaque black over one second shows the picture as a
            // black silhouette; win later fades it to white, which shows the texture in its own
            // colours.
            questionImage.setColor(0.0f, 0.0f, 0.0f, 0.0f);
            questionImage.addAction(color(Color.BLACK, 1.0f));
        }

        // Rebuilt for every question, so the slots of the previous question are dropped along with
        // their listeners.
        answerButtonsContainerTable.clear();
        answerLetterButtons.clear();

        for (int i = 0; i < question.getAnswer().length(); i++) {
            // Effectively final copy, so each listener keeps its own slot index rather than the
            // loop variable.
            int index = i;

            ImageTextButton button = new ImageTextButton("", (ImageTextButton.ImageTextButtonStyle)ResourceManager.INSTANCE.getButtonStyle("answerButtonStyle"));
            if (!isLevelUnlocked) {
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onClickAnswerButton(index);
                    }
                });
            } else {
                button.setText(String.valueOf(question.getAnswer().charAt(i)));
            }

            answerLetterButtons.add(button);
            answerButtonsContainerTable.add(answerLetterButtons.get(i).padRight(10));
        }

        availableButtonsContainerTable.clear();
        availableLetterButtons.clear();

        if (!isLevelUnlocked) {
            setupAvailableButtons(question);
        }
    }

    /**
     * Makes one tile per character of the shuffled string. Each tile starts at scale 0 and pops in
     * after a random delay of 0 to 0.6 seconds, so the grid fills in a scatter. setTransform lets
     * the scale actions take effect, and the origin at the tile's centre makes it grow from the
     * middle.
     */
    private void setupAvailableButtons(ImageQuestion question) {
        String shuffledLetters = getShuffledString(question.getAnswer());

        for (int i = 0; i < shuffledLetters.length(); i++) {
            int index = i;
            String letter = shuffledLetters.substring(i, i+1);

            ImageTextButton button = new ImageTextButton(letter, (ImageTextButton.ImageTextButtonStyle)ResourceManager.INSTANCE.getButtonStyle("availableButtonStyle"));
            button.setTransform(true);
            button.setOrigin(button.getWidth() / 2, button.getHeight() / 2);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickAvailableButton(index);
                }
            });

            button.setScale(0f);
            button.addAction(sequence(delay((float)(Math.random()*60)/100), Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));

            availableLetterButtons.add(button);
            availableButtonsContainerTable.add(availableLetterButtons.get(i)).padRight(30);

            // Six tiles per row: with 18 tiles the row breaks come after indices 5, 11 and 17.
            if ((i+1) % 6 == 0) {
                availableButtonsContainerTable.row().padTop(15);
            }
        }
    }

    /**
     * Puts the tapped tile's letter into the leftmost empty slot and shrinks the tile away. If
     * every slot is already full, the loop finds no slot and the tap changes nothing. The answer
     * is checked only on the tap that fills the last slot.
     */
    private void onClickAvailableButton(final int index) {
        ImageTextButton clickedButton = availableLetterButtons.get(index);
        for (int i = 0; i < answerLetterButtons.size(); i++) {
            if (answerLetterButtons.get(i).getText().toString().isEmpty()) {
                answerLetterButtons.get(i).setText(clickedButton.getText().toString());
                clickedButton.setTouchable(Touchable.disabled);
                clickedButton.addAction(sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(0.0f, 0.0f, 0.2f)));

                if (isAnswerComplete()) {
                    checkAnswer();
                }

                break;
            }
        }
    }

    /**
     * True only when no slot is empty; an answer of length zero counts as complete.
     */
    private boolean isAnswerComplete() {
        for(ImageTextButton button: answerLetterButtons) {
            if (button.getText().toString().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins the slot letters in order and wins only on an exact, case-sensitive match. A full but
     * wrong row stays as it is until the player empties some slots.
     */
    private void checkAnswer() {
        StringBuilder answerString = new StringBuilder();
        for(ImageTextButton button: answerLetterButtons) {
            answerString.append(button.getText());
        }

        final ImageQuestion question = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);
        if (answerString.toString().equals(question.getAnswer())) {
            win(question);
        }
    }

    private void win(final ImageQuestion question) {
        // No more taps until the next question, so the answer cannot be won a second time.
        disable();
        // White tint over 0.4 seconds lifts the black silhouette set in showQuestion.
        questionImage.addAction(color(Color.WHITE, 0.4f));

        GameDataManager.INSTANCE.unlockLevel(question.getAnswer().toLowerCase());

        ResourceManager.INSTANCE.loadThumbnailTexture(question.getTextureId());

        if (GameHelper.isCategoryComplete(question.getCategoryId())) {
            GameHelper.unlockNextCategory(question.getCategoryId());
        }

        // Called after unlockLevel, so getDiscoveredAmount is read after this question has been
        // unlocked.
        gameScreen.getGame().playServices.submitScore(GameDataManager.INSTANCE.getDiscoveredAmount());

        // The one-second delay lets the fade to white finish before the correct-answer stage
        // opens.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                gameScreen.showCorrectAnswerStage(question, currentQuestion);
            }
        }, 1.0f);
    }

    /**
     * Returns the answer's characters plus random ALPHABET letters up to
     * MAX_AVAILABLE_BUTTONS_COUNT, in random order. For "CAT" it adds 15 letters and returns 18
     * characters; an answer of 18 or more characters gets no padding and is only shuffled.
     */
    public String getShuffledString(final String input) {
        List<Character> characters = new ArrayList<Character>();
        for (char c : input.toCharArray()) {
            characters.add(c);
        }

        // Pad the answer with random letters up to the button count, then shuffle
        Random r = new Random();
        for (int i = 0; i < MAX_AVAILABLE_BUTTONS_COUNT - input.length(); i++) {
            characters.add(GameHelper.ALPHABET.charAt(r.nextInt(GameHelper.ALPHABET.length())));
        }

        StringBuilder output = new StringBuilder(input.length());
        // Each pass removes one random remaining character and appends it, so every character is
        // used exactly once.
        while (characters.size() != 0) {
            int random = (int)(Math.random()*characters.size());
            output.append(characters.remove(random));
        }

        return output.toString();
    }

    /**
     * Takes away letters that cannot belong to the answer. validLettersLeft starts as the answer
     * and loses one occurrence for each slot letter it contains; slot letters it does not contain
     * are cleared. Each tile whose scale is not 0 then uses up one remaining occurrence, or is
     * disabled and shrunk away. Example: answer "BOB" with slots "B" and "X" clears X and leaves
     * "OB"; tiles O, B, B then keep O and the first B and remove the second B.
     */
    public void removeUselessLetters(final ImageQuestion question) {
        String validLettersLeft = question.getAnswer();
        for(ImageTextButton b: answerLetterButtons) {
            if (b.getText().length() > 0) {
                if (validLettersLeft.contains(b.getText().toString())) {
                    validLettersLeft = validLettersLeft.replaceFirst("[" + b.getText() + "]", "");
                } else {
                    b.setText("");
                }
            }
        }

        for (ImageTextButton b: availableLetterButtons) {
            if (b.getScaleX() != 0) {
                if (validLettersLeft.contains(b.getText().toString())) {
                    // Wrapped in a character class like the slot loop above, so a symbol is
                    // removed as itself.
                    validLettersLeft = validLettersLeft.replaceFirst("[" + b.getText() + "]", "");
                } else {
                    b.setTouchable(Touchable.disabled);
                    b.addAction(sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(0.0f, 0.0f, 0.2f)));
                }
            }
        }
    }

    @Override
    public void onClickBackButton() {
        // Back leaves the game for the category of the current question.
        ImageQuestion question = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);

        gameScreen.exitGame(question.getCategoryId());
    }

    @Override
    public void dispose() {
        // Frees the answer row's background texture before the base stage disposes itself.
        backgroundTexture.dispose();
        super.dispose();
    }
}
