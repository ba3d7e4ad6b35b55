/*
 * Builds a 600-wide row for a level list that shows a category name and its score as
 * "(score/maxScore)", for example "(3/10)". When a required category is given, the row is greyed
 * out and gains a second line saying how many more answers unlock it. That extra line grows the
 * row's height from 120 to 160.
 */
package pl.evdatia.quizframework.menu.button;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class LevelProgressButton extends Button {
    public LevelProgressButton(String categoryName, int score, int maxScore, String categoryRequired, int scoreRequired) {
        super();

        this.setStyle(ResourceManager.INSTANCE.getButtonStyle("dimmedButtonStyle"));

        Table layoutTable = new Table();
        layoutTable.setDebug(QuizConfig.DEBUG);
        layoutTable.row().expandX();

        Label categoryNameLabel = new Label(categoryName, ResourceManager.INSTANCE.getLabelStyle("oswald54LabelStyle"));
        layoutTable.add(categoryNameLabel).left().padLeft(30);

        Label scoreLabel = new Label("(" + String.valueOf(score) + "/" + maxScore + ")", ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        layoutTable.add(scoreLabel).right().padRight(30);
        float height = 120;

        // a non-empty required category means this level is still locked
        if (!categoryRequired.equals("")) {
            categoryNameLabel.setColor(0.5f, 0.5f, 0.5f, 1);
            scoreLabel.setColor(0.5f, 0.5f, 0.5f, 1);

            layoutTable.row();
            Label scoreToUnlockLabel = new Label(scoreRequired + " more answers to unlock", ResourceManager.INSTANCE.getLabelStyle("oswald26LabelStyle"));
            layoutTable.add(scoreToUnlockLabel).padTop(15).colspan(2);
            height = 160;
        }

        this.setSize(600, height);
        // The button's size and its single cell share the same height, so the cell always matches
        // the button.
        this.add(layoutTable).width(600).height(height);
    }
}
