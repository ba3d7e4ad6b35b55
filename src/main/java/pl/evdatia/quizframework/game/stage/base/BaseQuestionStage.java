/*
 * Serves as the common base for a question screen's scene2d stage: it owns a full-screen layout
 * table for subclasses to fill, plus a credit button whose click leaves the game for the shop
 * through the owning GameScreen. Drawing, showing a question, hints and the back button are empty
 * hooks for subclasses to override. Input is switched on and off by changing the table's
 * touchability.
 */
package pl.evdatia.quizframework.game.stage.base;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.domain.base.BaseQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.widget.CreditButton;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class BaseQuestionStage extends Stage {
    public GameScreen gameScreen;
    protected Table table;
    protected CreditButton creditButton;

    public BaseQuestionStage(GameScreen gameScreen, Viewport viewport) {
        super(viewport);
        this.gameScreen = gameScreen;
        this.table = new Table();
        table.setFillParent(true);

        // The credit button is only built and wired here. It is not placed into the table by this
        // class.
        creditButton = new CreditButton(new Image(ResourceManager.INSTANCE.getTexture("store/item2.png")));
        creditButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BaseQuestionStage.this.openShop();
            }
        });
    }

    public void customDraw() {
    }

    public void showQuestion(int questionId) {
    }

    /**
     * By default no hint is given, so HintButton neither records a hint nor charges credits for a
     * stage that does not override this.
     */
    public HintButton.STATUS useHint(BaseQuestion question, int hintsUsed) {
        return HintButton.STATUS.UNAVAILABLE;
    }

    public void enable() {
        table.setTouchable(Touchable.enabled);
    }

    public void disable() {
        table.setTouchable(Touchable.disabled);
    }

    /**
     * Alpha zero makes the table and its children invisible without removing them, and
     * touchability is left unchanged.
     */
    public void hide() {
        table.setColor(0, 0, 0, 0);
    }

    /**
     * Any touchable state other than disabled, childrenOnly included, counts as enabled.
     */
    public boolean isEnabled() {
        return !table.getTouchable().equals(Touchable.disabled);
    }

    public void onClickBackButton() {

    }

    public void openShop() {
        ResourceManager.INSTANCE.playSound("clickSound");
        gameScreen.exitGameIntoShop();
    }
}
