/*
 * Runs one image question in which the player rebuilds the answer by tapping letter tiles.
 * showQuestion swaps the question texture and builds the answer row and, for a level not yet
 * unlocked, a shuffled pool of tiles. A pool tap copies its letter into the leftmost empty slot,
 * and tapping a slot gives the letter back to a hidden tile. When every slot is filled the row is
 * checked: a match unlocks the level and opens the correct-answer screen, and a miss flashes,
 * shakes and returns the letters. All these methods share the two tile lists and currentQuestion,
 * so showQuestion must run before any tile or hint handler.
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

import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.domain.base.BaseQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.base.BaseQuestionStage;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.Pair;
import pl.evdatia.quizframework.utilities.ResourceManager;

/**
 * Letter-guessing stage: the player fills the answer row by tapping letter tiles from a shuffled
 * pool of the answer's letters plus random filler letters. A pool tile's scale doubles as its
 * state: 0 means it has been used or hidden, 1 means it is idle and visible. A used or hidden tile
 * takes no taps until it is given back, even while it is still shrinking.
 */
public class ImageQuestionStage extends BaseQuestionStage {

    /**
     * Pool size. Filler letters top the answer up to this many tiles, so a 3-letter answer gets 15
     * fillers; an answer of 18 or more letters gets none and the pool is just its letters.
     */
    private static int MAX_AVAILABLE_BUTTONS_COUNT = 18;

    private ImageButton facebookContextButton;
    private HintButton hintContextButton;

    private Image questionImage;
    private List<ImageTextButton> answerLetterButtons;
    private Table answerButtonsContainerTable;

    private List<ImageTextButton> availableLetterButtons;
    private Table availableButtonsContainerTable;

    /**
     * 0 means no question is shown yet, so showQuestion has no earlier texture to unload.
     */
    private int currentQuestion;
    /**
     * Own timer for the delayed share, result screen and letter reset.
     */
    private Timer timer;
    /**
     * 1x1 white texture behind the answer row; tinting the row's colour shows through it as green
     * or red. Owned by this stage and released in dispose.
     */
    private Texture backgroundTexture;

    /**
     * The layout is built once here; showQuestion only refills the answer row and the pool.
     */
    public ImageQuestionStage(GameScreen gameScreen, Viewport viewport) {
        super(gameScreen, viewport);
        setupLayout();
        timer = new Timer();
        currentQuestion = 0;
    }

    private void setupLayout() {
        table.row();
        facebookContextButton = new ImageButton((ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("facebookContextButtonStyle"));
        facebookContextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickFacebookButton();
            }
        });
        table.add(facebookContextButton).right();
        hintContextButton = new HintButton(this, (ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("hintContextButtonStyle"));
        // Starts fully transparent; showQuestion makes it opaque when it shows a level that is
        // still locked.
        hintContextButton.setColor(0, 0, 0, 0);
        table.add(hintContextButton);
        // The top row holds three cells, which is why every later row spans colspan(3).
        table.add(creditButton);

        table.row().padTop(20);
        questionImage = new Image();
        // Scaling.none draws the picture at its texture size rather than fitting it to the cell.
        questionImage.setScaling(Scaling.none);
        table.add(questionImage).colspan(3);

        table.row().width(GameHelper.VIEWPORT_WIDTH).height(80).padTop(20);
        answerLetterButtons = new ArrayList<>();
        availableLetterButtons = new ArrayList<>();

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1, 1, 1, 1);
        pixmap.fill();
        answerButtonsContainerTable = new Table();
        // The texture takes its pixels from the pixmap when created, so the pixmap can be disposed
        // on the next line.
        backgroundTexture = new Texture(pixmap);
        pixmap.dispose();
        answerButtonsContainerTable.setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));
        table.add(answerButtonsContainerTable).colspan(3);

        table.row().padTop(50);
        availableButtonsContainerTable = new Table();
        table.add(availableButtonsContainerTable).colspan(3);

        table.padBottom(140);
        addActor(table);
    }

    /**
     * Tapping a filled slot sends its letter back to the pool: the first untouchable pool tile
     * with the same letter is re-enabled and popped back to full size, and the slot is emptied. An
     * empty slot only plays the sound.
     */
    private void onClickAnswerButton(int answerCharId) {
        ResourceManager.INSTANCE.playSound("letterRemoveSound");
        String letter = answerLetterButtons.get(answerCharId).getText().toString();
        if (!letter.isEmpty()) {
            for (ImageTextButton button : availableLetterButtons) {
                if (!button.isTouchable() && button.getText().toString().equals(letter)) {
                    button.setTouchable(Touchable.enabled);
                    // Cancels a shrink still running on the tile so it cannot end at scale 0 after
                    // being given back.
                    button.clearActions();
                    button.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.1f)));
                    break;
                }
            }
            answerLetterButtons.get(answerCharId).setText("");
        }
    }

    private void onClickFacebookButton() {
        ResourceManager.INSTANCE.playSound("clickSound");
        // Sharing starts 0.5 s after the click sound begins, on the stage's own timer.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                gameScreen.getGame().playServices.shareOnFacebook();
            }
        }, 0.5f);
    }

    @Override
    public void showQuestion(int questionId) {
        // Frees the texture of the question shown before, so only the current picture stays
        // loaded.
        if (currentQuestion != 0) {
            ImageQuestion oldQuestion = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);
            ResourceManager.INSTANCE.unloadTextureIfExists(oldQuestion.getTextureId());
        }

        currentQuestion = questionId;

        ImageQuestion question = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);
        ResourceManager.INSTANCE.loadTexture(question.getTextureId());
        hintContextButton.setQuestionId(currentQuestion);
        questionImage.setDrawable(new SpriteDrawable(new Sprite(ResourceManager.INSTANCE.getTexture(question.getTextureId()))));
        // An unlocked level is shown solved: slots get the answer letters and no listeners, and no
        // pool is built.
        boolean levelUnlocked = GameDataManager.INSTANCE.isLevelUnlocked(question.getAnswer());

        // Clears the green or red tint left on the row by the last answer.
        answerButtonsContainerTable.setColor(Color.WHITE);
        answerButtonsContainerTable.clear();
        answerLetterButtons.clear();
        for (int i = 0; i < question.getAnswer().length(); i++) {
            final int index = i;
            ImageTextButton button = new ImageTextButton("", (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("answerButtonStyle"));
            if (!levelUnlocked) {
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
            // padRight is applied to the button itself, so the 10 units of padding sit inside each
            // slot.
            answerButtonsContainerTable.add(answerLetterButtons.get(i).padRight(10));
        }

        availableButtonsContainerTable.clear();
        availableLetterButtons.clear();
        if (!levelUnlocked) {
            setupAvailableButtons(question);
            hintContextButton.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Builds one tile per character of the shuffled string; each listener keeps its own index into
     * availableLetterButtons, so the list order must match the creation order.
     */
    private void setupAvailableButtons(ImageQuestion question) {
        String letters = getShuffledString(question.getAnswer());
        for (int i = 0; i < letters.length(); i++) {
            final int index = i;
            String letter = letters.substring(i, i + 1);
            ImageTextButton availableButton = new ImageTextButton(letter, (ImageTextButton.ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("availableButtonStyle"));
            availableButton.setTransform(true);
            // Centres the origin so scale animations grow and shrink from the tile's middle.
            availableButton.setOrigin(availableButton.getWidth() / 2, availableButton.getHeight() / 2);
            availableButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickAvailableButton(index);
                }
            });
            availableButton.setScale(0);
            // Each tile pops in after its own random delay of 0 to 0.6 s; for Math.random() = 0.5
            // the delay is 30 / 100 = 0.3 s.
            availableButton.addAction(Actions.sequence(Actions.delay((float) (Math.random() * 60) / 100), Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.1f)));
            availableLetterButtons.add(availableButton);
            availableButtonsContainerTable.add(availableLetterButtons.get(i)).padRight(30);
            // Starts a new row after every sixth tile, so 18 tiles form three rows of six.
            if ((i + 1) % 6 == 0) {
                availableButtonsContainerTable.row().padTop(15);
            }
        }
    }

    /**
     * Fills the leftmost empty slot and hides the tapped tile. If every slot is already filled,
     * nothing but the sound happens and the tile stays in the pool.
     */
    private void onClickAvailableButton(int buttonId) {
        ResourceManager.INSTANCE.playSound("clickSound");
        ImageTextButton buttonClicked = availableLetterButtons.get(buttonId);
        for (int i = 0; i < answerLetterButtons.size(); i++) {
            if (answerLetterButtons.get(i).getText().toString().isEmpty()) {
                answerLetterButtons.get(i).setText(buttonClicked.getText().toString());
                hideAvailableButton(buttonClicked);
                // Checking only once the last slot is filled means a partial answer is never
                // judged.
                if (isAnswerComplete()) {
                    checkAnswer();
                }
                break;
            }
        }
    }

    private boolean isAnswerComplete() {
        for (ImageTextButton button : answerLetterButtons) {
            if (button.getText().toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the slot letters in order and compares them to the answer with a case-sensitive
     * equals.
     */
    private void checkAnswer() {
        StringBuilder answerStringBuilder = new StringBuilder();
        for (ImageTextButton button : answerLetterButtons) {
            answerStringBuilder.append(button.getText());
        }

        ImageQuestion question = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);
        if (answerStringBuilder.toString().equals(question.getAnswer())) {
            win(question);
        } else {
            wrong();
        }
    }

    private void win(final ImageQuestion question) {
        // No more taps until the next question, so the answer cannot be won a second time.
        disable();
        // The level is stored under the lower-cased answer.
        GameDataManager.INSTANCE.unlockLevel(question.getAnswer().toLowerCase());
        ResourceManager.INSTANCE.loadThumbnailTexture(question.getTextureId());

        // Runs after unlockLevel so that the question just solved counts towards completing its
        // category.
        if (GameHelper.isCategoryComplete(question.getCategoryId())) {
            GameHelper.unlockNextCategory(question.getCategoryId());
        }

        answerButtonsContainerTable.addAction(Actions.color(Color.valueOf("298e29"), 0.2f));

        // Submits the total count of discovered answers as the score.
        gameScreen.getGame().playServices.submitScore(GameDataManager.INSTANCE.getDiscoveredAmount());

        // Waits 0.5 s so the green tint can finish before the correct-answer screen opens.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                gameScreen.showCorrectAnswerStage(question, currentQuestion);
            }
        }, 0.5f);
    }

    private void wrong() {
        ResourceManager.INSTANCE.playSound("answerWrongSound");
        // Flashes red for 0.2 s and fades back to white over the next 0.2 s.
        answerButtonsContainerTable.addAction(Actions.sequence(Actions.color(Color.valueOf("8e2929"), 0.2f), Actions.color(Color.WHITE, 0.2f)));
        // Shakes right by 50, then left by 100, then returns to where the row stood.
        answerButtonsContainerTable.addAction(Actions.sequence(Actions.moveBy(50, 0, 0.1f), Actions.moveBy(-100, 0, 0.1f), Actions.moveTo(answerButtonsContainerTable.getX(), answerButtonsContainerTable.getY(), 0.1f)));

        // Letters return 0.2 s in, while the shake is still running.
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                removeAllLetters();
            }
        }, 0.2f);
    }

    /**
     * Puts the answer's characters and random letters from GameHelper.ALPHABET into one list, then
     * repeatedly removes a random element, which gives a random order of every tile. For "CAT"
     * that is 3 answer letters plus 15 fillers, shuffled into an 18-character string.
     */
    public String getShuffledString(String input) {
        List<Character> characters = new ArrayList<>();
        for (char c : input.toCharArray()) {
            characters.add(c);
        }

        Random r = new Random();
        for (int i = 0; i < MAX_AVAILABLE_BUTTONS_COUNT - input.length(); i++) {
            characters.add(GameHelper.ALPHABET.charAt(r.nextInt(GameHelper.ALPHABET.length())));
        }

        StringBuilder output = new StringBuilder(input.length());
        while (characters.size() != 0) {
            int randPicker = (int) (Math.random() * characters.size());
            output.append(characters.remove(randPicker));
        }
        return output.toString();
    }

    /**
     * Every pool tile not at full scale (used, hidden or mid-animation) is re-enabled and popped
     * back, and the first slot holding the same letter is emptied. Existing actions are not
     * cleared first.
     */
    public void removeAllLetters() {
        for (ImageTextButton availableButton : availableLetterButtons) {
            if (availableButton.getScaleX() != 1) {
                availableButton.setTouchable(Touchable.enabled);
                availableButton.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.1f)));
                for (ImageTextButton answerButton : answerLetterButtons) {
                    if (answerButton.getText().toString().equals(availableButton.getText().toString())) {
                        answerButton.setText("");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Treats the answer as a pool of letters: each letter placed correctly or visible in the pool
     * uses up one occurrence, and anything beyond that is wrong. For answer "CAT" with slots "C",
     * "X" and an empty one, "C" leaves "AT" and "X" is wrong; then pool tiles A and T use up the
     * rest and every other visible tile is wrong. Up to three wrong ones are then cleared or
     * hidden.
     */
    public HintButton.STATUS removeSomeUselessLetters(ImageQuestion question) {
        HintButton.STATUS hintStatus;
        String correctLetters = question.getAnswer();
        List<Pair<ImageTextButton, String>> wrongButtons = new ArrayList<>();

        // find incorrect letters in answer buttons
        for (ImageTextButton button : answerLetterButtons) {
            if (button.getText().length() > 0) {
                if (correctLetters.contains(button.getText().toString())) {
                    // The character-class regex removes just the first occurrence of the letter,
                    // so a repeated letter in the answer is counted as often as it appears.
                    correctLetters = correctLetters.replaceFirst("[" + button.getText() + "]", "");
                } else {
                    wrongButtons.add(new Pair<>(button, "answer"));
                }
            }
        }

        // find any incorrect letters in available buttons
        for (ImageTextButton button : availableLetterButtons) {
            // Only tiles that are visible and idle count; a tile still popping in or shrinking is
            // skipped.
            if (button.getScaleX() > 0 && button.getActions().size == 0) {
                if (correctLetters.contains(button.getText().toString())) {
                    correctLetters = correctLetters.replaceFirst("[" + button.getText() + "]", "");
                } else {
                    wrongButtons.add(new Pair<>(button, "available"));
                }
            }
        }

        // if there is still any letter left - remove them
        if (wrongButtons.size() > 0) {
            List<ImageTextButton> removedButtons = new ArrayList<>();
            Random random = new Random();

            // remove from 1 to 3 letters
            while (removedButtons.size() < 3 && wrongButtons.size() > 0) {
                int rand = random.nextInt(wrongButtons.size());
                Pair<ImageTextButton, String> wrongButtonPair = wrongButtons.get(rand);
                ImageTextButton wrongButton = wrongButtonPair.first;
                String wrongButtonType = wrongButtonPair.second;
                if (!removedButtons.contains(wrongButton)) {
                    if (wrongButtonType.equals("answer")) {
                        wrongButton.setText("");
                    } else if (wrongButtonType.equals("available")) {
                        hideAvailableButton(wrongButton);
                    }
                    removedButtons.add(wrongButton);
                    wrongButtons.remove(rand);
                }
            }

            // if used last letter hint - return different hint status
            if (wrongButtons.size() > 0) {
                hintStatus = HintButton.STATUS.USED;
            } else {
                hintStatus = HintButton.STATUS.USED_LAST;
            }
        } else {
            hintStatus = HintButton.STATUS.UNAVAILABLE;
        }

        return hintStatus;
    }

    public void hideAvailableButton(ImageTextButton button) {
        // Pops the tile up slightly before shrinking it to 0, which marks it as used. It takes no
        // taps from now on.
        button.setTouchable(Touchable.disabled);
        button.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(0, 0, 0.2f)));
    }

    @Override
    public HintButton.STATUS useHint(BaseQuestion question, int hintUsedCount) {
        if (question instanceof ImageQuestion) {
            return removeSomeUselessLetters((ImageQuestion) question);
        } else {
            return HintButton.STATUS.UNAVAILABLE;
        }
    }

    @Override
    public void onClickBackButton() {
        // Unloads the current question's texture before leaving, returning to that question's
        // category.
        ImageQuestion imageQuestion = ResourceManager.INSTANCE.getImageQuestion(currentQuestion);
        ResourceManager.INSTANCE.unloadTextureIfExists(imageQuestion.getTextureId());
        gameScreen.exitGame(imageQuestion.getCategoryId());
    }

    @Override
    public void dispose() {
        // Releases the row background, the one texture this stage creates itself, before the base
        // stage cleans up.
        backgroundTexture.dispose();
        super.dispose();
    }
}
