import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * update() always returns 0.
 */
public final class Item extends Sprite
{

    public static Image itemImage;

    public Item()
    {
    }

    public Item(int menuIdx, int posX, int posY, int width, int height, int points)
    {
        super(itemImage, menuIdx, 1, 1, 3, 1, posX, posY, 0, 0, width, height, points, 18, 3);
    }

    public static void loadItemImage() throws IOException
    {
        itemImage = Image.createImage("/item.png");
    }

    public final int update()
    {
        int posX = this.x;
        int posY = this.y;
        int dx = 0;
        // Once fully outside the 176 px width, the item is parked at 176,208 and itemDropped is
        // cleared.
        if (posX + this.width < 0 || posX > 176)
        {
            GameCanvas.itemDropped = false;

            posX = 176;
            posY = 208;

        }
        // While the stage scrolls and the hero walks right past 88, the item scrolls 4 px left.
        if (GameCanvas.stageCleared && GameCanvas.movingRight)
        {
            if (GameCanvas.hero.x + GameCanvas.hero.width / 2 > 88)
            {
                dx = -4;
            }
            else
            {
                dx = 0;
            }
        }

        // The first item to update clears itemTaken and is parked. An item in state 87 also
        // saves with scores[0] and sets extraLifeShown.
        if (GameCanvas.itemTaken)
        {
            if (state == 87)
            {
                GameCanvas.specialCharge = 110;
                GameCanvas.power = 0;


                GameCanvas.stageEndTimer = 0;
                SaveData.pendingScore = GameCanvas.score;
                GameCanvas.gameData.save(GameCanvas.score, GameCanvas.gameData.scores[0], health, GameCanvas.stage, GameCanvas.records);

            }
             if (state == 87)
            {
                GameCanvas.extraLifeShown = true;
            }

            GameCanvas.itemTaken = false;
            posX = 176;
            posY = 208;
        }
        setPosition(posX + dx, posY);

        return 0;
    }
}
