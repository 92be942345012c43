/*
 * Plays the intro before the menu as a stage machine. On each frame CGameCanvas.getDelay calls
 * draw, which draws the current stage into the canvas buffer and returns the delay in milliseconds
 * before the next frame. The stages show a background, raise the logo to the screen centre and let
 * CStrings scroll the story text. They then fade to near black behind the title, show a splash
 * image and switch to the menu through actionHandler(1). Key presses skip stages or change the
 * text scroll speed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CLogo{

    private CGameCanvas canvas=null;
    
    /**
     * Runs from 0 to 7. draw advances it, keyPressed moves it forward, and prepare resets it to 0.
     */
    private byte stage=0;                               //Стадии отрисовки
    private Image logoImg;                              //Логотип
    private Image background;                           //Общий задник
    private Image titleImg;                             //Заголовок
    /**
     * Holds the logo's centre height in stage 2 and the grey level of the fade in stage 5.
     */
    private int y=0;

    public CLogo(CGameCanvas canvas){
        this.canvas=canvas;                             //На каком экране
        try{
        logoImg=Image.createImage("/images/logo.png");
        background=Image.createImage("/images/playfon.png");
        titleImg=Image.createImage("/images/title.png");
        }catch (Exception ex){}
    }

//=============================================================================

    public int draw(){
        int delay=25;

        switch (stage){
            //Ждем пока все загрузится
            case 0:
                canvas.scrGraphics.drawImage(background,0,0,Graphics.LEFT|Graphics.TOP);
                stage++;
                return 1500;
            //Стираем общий задник и прорисовываем наш
            case 1:
                // The first background is dropped and collected before the splash image is loaded,
                // so the two are not held at the same time.
                background=null;
                System.gc();
                try{
                Thread.sleep(30);
                background=Image.createImage("/images/splash.png");
                }catch (Exception ex){};
                canvas.Text.Prepare(canvas.scrGraphics,(byte)0);
                canvas.scrGraphics.setColor(0);
                canvas.scrGraphics.fillRect(0,0,canvas.scrW,canvas.scrH);
                // The logo starts centred half its height below the bottom edge. With scrH 208 and
                // a 40-pixel logo, y starts at 228 and stage 2 ends once y drops below 104, after
                // 125 frames of 25 ms.
                y=canvas.scrH+(logoImg.getHeight()>>1);
                stage++;
                return 20;
            //Поднимаем логотип
            case 2:
                canvas.scrGraphics.drawImage(logoImg,canvas.scrW>>1,y,Graphics.VCENTER|Graphics.HCENTER);
                y--;
                //Подняли до середины? - следующий этап
                if (y<(canvas.scrH>>1)){
                    stage++;
                    canvas.scrGraphics.setColor(0xFFFFFF);
                    y=0;
                    return 2000;
                }
                break;
            //Показываем вступление
            case 3:
                delay=canvas.Text.drawHistory(canvas.scrGraphics);
                // drawHistory returns 0 only once the text has scrolled away and its frame lines
                // have opened again.
                if (delay==0){
                    stage++;
                    return 1000;
                }
                break;
            //Плавное появление текста
            case 4:
                y=255;
                stage++;
                return 50;
            //Плавное исчезновение рамки
            case 5:
                // The colour is set before y drops, so the fills go 255, 245 and on down to 5.
                // When y reaches -5 the stage ends after 26 frames of 100 ms, and stage 6 fills
                // with the last colour set here.
                canvas.scrGraphics.setColor(y,y,y);
                y-=10;
                canvas.scrGraphics.fillRect(0,0,canvas.scrW,canvas.scrH);
                canvas.scrGraphics.drawImage(titleImg,canvas.scrW>>1,10,Graphics.TOP|Graphics.HCENTER);
                if (y<0) stage++;
                return 100;
            //Скрываем рамку и убираем текст
            case 6:
                canvas.scrGraphics.fillRect(0,0,canvas.scrW,canvas.scrH);
                canvas.scrGraphics.drawImage(background,canvas.scrW>>1,canvas.scrH,Graphics.BOTTOM|Graphics.HCENTER);
                canvas.scrGraphics.drawImage(titleImg,canvas.scrW>>1,10,Graphics.TOP|Graphics.HCENTER);
                stage++;
                return 4000;
            //Переходим в меню
            case 7:canvas.actionHandler(1);
                // actionHandler(1) has already released this screen, so the returned 0 only makes
                // the timer go on without waiting.
                return 0;
        }
        return delay;
    }

//=============================================================================

    public void keyPressed(int keyCode){
        // Soft keys in the first two stages go on to stage 1, which prepares the logo rise; later
        // they go to the menu.
        if (keyCode==canvas.SOFTKEY1 || keyCode==canvas.SOFTKEY2){
            if (stage<=1) stage=1;
            else canvas.actionHandler(1);
            return;
        }
        // From here keys are handled as game actions, so keys that map to the same action act
        // alike.
        int key=canvas.getGameAction(keyCode);
        switch (key){
             //Стадия вступления
             case Canvas.UP:
             case Canvas.DOWN:
                  // UP and DOWN reach CStrings in any stage, but they change only the speed of the
                  // text scroll.
                  canvas.Text.keyPressed(key);
                  break;
             //Пропускаем вступление
             case Canvas.FIRE:
                  // FIRE does nothing in stages 0 and 1, jumps from the logo rise or the text
                  // straight to the fade, and in later stages goes to the menu.
                  if (stage==0 || stage==1);
                  else if (stage==2 || stage==3) stage=4;
                  else canvas.actionHandler(1);
                  break;
        }   
    }

    public void keyReleased(int keyCode){
    }

//-----------------------------------------------------------------------------

    public void prepare(){                               //Начнется вступление
        stage=0;
    }

//-----------------------------------------------------------------------------

    public void release(){
        logoImg=null;
        background=null;
        titleImg=null;
    }

//=============================================================================

}
