/*
 * Shows the shop: a credit bar at the top and five ShopButton rows, each with an image, a
 * localized name and description, and a price from the in-app billing service. A tap is resolved
 * by the row's position in buttons: three positions start purchases with the ids in PRODUCT_IDS,
 * one shows a rewarded ad and one shares through play services. The stage sets the screen's clear
 * colour to white while open and back to black when the back key leaves, and dispose frees its one
 * generated texture.
 */
package pl.evdatia.quizframework.menu.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;

import pl.evdatia.quizframework.QuizGame;
import pl.evdatia.quizframework.game.widget.CreditButton;
import pl.evdatia.quizframework.menu.button.ShopButton;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class ShopStage extends BaseMenuStage {
    protected CreditButton creditButton;
    protected Label yourCreditLabel;
    private List<Button> buttons = new ArrayList<>();
    /**
     * Indexed by onClickShopItem rather than by row: row 0 uses entry 0, row 3 uses entry 1, row 4
     * uses entry 2.
     */
    private static String[] PRODUCT_IDS = {"noads", "credits200", "credits800"};
    private MainMenuScreen mainMenuScreen;
    private QuizGame game;
    private Texture creditTexture;

    public ShopStage(MainMenuScreen mainMenuScreen, Viewport viewport) {
        super(viewport);
        this.mainMenuScreen = mainMenuScreen;
        this.game = mainMenuScreen.getGame();
        // White while the shop is shown; handleBackKeyPress sets it back to black.
        this.mainMenuScreen.setClearColor(Color.WHITE);
        setupLayout();
    }

    private void setupLayout(){
        I18NBundle i18NBundle = ResourceManager.INSTANCE.getI18NBundle();

        table.center().top();

        // A 1x1 pixmap in one colour becomes the credit bar background texture and is disposed
        // once the texture exists.
        Pixmap labelColor = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        labelColor.setColor(Color.valueOf("293542"));
        labelColor.fill();

        Table yourCreditTable = new Table();
        creditTexture = new Texture(labelColor);
        labelColor.dispose();
        yourCreditTable.setBackground(new TextureRegionDrawable(new TextureRegion(creditTexture)));
        yourCreditTable.padTop(10).padBottom(10);

        yourCreditLabel = new Label(i18NBundle.get("ui.shop.yourCredits"), ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"));
        yourCreditLabel.setColor(Color.WHITE);
        yourCreditTable.add(yourCreditLabel).right();

        creditButton = new CreditButton(new Image(ResourceManager.INSTANCE.getTexture("store/item2.png")));
        yourCreditTable.add(creditButton);

        table.add(yourCreditTable).width(GameHelper.VIEWPORT_WIDTH);

        buttons = new ArrayList<>();
        // The key passed to getItemPrice is itself read from the bundle, so each item's price id
        // comes from the localization file.
        buttons.add(new ShopButton(new Image(ResourceManager.INSTANCE.getTexture("store/item1.png")), i18NBundle.get("ui.shop.item1.name"), i18NBundle.get("ui.shop.item1.desc"), game.inAppBilling.getItemPrice(i18NBundle.get("ui.shop.item1"))));
        buttons.add(new ShopButton(new Image(ResourceManager.INSTANCE.getTexture("store/item2.png")), i18NBundle.get("ui.shop.item2.name"), i18NBundle.get("ui.shop.item2.desc"), game.inAppBilling.getItemPrice(i18NBundle.get("ui.shop.item2"))));
        buttons.add(new ShopButton(new Image(ResourceManager.INSTANCE.getTexture("store/item2.png")), i18NBundle.get("ui.shop.item3.name"), i18NBundle.get("ui.shop.item3.desc"), game.inAppBilling.getItemPrice(i18NBundle.get("ui.shop.item3"))));
        buttons.add(new ShopButton(new Image(ResourceManager.INSTANCE.getTexture("store/item3.png")), i18NBundle.get("ui.shop.item4.name"), i18NBundle.get("ui.shop.item4.desc"), game.inAppBilling.getItemPrice(i18NBundle.get("ui.shop.item4"))));
        buttons.add(new ShopButton(new Image(ResourceManager.INSTANCE.getTexture("store/item5.png")), i18NBundle.get("ui.shop.item5.name"), i18NBundle.get("ui.shop.item5.desc"), game.inAppBilling.getItemPrice(i18NBundle.get("ui.shop.item5"))));

        for(Button button : buttons){
            // Each shop button sits on its own full-width row.
            table.row().width(GameHelper.VIEWPORT_WIDTH);
            table.add(button);
        }

        addActor(table);

        // Listener indexes follow the list order above, which must match the branches in
        // onClickShopItem.
        setupBasicButtonsBehaviour();
    }

    private void setupBasicButtonsBehaviour(){
        for(int i = 0; i < buttons.size(); i++){
           final int index = i;

           buttons.get(i).setTransform(true);
           buttons.get(i).setOrigin(buttons.get(i).getWidth() / 2f, buttons.get(i).getHeight() / 2f);
           buttons.get(i).addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onClickShopItem(index);
                }
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Press feedback here is a light grey tint only, with no scaling; touchUp
                    // restores white.
                    buttons.get(index).setColor(Color.LIGHT_GRAY);
                    return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    buttons.get(index).setColor(Color.WHITE);
                    // The click fires only when the release lands over the button.
                    if (isOver(event.getListenerActor(), x, y)) {
                        clicked(event, x, y);
                    }
                }
            });
        }
    }

    private void onClickShopItem(final int index){
        ResourceManager.INSTANCE.playSound("clickSound");
        // Row 0 buys the first product id, rows 1 and 2 use the ad and share services, and rows 3
        // and 4 buy the remaining two ids.
        if(index == 0) {
            game.inAppBilling.purchaseItem(PRODUCT_IDS[0]);
        } else if(index == 1){
            game.adHandler.showRewardedAd();
        } else if(index == 2){
            game.playServices.shareOnFacebook();
        } else if(index == 3){
            game.inAppBilling.purchaseItem(PRODUCT_IDS[1]);
        } else if(index == 4){
            game.inAppBilling.purchaseItem(PRODUCT_IDS[2]);
        }
    }

    @Override
    public void handleBackKeyPress() {
        mainMenuScreen.changeStage(new MainMenuStage(mainMenuScreen, mainMenuScreen.getViewport()));
        // The clear colour is restored after the main menu stage replaces this one.
        mainMenuScreen.setClearColor(Color.BLACK);
    }

    @Override
    public void dispose() {
        // The credit bar texture is the only texture this stage creates, so it is freed here
        // before the base stage is disposed.
        creditTexture.dispose();
        super.dispose();
    }
}
