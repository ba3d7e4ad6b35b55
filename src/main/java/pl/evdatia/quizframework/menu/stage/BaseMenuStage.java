/*
 * Base stage for the menus: a table filling the stage, drawing debug lines per QuizConfig.DEBUG,
 * for subclasses to fill; handleBackKeyPress does nothing unless overridden.
 */
package pl.evdatia.quizframework.menu.stage;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;

public class BaseMenuStage extends Stage {

    protected Table table;

    public BaseMenuStage(Viewport viewport) {
        super(viewport);
        this.table = new Table();
        this.table.setFillParent(true);
        this.table.setDebug(QuizConfig.DEBUG);
    }

    public void handleBackKeyPress() {
    }
}
