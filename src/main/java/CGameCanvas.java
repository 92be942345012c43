/*
 * Runs the game's single full-screen canvas: the logo, menu and game screens draw into an
 * off-screen image, and paint copies that image to the display. A CTimer thread calls getDelay
 * once per frame. getDelay lets the current screen draw or advance, repaints the logo and game
 * screens, and returns how long to wait. actionHandler switches screens by command number;
 * createObj releases the screens the new one does not use and builds it. The state field decides
 * which screen gets frames and key presses. The canvas also holds the player's settings, the
 * looping background tune and vibration.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class CGameCanvas extends Canvas{

    /**
     * Raw key codes of the two soft keys; CLogo compares them with the code given to keyPressed
     * before it maps that code with getGameAction.
     */
    public final byte SOFTKEY1=-1;                      //Коды левой
    public final byte SOFTKEY2=-4;                      //И правой клавиш

    public  Graphics scrGraphics;                       //Графика
    /**
     * Off-screen buffer that the screens draw into through scrGraphics.
     */
    public  Image scrImg=null;                          //Холст
    public  int scrW;                                   //Размер холста
    public  int scrH;

    public  CStrings Text=null;
    //=============================================================================
    private CTimer timer=null;                          //Таймер

    //Обьекты приложения
    private CLogo logo=null;
    private CGame game=null;
    private CMenu menu=null;
    private CreatorsDilemma dilemma=null;

    /**
     * Read only when a game is created: 0, 1 and 2 give CGame.setParam 13, 10 and 7, and any other
     * value gives 10.
     */
    public byte Difficult=1;

    public boolean pause=false;                         //Приостановить игру
    
    public boolean Sounds=true;                         //Включены ли звуки?
    public boolean Vibration=true;                      //Включена виброотдача?
    public boolean Tyran=false;                         //Доступен ли в игре Tyran?
    public boolean Blood=true;                          //Цвет крови?

    /**
     * 1 logo, 2 menu, 3 game, 0 before the first screen exists. actionHandler sets it to -1 while
     * it switches, so the dispatch switches match no screen until the switch ends.
     */
    private byte state=0;                               //Текущий экран
    private byte prevState=0;                           //И предыдущий
    private boolean keyBusy=true;                       //Защита от слишком быстрых нажатий

    private Player music=null;                         //Фоновая мелодия

//-----------------------------------------------------------------------------

    //Главный конструктор - создаем холст, таймер, музыкальный плеер, подготавливаем первый экран
    public CGameCanvas(CreatorsDilemma source){
        dilemma=source;
        // Full-screen mode is set before the size is read, so scrW, scrH and the buffer cover the
        // whole display.
        setFullScreenMode(true);
        scrW=getWidth();
        scrH=getHeight();
        Text=new CStrings(scrW,scrH);
        //Готовим холст
        try{
        scrImg=Image.createImage(scrW,scrH);
        scrGraphics=scrImg.getGraphics();
        }catch(Exception ex){}

        timer=new CTimer(this);
        //Инициализируем фоновую мелодию
        try{  
        // The tune loops 15 times and is prefetched so that sndStart only has to start it.
        // Failures are ignored; the game then runs without music, because sndStart's own catch
        // takes the later errors.
        music=Manager.createPlayer(getClass().getResourceAsStream("/sounds/splash.mid"),"audio/midi");
        music.setLoopCount(15);
        music.prefetch();
        }catch(Exception ex){}

        // The logo is built before the timer starts, so the first getDelay already finds state 1.
        actionHandler(0);                               //Создаем первый обьект

        timer.start();
    }

//-----------------------------------------------------------------------------

    //Анимация
    public void Animation(){
     // While paused nothing is repainted, and the menu state is not repainted from here at all.
     if (pause) return;
     switch(state){
        //logo
        case 1:
            repaint();
            break;
        //menu
        case 2:
            break;

        //game
        case 3:
            repaint();
            break;
    }
    }

//----------------------------------------------------------------------------

    //Вибрация
    public void Vibrate(int duration){
        if (Vibration){
        try{
        // Uses the display of the MIDlet given to the constructor; a failure to vibrate is
        // ignored.
        Display.getDisplay(dilemma).vibrate(duration);
        }catch(Exception ex){};
        }
    }

//----------------------------------------------------------------------------

    public void actionHandler(int command){
        // prevState keeps the current screen. If the command builds no screen, as with quit, state
        // returns to that screen at the end; createObj overwrites prevState with the screen it
        // builds.
        prevState=state;
        state=-1;

        switch(command){
            //Quit
            case -1:
                dilemma.quit();
                break;
            //Create logo
            case 0:
                       sndStart();         //фоновая мелодия
                       createObj(1,true);
                       break;
            //Create menu
            case 1://создаем меню
                       // sndStart leaves a tune that is already playing alone, so it keeps running
                       // from the logo into the menu.
                       sndStart();         //фоновая мелодия
                       createObj(2,true);
                       menu.loadSrc();
                       menu.setActive(CMenu.MT_MAIN);
                       break;
            //Create game
            case 2:    byte gameType=CGame.GT_ARCADE;
                       // Survival and Training pick their game types; any other selection gives
                       // Arcade.
                       if (menu.getSel()==CMenu.MI_SURVIVAL) gameType=CGame.GT_SURVIVAL;
                       else if (menu.getSel()==CMenu.MI_TRAINING) gameType=CGame.GT_TRAINING;
                       //Создаем игру
                       createObj(3,true);
                       // The menu selection was read above because createObj(3,true) releases the
                       // menu and sets it to null.
                       int tact=10;
                       switch (Difficult){
                            case 0:
                                 tact=13;
                                 break;
                            case 1:
                                 tact=10;
                                 break;
                            case 2:
                                 tact=7;
                                 break;
                       }
                       game.setParam(gameType,tact);
                       break;
            //Pause
            case 3:    createObj(2,false);
                       // The pause menu is built without freeing old screens, so the running game
                       // survives and command 4 can resume it.
                       menu.setActive(CMenu.MT_INGAME);
                       break;
            case 4:    createObj(3,true);
                       // createObj(3,true) frees the pause menu but reuses the existing game,
                       // because it builds a new one only when game is null.
                       game.drawInfo();
                       break;
            //Show end-
            //-screen
            case 5:    int score=game.getScores();
                       // Score and type are read before createObj(2,true) releases the game.
                       byte type=game.getType();
                       createObj(2,true);
                       menu.setScores(score);
                       menu.setActive(CMenu.MT_NAME);
                       // Only Arcade and Survival are passed to the menu; Training is not.
                       if (type==CGame.GT_ARCADE) menu.setGT(CGame.GT_ARCADE);
                       else if (type==CGame.GT_SURVIVAL) menu.setGT(CGame.GT_SURVIVAL);
                       break;
        }
        // Takes the screen createObj just built, or the old screen if no screen was built.
        state=prevState;
    }

//-----------------------------------------------------------------------------

    //Создание нового экрана (на основе предущего)
    public void createObj(int state,boolean freeOld){

        // With freeOld, each case releases the two screens the new one does not use; the target
        // screen itself is kept if it exists.
        if (freeOld){
          switch (state){
                case 1:
                     if (menu!=null){
                        menu.release();
                        menu=null;
                     }
                     if (game!=null){
                        game.release();
                        game=null;
                     }
                     break;
                case 2:
                     if (logo!=null){
                        logo.release();
                        logo=null;
                     }
                     if (game!=null){
                        game.release();
                        game=null;
                     }
                     break;
                case 3:
                     if (menu!=null){
                        menu.release();
                        menu=null;
                     }
                     if (logo!=null){
                        logo.release();
                        logo=null;
                     }
                     break;
          }
          //Дадим немного времени на очистку
          System.gc();                                       //чтоб скорее ее произвести
          try{
          Thread.sleep(30);                                  //постоим в сторонке пару мгновений
          }catch (Exception ex){}
        }
          //Создаем его
          switch (state){
                //логотип
                case 1:if (logo==null)
                       logo=new CLogo(this);
                       // The if covers only the constructor call, so prepare runs for a new or a
                       // reused logo alike, and the intro restarts at stage 0 each time.
                       logo.prepare();
                       break;
                //Меню
                case 2:if (menu==null)
                       menu=new CMenu(this);
                       break;
                //Игра
                case 3:if (game==null)
                       game=new CGame(this);
                       break;
          }
          // actionHandler copies this into state when it returns.
          prevState=(byte)state;
    }

//-----------------------------------------------------------------------------

    public void drawSoftKey(String key1,String key2){
        // Labels sit in the bottom corners, 4 pixels in from the edges; a null label is not drawn.
        scrGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
        scrGraphics.setColor(0xFFAAAA);
        if (key1!=null) scrGraphics.drawString(key1,4,scrH-4,Graphics.BOTTOM|Graphics.LEFT);
        if (key2!=null) scrGraphics.drawString(key2,scrW-4,scrH-4,Graphics.BOTTOM|Graphics.RIGHT);
    }

//-----------------------------------------------------------------------------

    // Synchronized with keyPressed, so a key cannot free a screen while the timer thread draws it.
    public synchronized int getDelay(){
        // While paused, and for the menu, the delay is a fixed 50 ms. The logo and game screens
        // advance their frame and choose the delay themselves; a logo delay of 0 makes CTimer
        // start the next frame without sleeping.
        int delay=50;

        if (pause) return delay;

        switch(state){
            //logo
            case 1:
                delay=logo.draw();
                break;
            //menu
            case 2:
                delay=50;
                break;
            //game
            case 3:
                delay=game.nextFrame();
                break;
        }

        // Repaint comes after the screen has updated the buffer for this frame.
        Animation();

        return delay;
    }

//-----------------------------------------------------------------------------

    public synchronized void keyPressed(int keyCode){
        if (pause) return;
        // keyBusy is false while a key is handled. Other threads wait for the lock, so only a press
        // made from within that handling finds it false and is dropped.
        if (!keyBusy) return;
        keyBusy=false;

        // States 0 and -1 match no case, so key presses during start-up or a screen switch are
        // dropped.
        switch(state){
            //logo
            case 1:
                logo.keyPressed(keyCode);
                break;
            //menu
            case 2:
                menu.keyPressed(keyCode);
                break;
            //game
            case 3:
                game.keyPressed(keyCode);
                break;
        }
        keyBusy=true;
    }

//-----------------------------------------------------------------------------

    public void keyReleased(int keyCode){

        // Like keyPressed, state 0 or -1 sends the release to no screen.
        switch(state){
            //logo
            case 1:
                logo.keyReleased(keyCode);
                break;
            //menu
            case 2:
                menu.keyReleased(keyCode);
                break;
            //game
            case 3:
                game.keyReleased(keyCode);
                break;
        }
    }

//-----------------------------------------------------------------------------

    public void paint(Graphics g){
        if (pause) return;
        // paint only copies the off-screen image to the display.
        g.drawImage(scrImg,0,0,Graphics.LEFT|Graphics.TOP);
    }

//-----------------------------------------------------------------------------

    public void release(){
        try{
        // Interrupting the timer ends its run loop. The screens are dropped here without calling
        // their own release.
        timer.interrupt();
        timer=null;
        logo=null;
        game=null;
        menu=null;
        sndStop(true);                                 
        music.close();
        }catch(Exception ex){}
    }

//-----------------------------------------------------------------------------

    public void sndStart(){
        if (Sounds){
        try{
        // Returns early if the tune is already playing, so re-entering the menu does not restart
        // it; nothing plays while Sounds is false.
        if (music.getState()==Player.STARTED) return;
        music.start();
        }catch (Exception ex){}
        }
    }

    public void sndStop(boolean fromStart){
        try{
        music.stop();
        }catch (Exception ex){}
    }

//-----------------------------------------------------------------------------

}
