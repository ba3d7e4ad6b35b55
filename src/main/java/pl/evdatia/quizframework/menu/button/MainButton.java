/*
 * Builds the main-menu play button: over its image style it stacks labels for the last category
 * played, the number of answered questions, the credits left, and a play caption. Every value is
 * read from GameDataManager once, in the constructor, so the button shows a snapshot and must be
 * rebuilt to reflect later changes. Captions come from the i18n bundle supplied by
 * ResourceManager.
 */
package pl.evdatia.quizframework.menu.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;

import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class MainButton extends ImageButton {
    public MainButton() {
        super((ImageButtonStyle) ResourceManager.INSTANCE.getButtonStyle("mainButtonStyle"));

        I18NBundle i18NBundle = ResourceManager.INSTANCE.getI18NBundle();

        Table layoutTable = new Table();
        // Filling the button lets the table's top alignment and 65 padding place the text relative
        // to the button's top edge.
        layoutTable.setFillParent(true);
        layoutTable.center().top().padTop(65);

        Label currentCategoryLabel = new Label(i18NBundle.get("ui.main.lastPlayed"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        currentCategoryLabel.setColor(Color.valueOf("1e1e1e"));
        layoutTable.add(currentCategoryLabel);
        layoutTable.row();

        // An empty saved value means no category has been played yet, and the localised "none"
        // text is shown. Otherwise the stored value is used as the key to look up the category's
        // display name.
        String lastCategoryPlayed = GameDataManager.INSTANCE.getLastCategoryPlayed();
        if (lastCategoryPlayed.isEmpty()) {
            lastCategoryPlayed = i18NBundle.get("ui.main.none");
        } else {
            lastCategoryPlayed = ResourceManager.INSTANCE.getCategory(lastCategoryPlayed).getName();
        }
        Label currentCategoryValueLabel = new Label(lastCategoryPlayed, ResourceManager.INSTANCE.getLabelStyle("oswald54LabelStyle"));
        currentCategoryValueLabel.setColor(Color.valueOf("eeeeee"));
        layoutTable.add(currentCategoryValueLabel);

        layoutTable.row().padTop(5);

        Table discoveredTable = new Table();

        Label discoveredLabel = new Label(i18NBundle.get("ui.main.answered"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        discoveredLabel.setColor(Color.valueOf("1e1e1e"));
        discoveredTable.add(discoveredLabel);

        Label discoveredValueLabel = new Label(String.valueOf(GameDataManager.INSTANCE.getGameProgress()), ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"));
        discoveredValueLabel.setColor(Color.valueOf("eeeeee"));
        discoveredTable.add(discoveredValueLabel).padLeft(10);

        layoutTable.add(discoveredTable);

        layoutTable.row();

        Table creditsTable = new Table();

        Label creditsLabel = new Label(i18NBundle.get("ui.main.credits"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        creditsLabel.setColor(Color.valueOf("1e1e1e"));
        creditsTable.add(creditsLabel);

        Label creditsValueLabel = new Label(String.valueOf(GameDataManager.INSTANCE.getCreditsLeft()), ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"));
        creditsValueLabel.setColor(Color.valueOf("eeeeee"));
        creditsTable.add(creditsValueLabel).padLeft(10);

        layoutTable.add(creditsTable);

        layoutTable.row();

        String playText = i18NBundle.get("ui.main.play");
        // The caption switches from play to continue once either the discovered amount or the game
        // progress is above zero. For example, 0 and 3 gives continue.
        if (GameDataManager.INSTANCE.getDiscoveredAmount() > 0 || GameDataManager.INSTANCE.getGameProgress() > 0) {
            playText = i18NBundle.get("ui.main.continue");
        }
        Label playLabel = new Label(playText, ResourceManager.INSTANCE.getLabelStyle("oswald54LabelStyle"));
        playLabel.setColor(Color.valueOf("171717"));
        layoutTable.add(playLabel).padTop(70);

        // The table is added as a child actor rather than as a cell, so it takes no part in the
        // button's own cell layout.
        addActor(layoutTable);

    }
}
