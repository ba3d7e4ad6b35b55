package pl.evdatia.quizframework.game.stage.base;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.game.screen.GameScreen;

/**
 * Base for the stages shown over a question: answers, results and completed categories.
 * Subclasses fill the table and add it to the stage; GameScreen draws and updates the stage only
 * while it is enabled, which is read from the table's touchable flag.
 */
public class BaseWinStage extends Stage {
    public GameScreen gameScreen;
    protected Table table;

    public BaseWinStage(GameScreen gameScreen, Viewport viewport) {
        super(viewport);
        this.gameScreen = gameScreen;
        this.table = new Table();
        // Once added to the stage, the table takes the whole viewport.
        table.setFillParent(true);
    }

    /**
     * Hook for drawing beyond the actors; empty by default.
     */
    public void customDraw() {
    }

    public void enable() {
        table.setTouchable(Touchable.enabled);
    }

    public void disable() {
        table.setTouchable(Touchable.disabled);
    }

    public boolean isEnabled() {
        // Any state but disabled, childrenOnly included, counts as enabled.
        return !table.getTouchable().equals(Touchable.disabled);
    }
}
