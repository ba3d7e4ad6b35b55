/*
 * Draws a strip across the viewport showing progress through an ABCD level: a PROGRESS label
 * followed by one small button per question, tinted as answers come in. The bar stays hidden until
 * setup() builds it. After that, setCorrect and setWrong each recolour a single slot, and
 * dispose() frees the background texture created by setup().
 */
package pl.evdatia.quizframework.game.widget;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import pl.evdatia.quizframework.game.mode.TextABCDGameModeManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDQuestionsProgressBar extends Table {
    ImageButton[] progressButtons;
    TextABCDGameModeManager gameModeManager;
    private Texture backgroundTexture;

    /**
     * Hidden until setup(), so an unconfigured bar draws nothing.
     */
    public TextABCDQuestionsProgressBar() {
        setVisible(false);
    }

    public void setup(TextABCDGameModeManager gameModeManager) {
        this.gameModeManager = gameModeManager;

        setVisible(true);

        Pixmap dimmedPixmap;

        // 1x1 half-transparent black pixel used as the bar background
        dimmedPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        dimmedPixmap.setColor(0, 0, 0, 0.5f);
        dimmedPixmap.fill();

        setSize(GameHelper.VIEWPORT_WIDTH, 100);
        backgroundTexture = new Texture(dimmedPixmap);
        // The Texture keeps its own copy of the pixel data, so the Pixmap can be freed straight
        // after the upload.
        dimmedPixmap.dispose();
        setBackground(new TextureRegionDrawable(new TextureRegion(backgroundTexture)));

        left();
        add(new Label("PROGRESS", ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"))).padLeft(40).padRight(40);

        progressButtons = new ImageButton[GameHelper.ABCD_LEVEL_QUESTIONS_COUNT];
        for (int i = 0; i < GameHelper.ABCD_LEVEL_QUESTIONS_COUNT; i++) {
            progressButtons[i] = new ImageButton((ImageButton.ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("textABCDProgressButtonStyle"));
            // Slots not yet answered stay white at 80% alpha, and the same alpha is kept when a
            // slot turns green or red.
            progressButtons[i].setColor(1, 1, 1, 0.8f);
            add(progressButtons[i]).padLeft(10);
        }
    }

    /**
     * position is zero-based and must be below ABCD_LEVEL_QUESTIONS_COUNT, or the array access
     * throws. setup() must have run first.
     */
    public void setCorrect(int position) {
        progressButtons[position].setColor(0, 1, 0, 0.8f);
    }

    public void setWrong(int position) {
        progressButtons[position].setColor(1, 0, 0, 0.8f);
    }

    /**
     * Releases the background texture of the last setup(); the question stage calls it when
     * disposed.
     */
    public void dispose() {
        backgroundTexture.dispose();
    }
}
