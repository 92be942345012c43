/*
 * Runs the fighting game's screens as a state machine held in State. The canvas calls nextFrame
 * once per frame; it draws one step of the current screen and returns the delay before the next
 * frame. keyPressed and keyReleased either change the state or pass keys to the player's
 * character. Every change of stage goes through GS_LOADING, where prevState picks the work to do:
 * build the select screen, start a new game or load the next opponent. A run goes from character
 * choice to opponentOrder, then loops through the walk-in and dialog intro, the timed fight with a
 * random enemy AI, the knockout fade, the bonus count and the result banner. The fields step,
 * counter, counterLimit, countdown, subStep and the shake fields mean different things on
 * different screens, so each state sets them before it hands over.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CGame
{
  /**
   * Values of State; nextFrame and keyPressed switch on them, and -1 is used as a further value
   * meaning "no screen yet", which makes loading build the select screen.
   */
  public static final byte GS_SELECTION = 1;
  public static final byte GS_LOADING   = 2;
  public static final byte GS_PREPARE   = 3;
  public static final byte GS_PREFIGHT = 4;
  public static final byte GS_FIGHT     = 5;
  public static final byte GS_KO        = 6;
  public static final byte GS_SCORES    = 7;
  public static final byte GS_WIN       = 8;
  public static final byte GS_AFTER_WIN = 9;
  public static final byte GS_GAMEOVER  = 10;
  public static final byte GS_HISTORY = 11;
  
  /**
   * Game modes set by setParam: arcade walks the opponent list with arenas in order and story
   * text, survival carries the enemy position into the next fight, and training has one opponent
   * with no round timer and no AI input.
   */
  public static final byte GT_ARCADE    = 1;
  public static final byte GT_SURVIVAL  = 2;
  public static final byte GT_TRAINING  = 3;

  private static final short DEFAULT_DELAY = 90;
  /**
   * Dialog index at which each opponent slot's intro ends; dialogIndex is not reset between
   * opponents, so slot 0 shows dialogs 0-2, slot 1 shows 3-4, slot 2 shows 5-6 and slot 3 shows
   * 7-14.
   */
  private static final int[] DIALOG_COUNTS = new int[] {3,5,7,15};
  /**
   * Width of the internal coordinate space that character x positions use; toScreenX maps it onto
   * the real screen width.
   */
  private static final int REFERENCE_WIDTH = 1000;

  /**
   * Used both as a sleep length after garbage collection and as a frame count for counter-based
   * waits.
   */
  private static final byte SHORT_WAIT   = 30;  
  /**
   * Frames per tick of the round timer, so at DEFAULT_DELAY one displayed second lasts 15 frames.
   */
  private static final byte TICKS_PER_COUNT = 15;

  private byte arenaIndex = 0;
  private Image arenaImage = null;
  private Image incubImage = null;
  private Image avatarsImage = null;
  private Image[] cornerImages = new Image[2];

  /**
   * Player health captured at knockout; the bonus count drains health for display and restores
   * this value afterwards, and a value of 0 means the player was the one knocked out.
   */
  private int savedHealth;
  private byte aiMaxDelay;
  /**
   * Height of the top info bar; the fight area lies between it and the bottom status bar.
   */
  private short infoHeight = 40;
  /**
   * Round timer starting at 99, and also the vertical slide offset of the GAME OVER words.
   */
  private short countdown;
  /**
   * Frame counter for tickCountdown during a fight, and the phase index of animateGameOver.
   */
  private byte subStep;
  private byte dialogIndex;
  /**
   * Phase index of the loading, prepare and bonus screens; in the fades it is the red colour
   * component.
   */
  private int step;
  /**
   * Frames waited so far against counterLimit in tickCounter; in the fades it is the green
   * component.
   */
  private int counter;
  /**
   * Frame limit for tickCounter; in the fades it is the blue component.
   */
  private int counterLimit;
  
  private Random random = new Random();
  public byte nextState;
  /**
   * State that was active when setLoading was called; updateLoading uses it to choose what to load
   * and where to go next.
   */
  private byte prevState;
  private byte gameType;
  private byte selectedChar;
  /**
   * Cleared while updateLoading does its work and set again afterwards; step 2 only leaves loading
   * when it is true.
   */
  private boolean canAdvance = true;
  private boolean playerWon;
  private boolean timeUp = false;
  /**
   * Starts at 0; the constructor sets it to -1 before entering loading.
   */
  public byte State = 0;

  private CCharacter playerChar = null;
  private CCharacter enemyChar = null;
  private CGameCanvas canvas = null;
  /**
   * Character indexes of the opponents in fight order; selectedChar indexes it during a run, and
   * the entry -1 ends the run.
   */
  private byte[] opponentOrder = new byte[10];
  private static final byte CHAR_COUNT = 5;
  private static final byte BONUS_COUNT = 4;
  private static final byte STATUS_BAR_HEIGHT = 20;

  /**
   * One row per character, four stats each, passed in this order to CCharacter.select and shown as
   * bars on the select screen.
   */
  private static final byte[][] CHAR_STATS = new byte[][] {
    { 8, 7, 9, 6 },
    { 10, 6, 7, 7 },
    { 7, 10, 7, 6 },
    { 7, 10, 10, 3 },
    { 12, 5, 5, 7 }
  };

  /**
   * Index 0 is the time bonus, 1 the life bonus, 2 the perfect bonus and 3 the running total still
   * to be paid into the score.
   */
  private int[] bonuses = new int[BONUS_COUNT];

  /**
   * The enemy AI acts only on the frame where aiTimer reaches aiDelay; aiDelay is then re-rolled.
   */
  private byte aiTimer, aiDelay;

  /**
   * Left x of the centred OVER word on the game over screen.
   */
  private int overX;
  /**
   * Screen pixels per internal unit in 8-bit fixed point; animateGameOver later reuses it to hold
   * the x of the GAME word.
   */
  private int scale;
  /**
   * Random offsets added to drawing while a shake runs; on the select screen they serve as the red
   * and green of the cursor colour.
   */
  private short shakeX;
  private short shakeY;
  private short shakeStrength;
  private short shakeCount;

  /**
   * Sizes the layout from the canvas and enters loading, which builds the character select screen.
   */
  public CGame(CGameCanvas canvas)
  {
    // Set before setLoading so that prevState becomes -1, which updateLoading treats as a request
    // to build the select screen.
    State = -1;
    this.canvas = canvas;

    if (canvas.scrH > 208)
    {
      // For example, a screen height of 220 gives an info bar of 40 + 12 = 52 pixels.
      infoHeight += canvas.scrH - 208;
    }

    // fixed-point factor (8 fractional bits) from internal to screen coordinates
    scale = (canvas.scrW << 8) / REFERENCE_WIDTH;
    setLoading(true);
  }

  /**
   * Leaves every field at its default, canvas included, so the drawing and state methods need the
   * other constructor.
   */
  public CGame()
  {
  }
  
  /**
   * Chooses the enemy's input from its own move group, the player's move group and their distance,
   * feeding it through the same keyPressed/setMove calls the player uses; between decisions it
   * only counts frames.
   */
  private void driveEnemyAi()
  {
    if (aiTimer == aiDelay)
    {
      // Releases the previous key first, so each decision replaces the last one instead of
      // stacking with it.
      enemyChar.keyReleased();
      boolean acted = false;
      // Dividing by 10 groups move codes by their tens digit, and the branches below compare those
      // groups.
      int playerMove = playerChar.getMove() / 10;
      int enemyMove = enemyChar.getMove() / 10;

      int distance = Math.abs(enemyChar.x - playerChar.x);
      
      // The enemy picks a new action only in move group 0 or 1; in any other group it just waits
      // for the next decision.
      if (enemyMove == 0)
      {
        if (distance <= 150)
        {
          // Close up, when the player is in group 4, 5 or 7, half of the rolls (0, 1 and 2 of 6)
          // press KEY_NUM8.
          if (playerMove == 4 || playerMove == 5 || playerMove == 7)
          {
            switch (Math.abs(random.nextInt()) % 6)
            {
            case 0:
            case 1:
            case 2:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM8);
              break;
              
            case 3:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM2);
              break;
       
            case 4:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM1);
              break;
       
            case 5:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM9);
              break;
            }
          }
          else
          {
            // Otherwise, close up, one of five reactions is taken, each with the same chance.
            switch (Math.abs(random.nextInt()) % 5)
            {
            case 0:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM1);
              break;
              
            case 1:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM2);
              break;
              
            case 2:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM7);
              break;
              
            case 3:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM9);
              break;
              
            case 4:
              enemyChar.keyPressed(13);
              break;
            }
          }
        }
        else
        {
          // Between 150 and 200 units KEY_NUM8 answers player groups 5 and 7; beyond 200 only
          // group 7 gets that answer.
          if (distance <= 200)
          {
            if (playerMove == 5 || playerMove == 7)
            {
              enemyChar.keyPressed(CGameCanvas.KEY_NUM8);
              acted = true;
            }
          }
          else if (playerMove == 7)
          {
            enemyChar.keyPressed(CGameCanvas.KEY_NUM8);
            acted = true;
          }
          
          // Player group 4 always gets a reaction, which overrides the acted flag set just above.
          if (playerMove == 4)
          {
            boolean followUp = false;

            switch (Math.abs(random.nextInt() % 4))
            {
            case 0:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM1);
              followUp = true;
              break;
              
            case 1:
              enemyChar.setMove(CCharacter.CM_POWER_KICK);
              break;
              
            case 2:
              enemyChar.setMove(CCharacter.CM_POWER_PUNCH);
              break;
              
            case 3:
              enemyChar.setMove(CCharacter.CM_FASTJUMPLEFT);
              followUp = true;
              break;
            }

            // After KEY_NUM1 or the fast jump, a second press of KEY_NUM7 or KEY_NUM9 follows with
            // equal chance.
            if (followUp)
            {
              switch (Math.abs(random.nextInt() % 2))
              {
              case 0:
                enemyChar.keyPressed(CGameCanvas.KEY_NUM7);
                break;
                
              case 1:
                enemyChar.keyPressed(CGameCanvas.KEY_NUM9);
                break;
              }
            }
            
            acted = true;
          }
          else if (!acted)
          {
            // Roll 2 of 6 matches no case, so about one decision in six at range does nothing.
            switch (Math.abs(random.nextInt() % 6))
            {
            case 0:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM1);
              break;
              
            case 1:
              enemyChar.keyPressed(CGameCanvas.KEY_NUM4);
              break;
              
            case 3:
              enemyChar.setMove(CCharacter.CM_POWER_KICK);
              break;
              
            case 4:
              enemyChar.setMove(CCharacter.CM_POWER_PUNCH);
              break;
     
            // case 2 causes no reaction
              
            case 5:
              enemyChar.setMove(CCharacter.CM_FASTJUMPLEFT);
            }
          }
        }
      }
      else if (enemyMove == 1)
      {
        // In group 1 the enemy presses KEY_NUM7 or KEY_NUM9 within 200 units; farther away it does
        // nothing.
        if (distance <= 200)
        {
          switch (Math.abs(random.nextInt()) % 2)
          {
          case 0:
            enemyChar.keyPressed(CGameCanvas.KEY_NUM7);
            break;
            
          case 1:
            enemyChar.keyPressed(CGameCanvas.KEY_NUM9);
            break;
          }
        }
      }
      
      // aiMaxDelay must be greater than selectedChar, or the modulo divides by zero. selectedChar
      // grows by one per opponent beaten, so later opponents get a shorter maximum delay. With
      // aiMaxDelay 6 and selectedChar 2 the delay is 0..3 frames.
      aiDelay = (byte)Math.abs(random.nextInt() % (aiMaxDelay - selectedChar));
         
      aiTimer = 0;
    }
    else
    {
      ++aiTimer;
    }
  }

  /**
   * Ends the fight: decides the winner, starts the fade from white (255,255,255) and records the
   * player's health for the bonus and result steps.
   */
  private void startKo()
  {
    checkPlayerWon();
    step = 255;
    counter = 255;
    counterLimit = 255;
    savedHealth = playerChar.getHealth();
    State = GS_KO;
  }

  /**
   * Sets playerWon by comparing current health; on equal health the character with the smaller
   * full health wins.
   */
  private void checkPlayerWon()
  {
    playerWon = false;
    
    if (playerChar.getHealth() > enemyChar.getHealth())
    {
      playerWon = true;
    }
    else if (playerChar.getHealth() == enemyChar.getHealth())
    {
      // For example, if both have 30 left and the player's full health is 80 against the enemy's
      // 100, the player wins.
      if (playerChar.getFullHealth() < enemyChar.getFullHealth())
      {
        playerWon = true;
      }
    }
    
    // A survival fight that reaches time up is always a loss, whatever the health.
    if (gameType == GT_SURVIVAL && timeUp)
    {
      playerWon = false;
    }
  }

  /**
   * Runs both characters' interaction step and lets only the stronger of the two attack values
   * land, so simultaneous hits never both connect.
   */
  private void resolveAttacks()
  {
    playerChar.Interaction();
    enemyChar.Interaction();
    playerChar.isAtOpponent(enemyChar.x, enemyChar.getW());

    int playerAttack = playerChar.Atack(enemyChar.x, enemyChar.y, enemyChar.getH(), enemyChar.isAtEdge());
    int enemyAttack = enemyChar.Atack(playerChar.x, playerChar.y, playerChar.getH(), playerChar.isAtEdge());
    
    // Player attack 3 against enemy 1 hits the enemy; 1 against 3 hits the player; 2 against 2
    // hits nobody.
    if (playerAttack > enemyAttack)
    {
      // Only the player earns score, from whatever the enemy's Atacked call returns.
      playerChar.scoresUp(enemyChar.Atacked(playerAttack, playerChar.getMove(), false));
      enemyChar.drawHealth(false);
      
      if (enemyChar.getHealth() == 0)
      {
        startKo();
      }
    }
    else if (playerAttack != enemyAttack)
    {
      // The enemy hitting the player gives no score.
      playerChar.Atacked(enemyAttack, enemyChar.getMove(), false);
      playerChar.drawHealth(false);
      
      if (playerChar.getHealth() == 0)
      {
        startKo();
      }
    }
  }

  /**
   * With a 176-pixel screen scale is (176<<8)/1000 = 45, so internal x 720 maps to 720*45>>8 =
   * 126.
   */
  private int toScreenX(int internalX)
  {
    return (internalX * scale) >> 8;
  }

  /**
   * The shake offsets are rolled before anything is drawn, so the arena and both characters move
   * together in a frame.
   */
  private void drawFrame()
  {
    shake(false);
    drawArena();
    drawCharacters(true, true);
  }

  private void drawArena()
  {
    try
    {
      // The source is offset by 6 so that shake offsets of up to ±4 still read inside the arena
      // image; any exception from drawRegion is dropped, and the frame is then drawn without the
      // arena.
      canvas.scrGraphics.drawRegion(arenaImage, 6-shakeX, 6-shakeY, canvas.scrW, canvas.scrH-infoHeight-STATUS_BAR_HEIGHT, 0, 0, infoHeight, Graphics.LEFT | Graphics.TOP);
    }
    catch (Exception exc)
    {
      
    }
  }

  private void drawIntroBackground()
  {
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, 0, canvas.scrW, canvas.scrH - STATUS_BAR_HEIGHT);
    shake(false);
    drawCharacters(false, true);
  }

  /**
   * drawNpcs selects whether the enemy is drawn; nextTact selects whether animations advance,
   * which can also start a screen shake when Movement() returns true.
   */
  private void drawCharacters(boolean drawNpcs,boolean nextTact)
  {
    if (drawNpcs && enemyChar != null)
    {
      if (nextTact)
      {
        enemyChar.nextTact();
        
        if (enemyChar.Movement())
        {
          shake(true);
        }
      }

      // The enemy is drawn before the player, so the player appears on top where they overlap.
      enemyChar.draw(toScreenX(enemyChar.x) + shakeX, canvas.scrH - 30 + shakeY);
      enemyChar.drawCombo();
    }

    if (playerChar != null)
    {
      if (nextTact)
      {
        playerChar.nextTact();
        
        if (playerChar.Movement())
        {
          shake(true);
        }
      }

      playerChar.draw(toScreenX(playerChar.x) + shakeX, canvas.scrH - 30 + shakeY);
      playerChar.drawCombo();
    }
  }

  /**
   * Draws the current dialog entry in a white box under the info bar, one line every 13 pixels
   * until Text.Dialog returns null, then a corner image on the side that the dialog's alignment
   * names.
   */
  private void drawDialog()
  {
    int y = infoHeight+2;
    int h = 45;
    int arcW = 10;
    int arcH = 10;
    
    canvas.scrGraphics.setColor(0xFFFFFF);
    canvas.scrGraphics.fillRoundRect(0, y, canvas.scrW, h, arcW, arcH);
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.drawRoundRect(0, y, canvas.scrW, h, arcW, arcH);
    canvas.scrGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    canvas.scrGraphics.setColor(0xFF1111);

    int textX = 3;
    int textY = infoHeight+7;
    int lineIndex = 0;
    // One-element array used as an out parameter; Text.Dialog writes the alignment of the entry
    // into it.
    byte[] alignment = new byte[1];
    String line = canvas.Text.Dialog(dialogIndex, lineIndex, alignment);

    while (line != null)
    {
      canvas.scrGraphics.drawString(line, textX, textY, Graphics.LEFT | Graphics.TOP);
      textY += 13;
      ++lineIndex;
      line = canvas.Text.Dialog(dialogIndex, lineIndex, alignment);
    }

    int cornerY = infoHeight + 2 + h;
    
    // Alignment 0 uses the unmirrored corner to the right of centre; any other value uses the
    // mirrored copy to the left.
    if (alignment[0] == 0)
    {
      int cornerX = (canvas.scrW >> 1) + 6;
      canvas.scrGraphics.drawImage(cornerImages[0], cornerX, cornerY, Graphics.LEFT | Graphics.TOP);
    }
    else
    {
      int cornerX = (canvas.scrW >> 1) - cornerImages[1].getWidth() - 6;
      canvas.scrGraphics.drawImage(cornerImages[1], cornerX, cornerY, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Animates GAME OVER over three phases in subStep: set up, slide the two words together, then
   * fade their colour to black. It returns false once the colour reaches black.
   */
  private boolean animateGameOver()
  {
    switch (subStep)
    {
    case 0:
      step = 255;
      counter = 100;
      counterLimit = 100;
      // The words start this far from their resting rows, GAME above the screen's middle and OVER
      // below it, and slide inwards by 2 per frame.
      countdown = (short)((canvas.scrH >> 1) + 10);
      Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      canvas.scrGraphics.setFont(font);
      // Reuses scale to hold the x of GAME, so toScreenX returns different results after this
      // point.
      scale = (canvas.scrW - font.stringWidth("GAME")) >> 1;
      overX = (canvas.scrW - font.stringWidth("OVER")) >> 1;
      ++subStep;
      return true;

    case 1:
      countdown -= 2;

      if (countdown <= 0)
      {
        countdown = 0;
        ++subStep;
        shake(true);
      }

      break;

    case 2:
      // Red starts at 255 and falls by 2, green and blue start at 100 and fall by 1, so black is
      // reached after 128 frames.
      if (step > 0)
      {
        step -= 2;

        if (step < 0)
        {
          step = 0;
        }
      }

      if (counter > 0)
      {
        --counter;
      }

      if (counterLimit > 0)
      {
        --counterLimit;
      }

      break;
    }

    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, 0, canvas.scrW, canvas.scrH);
    canvas.scrGraphics.setColor(step, counter, counterLimit);
    shake(false);
    int y = (canvas.scrH >> 1) - 8;
    canvas.scrGraphics.drawString("GAME", scale+shakeX, y-countdown+shakeY, Graphics.LEFT | Graphics.TOP);
    y = (canvas.scrH >> 1) + 8;
    canvas.scrGraphics.drawString("OVER", overX+shakeX, y+countdown+shakeY, Graphics.LEFT | Graphics.TOP);

    // The screen ends only when all three colour components have reached 0.
    if (step == 0 && counter == 0 && counterLimit == 0)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public void drawInfo()
  {
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, 0, canvas.scrW, infoHeight);

    if (playerChar != null)
    {
      playerChar.drawHealth(true);
      playerChar.drawStr();
      playerChar.drawSpecial(true);
    }

    if (enemyChar != null)
    {
      enemyChar.drawHealth(true);
      enemyChar.drawStr();
      enemyChar.drawSpecial(true);
    }

    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, canvas.scrH - STATUS_BAR_HEIGHT, canvas.scrW, STATUS_BAR_HEIGHT);
    canvas.drawSoftKey(null, "Menu");
  }

  /**
   * Fills the fight area with the colour held in step/counter/counterLimit and redraws the frozen
   * characters; it returns false once the fade is done.
   */
  private boolean fadeOutFight()
  {
    canvas.scrGraphics.setColor(step, counter, counterLimit);
    canvas.scrGraphics.fillRect(0, infoHeight, canvas.scrW, canvas.scrH - infoHeight - STATUS_BAR_HEIGHT);
    drawCharacters(true, false);

    // From 255 in steps of 5 the colour reaches 0 after 51 frames, and the next call returns
    // false.
    if (step > 0)
    {
      step -= 5;
      counter -= 5;
      counterLimit -= 5;
      return true;
    }
    else
    {
      step = 0;
      return false;
    }
  }

  /**
   * Every stage change passes through here, and step restarts at 0 so updateLoading shows at least
   * one frame before doing its work.
   */
  private void setLoading(boolean doShow)
  {
    step = 0;
    // Records which stage asked for loading; updateLoading reads it to decide what to build.
    prevState = State;
    State = GS_LOADING;
    canvas.sndStop(false);
      
    if (doShow)
    {
      drawBanner("Loading...", (canvas.scrH >> 1) - 20);
    }
  }

  /**
   * Redraws the fight area with both characters, without advancing their animations, and lists the
   * four bonus values right-aligned.
   */
  private void drawBonusScreen()
  {
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, infoHeight, canvas.scrW, canvas.scrH - infoHeight - STATUS_BAR_HEIGHT);

    enemyChar.draw(toScreenX(enemyChar.x) + shakeX, canvas.scrH - 30 + shakeY);
    playerChar.draw(toScreenX(playerChar.x) + shakeX, canvas.scrH - 30 + shakeY);

    int x = 7;
    int y = 50;
    int yIncr = 16;
    int width = canvas.scrW - x;
    canvas.scrGraphics.setColor(0xDDFFDD);
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    canvas.scrGraphics.setFont(font);
    canvas.scrGraphics.drawString("Time bonus:", x, y, Graphics.LEFT | Graphics.TOP);
    canvas.scrGraphics.drawString("" + bonuses[0], width, y, Graphics.TOP | Graphics.RIGHT);
    y += yIncr;
    canvas.scrGraphics.drawString("Life bonus:", x, y, Graphics.LEFT | Graphics.TOP);
    canvas.scrGraphics.drawString("" + bonuses[1], width, y, Graphics.TOP | Graphics.RIGHT);
    y += yIncr;
    canvas.scrGraphics.drawString("Perfect bonus:", x, y, Graphics.LEFT | Graphics.TOP);
    canvas.scrGraphics.drawString("" + bonuses[2], width, y, Graphics.TOP | Graphics.RIGHT);
    y += yIncr;
    canvas.scrGraphics.drawString("Total bonus:", x, y, Graphics.LEFT | Graphics.TOP);
    canvas.scrGraphics.drawString("" + bonuses[3], width, y, Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * Outlines the chosen avatar and cycles the outline colour: shakeX and shakeY start at 50 and
   * move by ±50, turning at 50 and 250, so the colour pulses between dim and bright yellow.
   */
  private void drawSelectCursor()
  {
    final int IMG_H = avatarsImage.getHeight();
    final int IMG_W = avatarsImage.getWidth() / CHAR_COUNT;
    final int MARGIN = 10;
    final int SPACING = (canvas.scrW - (MARGIN << 1) - avatarsImage.getWidth()) / (CHAR_COUNT - 1);
    int y = canvas.scrH - STATUS_BAR_HEIGHT - IMG_H;
    int x = MARGIN + selectedChar * (IMG_W + SPACING);
    canvas.scrGraphics.setColor(shakeX, shakeY, 0);
    canvas.scrGraphics.drawRect(x - 1, y - 1, IMG_W, IMG_H);
    canvas.scrGraphics.drawRect(x - 2, y - 2, IMG_W + 2, IMG_H + 2);

    // The turns only happen on exact matches, so the values must start at a multiple of 50 between
    // 50 and 250.
    if (shakeX == 50)
    {
      shakeStrength = 50;
    }
    else
    {
      if (shakeX == 250)
      {
        shakeStrength = -50;
      }
    }

    shakeX += shakeStrength;
    shakeY += shakeStrength;
  }

  /**
   * Moves the choice with wrap-around, then redraws the whole select screen: portrait, avatar
   * strip, cursor, name and stat bars.
   */
  private void moveSelection(int diff)
  {
    selectedChar += diff;
      
    // From 0 a step of -1 gives 4; from 4 a step of +1 gives 5, which wraps to 0.
    if (selectedChar < 0)
    {
      selectedChar += CHAR_COUNT;
    }

    if (selectedChar >= CHAR_COUNT)
    {
      selectedChar %= CHAR_COUNT;
    }

    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, 0, canvas.scrW, canvas.scrH);
    drawSelection(false);
    final int IMG_W = avatarsImage.getWidth() / CHAR_COUNT;
    final int IMG_H = avatarsImage.getHeight();
    final int MARGIN = 10;
    // The free width is shared across the four gaps; a 176-pixel screen with a 150-pixel strip
    // gives (176-20-150)/4 = 1 pixel between avatars.
    final int SPACING = (canvas.scrW - (MARGIN << 1) - avatarsImage.getWidth()) / (CHAR_COUNT - 1);
    int y = canvas.scrH - STATUS_BAR_HEIGHT - IMG_H;
    canvas.scrGraphics.setColor(0x770000);
    canvas.scrGraphics.fillRect(0, y - 1, canvas.scrW, IMG_H + 1);
    canvas.scrGraphics.setColor(0xFFFFFF);
    canvas.scrGraphics.drawLine(0, y - 2, canvas.scrW, y - 2);
    canvas.scrGraphics.drawLine(0, y + IMG_H, canvas.scrW, y + IMG_H);
    int charX = MARGIN;

    for (int c = 0; c < CHAR_COUNT; ++c)
    {
      canvas.scrGraphics.drawRegion(avatarsImage, IMG_W * c, 0, IMG_W, IMG_H, 0, charX, y, Graphics.LEFT | Graphics.TOP);
      charX += (IMG_W + SPACING);
    }

    drawSelectCursor();
    final int barMaxW = 40;
    final int MARGIN2 = 20;
    int infoX = (canvas.scrW >> 1) + MARGIN2;
    int infoY = 5;
    final int lineH = 20;
    canvas.scrGraphics.setColor(0xFFFFFF);
    canvas.scrGraphics.setFont(Font.getDefaultFont());
    canvas.scrGraphics.drawString(canvas.Text.getName(selectedChar), infoX, infoY, Graphics.LEFT | Graphics.TOP);
    infoY += lineH;
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    canvas.scrGraphics.setFont(font);

    infoX -= 10;

    for (byte s = 0; s < CHAR_STATS[0].length; ++s)
    {
      canvas.scrGraphics.setColor(0xFF55AA);
      canvas.scrGraphics.drawString(canvas.Text.getStatName(s), infoX, infoY, Graphics.LEFT | Graphics.TOP);
      byte stat = CHAR_STATS[selectedChar][s];

      // Bars are capped at 10, so a stat of 12 draws the full 40-pixel bar and a stat of 7 draws
      // 28.
      if (stat > 10)
      {
        stat = 10;
      }

      infoY += lineH;
      canvas.scrGraphics.setColor(0x77FF77);
      canvas.scrGraphics.fillRect(infoX + 10, infoY - 5, barMaxW * stat / 10, 3);
      canvas.scrGraphics.setColor(0xFFFFFF);
      canvas.scrGraphics.drawRect(infoX + 10, infoY - 5, barMaxW, 4);
    }

    canvas.drawSoftKey("Select", "Back");
  }

  /**
   * Draws text in a bold font inside a black box with a white border, centred horizontally, with
   * 10 pixels of padding around it; the height allows about 15 pixels of text.
   */
  private void drawBanner(String text, int textY)
  {
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    canvas.scrGraphics.setFont(font);
    int textW = font.stringWidth(text);
    final int MARGIN = 5;
    int x = ((canvas.scrW - textW) >> 1) - (MARGIN << 1);
    int y = textY - (MARGIN << 1);
    int w = textW + (MARGIN << 2);
    int h = 15 + (MARGIN << 2);
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(x, y, w, h);
    canvas.scrGraphics.setColor(0xFFFFFF);
    canvas.scrGraphics.drawRect(x, y, w, h);
    int textX = x + (MARGIN << 1);
    canvas.scrGraphics.setColor(0xFFF0F0);
    canvas.scrGraphics.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Clears a 20x20 box at the top centre and draws the timer there, always as two digits.
   */
  private void drawCountdown(Graphics graphics, int screenWidth)
  {
    graphics.setColor(0);
    graphics.fillRect((screenWidth >> 1) - 10, 20, 20, 20);
    // A value of 7 is shown as "07" and drawn red; values from 10 up are drawn white.
    String text = (countdown > 9) ? ("" + countdown) : ("0" + countdown);
    graphics.setFont(Font.getDefaultFont());
    int textWidth = Font.getDefaultFont().stringWidth(text);
      
    if (countdown > 9)
    {
      graphics.setColor(0xFFFFFF);
    }
    else
    {
      graphics.setColor(0xFF3333);
    }
      
    // Subtraction binds tighter than the shift, so this is (screenWidth - textWidth) / 2, which
    // centres the text.
    graphics.drawString(text, screenWidth-textWidth >> 1, 20, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Shows the round result and re-enters loading, which moves to the next opponent or back to the
   * select screen.
   */
  private void showResult()
  {
    boolean doShow = false;

    if (playerWon)
    {
      switch (gameType)
      {
      case GT_ARCADE:
        drawBanner("YOU WIN", 70);
        break;

      case GT_SURVIVAL:
        // Survival with opponents left draws no banner here. setLoading then shows "Loading..."
        // instead. selectedChar still holds the slot just beaten, so the next slot is checked.
        if (opponentOrder[selectedChar + 1] == -1)
        {
          drawBanner("YOU WIN", 70);
        }
        else
        {
          doShow = true;
        }

        break;
         
      // The training win drops all resources and sets State to -1, so the setLoading below records
      // prevState -1 and loading rebuilds the select screen.
      case GT_TRAINING:
        drawBanner("YOU WIN", 70);
          
        release();
        System.gc();
        
        try
        {
          Thread.sleep(SHORT_WAIT);
        }
        catch (Exception e)
        {
            
        }
        
        State = -1;
        break;
      }
    }
    else
    {
      drawBanner("YOU LOSE", 70);
    }

    // Only survival with opponents left asks for the Loading banner; elsewhere the result banner
    // stays on screen.
    setLoading(doShow);
  }

  public int getScores()
  {
    return playerChar.getScores();
  }

  public byte getType()
  {
    return gameType;
  }

  /**
   * Ignores keys while loading; otherwise handles the keys for the current screen and may end the
   * intro history or start the game over screen.
   */
  public void keyPressed(int keyCode)
  {
    if (State == GS_LOADING)
    {
      return;
    }

    // The right soft key opens the menu on every screen except the select and history screens,
    // which handle it themselves.
    if (State != GS_HISTORY && State != GS_SELECTION && keyCode == canvas.SOFTKEY2)
    {
      canvas.actionHandler(3);
      return;
    }

    boolean doIdle = false;

    switch (State)
    {
    case GS_SELECTION:
      if (keyCode == canvas.SOFTKEY2)
      {
        canvas.actionHandler(1);
        return;
      }
      else if (keyCode == canvas.SOFTKEY1)
      {
        boolean doIt = true;
        
        // Character 4 can be chosen only after canvas.Tyran is set, which nextOpponent does when
        // an arcade or survival list is finished.
        if (selectedChar == 4 && !canvas.Tyran)
        {
          doIt = false;
        }
        
        if (doIt)
        {
          setLoading(true);
        }
        
        break;
      }

      switch (canvas.getGameAction(keyCode))
      {
      case CGameCanvas.UP:
      case CGameCanvas.RIGHT:
        moveSelection(1);
        break;

      case CGameCanvas.LEFT:
      case CGameCanvas.DOWN:
        moveSelection(-1);
        break;
      }

      canvas.repaint();
      break;

    case GS_FIGHT:
      playerChar.keyPressed(keyCode);
      break;

    case GS_GAMEOVER:
      goToMenu();
      break;

    case GS_PREPARE:
      // A key press during the dialog wait goes back to step 4, so the next dialog line appears at
      // once.
      if (step == 5)
      {
        --step;
      }

      break;

    case GS_SCORES:
      // A key press skips the current bonus phase: at 0 the rest of the time is added at once, at
      // 2 all health is drained at once, and at 5 the whole total is paid out.
      if (step < 6)
      {
        ++step;
      }

      break;

    case GS_HISTORY:
      // updateHistory sends the left soft key when the text ends. So the end of the text, the soft
      // keys and fire all leave the history the same way.
      if (keyCode == canvas.SOFTKEY1 || keyCode == canvas.SOFTKEY2)
      {
        doIdle = true;
      }
      else
      {
        int code = canvas.getGameAction(keyCode);

        switch (code)
        {
        case CGameCanvas.UP:
        case CGameCanvas.DOWN:
          canvas.Text.keyPressed(code);
          break;

        case CGameCanvas.FIRE:
          doIdle = true;
          break;
        }
      }
    }
    
    // Leaving the history starts the walk-in if an opponent remains, otherwise the game over
    // screen.
    if (doIdle)
    {
      if (opponentOrder[selectedChar] != -1)
      {
        step = 1;
        counter = 0;
        counterLimit = 50;
        State = GS_PREPARE;
      }
      else
      {
        subStep = 0;
        State = GS_GAMEOVER;
      }
    }
  }

  public void keyReleased(int keyCode)
  {
    if (State == GS_FIGHT)
    {
      playerChar.keyReleased();
    }
  }

  /**
   * Arcade loads the arenas in order 0, 1, 2, 3 and then repeats 3; other modes load one random
   * arena from 0-2 once and keep it.
   */
  private void loadArena()
  {
    try
    {
      if (gameType == GT_ARCADE)
      {
        arenaImage = Image.createImage("/images/arena" + arenaIndex + ".png");
      
        if (arenaIndex < 3)
        {
          ++arenaIndex;
        }
      }
      else if (arenaImage == null)
      {
        arenaIndex = (byte)Math.abs(random.nextInt() % 3);
        arenaImage = Image.createImage("/images/arena" + arenaIndex + ".png");
      }
    }
    catch (Exception exc1)
    {
        
    }
  }

  /**
   * Builds the enemy for the current slot in opponentOrder with that character's stats and starts
   * its round.
   */
  private void createEnemy()
  {
    byte index = opponentOrder[selectedChar];
    enemyChar = new CCharacter(canvas.scrW, REFERENCE_WIDTH, false, canvas, index != 4);
    enemyChar.select(canvas.Text.getName(index), CHAR_STATS[index][0], CHAR_STATS[index][1], CHAR_STATS[index][2], CHAR_STATS[index][3], canvas);
    enemyChar.newRound();
    enemyChar.y = 0;
  }

  /**
   * Loads the dialog corner image and makes a mirrored copy of it; a load failure is ignored and
   * leaves the entries as they were.
   */
  private void loadCorners()
  {
    try
    {
      cornerImages[0] = Image.createImage("/images/corner.png");
      // mirrored copy for the other side
      cornerImages[1] = Image.createImage(cornerImages[0], 0, 0, cornerImages[0].getWidth(), cornerImages[0].getHeight(), Sprite.TRANS_MIRROR);
    }
    catch (Exception exc)
    {
        
    }
  }

  /**
   * Clears the screen, loads the select images, creates the player character with its select
   * images and draws the first select screen.
   */
  private void initSelect()
  {
    canvas.scrGraphics.setColor(0);
    canvas.scrGraphics.fillRect(0, 0, canvas.scrW, canvas.scrH);
    selectedChar = 0;

    try
    {
      incubImage = Image.createImage("/images/incub.png");
      
      avatarsImage = Image.createImage("/images/avatars.png");
    }
    catch (Exception e)
    {

    }

    boolean showBlood = (selectedChar != 4);
    playerChar = new CCharacter(canvas.scrW, REFERENCE_WIDTH, true, canvas, showBlood);
      
    playerChar.loadSelImgs(canvas.Text, CHAR_COUNT);
    playerChar.x = sideX(true);
    playerChar.y = 80;
    moveSelection(0);
  }

  /**
   * Loads the fight for the opponent in slot selectedChar: it frees the old enemy, resets the
   * timer, AI and bonuses, loads the arena and creates the enemy. It returns false when the slot
   * holds -1.
   */
  private boolean nextOpponent()
  {
    if (opponentOrder[selectedChar] == -1)
    {
      if (gameType != GT_TRAINING)
      {
        // Finishing the list outside training unlocks character 4 on the select screen.
        canvas.Tyran = true;
      }
      
      return false;
    }

    if (gameType == GT_ARCADE)
    {
      arenaImage = null;
    }

    int enemyX = sideX(false);

    if (enemyChar != null)
    {
      // Survival keeps the defeated enemy's x position for the next enemy; the other modes start
      // it at the right side position.
      if (gameType == GT_SURVIVAL)
      {
        enemyX = enemyChar.x;
      }
      
      enemyChar.release(true);
      enemyChar = null;
    }

    // Collects garbage and pauses briefly after dropping the old enemy, before new images are
    // loaded.
    System.gc();
    
    try
    {
      Thread.sleep(SHORT_WAIT);
    }
    catch (Exception exc)
    {
      
    }

    timeUp = false;
    countdown = 99;
    subStep = 0;
    aiTimer = 0;
    aiDelay = 2;
    bonuses[0] = 0;
    bonuses[1] = 0;
    bonuses[2] = 0;
    bonuses[3] = 0;
    loadArena();
    createEnemy();
    enemyChar.x = enemyX;
    return true;
  }

  /**
   * Runs one frame of the current state. A state that returns 0 gets DEFAULT_DELAY; any exception
   * is caught and shown on screen as the state and step.
   */
  public int nextFrame()
  {
    int delay = 0;
    try
    {
    switch (State)
    {
    case GS_SELECTION:
      drawSelection(true);
      break;

    case GS_KO:
      updateKo();
      break;

    case GS_PREPARE:
      updatePreFight();
      break;

    case GS_PREFIGHT:
      updateFightIntro();
      break;

    case GS_FIGHT:
      delay = updateFight();
      break;

    case GS_HISTORY:
      delay = updateHistory();
      break;

    case GS_LOADING:
      updateLoading();
      break;

    case GS_WIN:
      updateWin();
      break;

    case GS_AFTER_WIN:
      afterRoundResult();
      break;

    case GS_GAMEOVER:
      delay = updateGameOverScreen();
      break;

    case GS_SCORES:
      delay = updateBonus();
      break;
    }
    }
    catch (Exception exc)
    {
      canvas.scrGraphics.setColor(0xffffff);
      canvas.scrGraphics.drawString("State=" + State + ", R=" + step, 0, 50, Graphics.LEFT | Graphics.TOP);
      canvas.repaint();
      // keep the error message on screen for a while
      delay = 3000;
    }

    if (delay == 0)
    {
      delay = DEFAULT_DELAY;
    }

    return delay;
  }

  /**
   * Counts frames and lowers the timer once every 15; it returns true only on the frames where the
   * displayed number changes, which are the only frames that redraw it.
   */
  private boolean tickCountdown()
  {
    ++subStep;

    if (subStep >= TICKS_PER_COUNT)
    {
      --countdown;
      subStep = 0;

      if (countdown == 0)
      {
        // Reaching 0 only sets timeUp; updateFight acts on it at its next call.
        timeUp = true;
      }
      
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Copies the off-screen image that all the drawing methods render into.
   */
  public void paint(Graphics g)
  {
    g.drawImage(canvas.scrImg, 0, 0, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Counts one frame; with counter 0 and a limit of 30 it returns true 29 times and false on the
   * 30th call.
   */
  private boolean tickCounter()
  {
    ++counter;

    if (counter < counterLimit)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private void goToMenu()
  {
    canvas.actionHandler(5);
  }

  /**
   * Releases both characters and drops every image reference.
   */
  public void release()
  {
	  if (playerChar != null) {
		playerChar.release(true);
	   playerChar=null;
	  }
	  if (enemyChar != null) {
	  enemyChar.release(true);
	  enemyChar=null;
	  }
     cornerImages[0] =null;
     cornerImages[1] =null;
     arenaImage =null;
     incubImage =null;
     avatarsImage =null;
  }

  /**
   * Turns the selection into a run: it frees the select images, sets up the player with the chosen
   * stats, shuffles the opponents and loads the first fight.
   */
  private void startNewGame()
  {
    // Clears the values left by the select cursor so that later fight shakes start from rest.
    shakeX = shakeY = shakeStrength = 0;
    canvas.sndStop(true);
    avatarsImage = null;
    incubImage = null;
    playerChar.release(false);
    System.gc();
    
    try
    {
      Thread.sleep(SHORT_WAIT);
    }
    catch (Exception exc)
    {
      
    }
    
    playerChar.select(canvas.Text.getName(selectedChar), CHAR_STATS[selectedChar][0], CHAR_STATS[selectedChar][1], CHAR_STATS[selectedChar][2], CHAR_STATS[selectedChar][3], canvas);
    playerChar.newRound();

    byte[] opponents = new byte[CHAR_COUNT];
    byte j, k;
    for (j = 0; j < CHAR_COUNT; ++j)
    {
      opponents[j] = j;
    }

    k = 0;
    // Draws from the first 4-j entries, so index 4 is never drawn; the chosen character is
    // skipped. With selectedChar 2, rolls of 1, 1, 0 and 0 give the order 1, 0, 3.
    for (j = 0; j < CHAR_COUNT-1; ++j)
    {
      int l = Math.abs(random.nextInt()) % ((CHAR_COUNT-j-1));

      if (opponents[l] != selectedChar)
      {
        opponentOrder[k] = opponents[l];
        ++k;
      }

      // Closes the gap left by the drawn entry, so the entries still to draw stay at the front.
      for (int m = l; m < CHAR_COUNT-j-2; ++m)
      {
        opponents[m] = opponents[m + 1];
      }
    }

    // Training keeps only the first opponent; other modes make character 4 the fourth and last
    // opponent.
    if (gameType == GT_TRAINING)
    {
      opponentOrder[1] = -1;
    }
    else
    {
      opponentOrder[3] = 4;
      opponentOrder[4] = -1;
    }

    // From here on selectedChar indexes opponentOrder, and it starts at the first slot.
    selectedChar = 0;
    arenaIndex = 0;
    loadCorners();
    nextOpponent();
  }

  /**
   * shake(true) starts a shake with strength 5 and vibrates; each shake(false) rolls offsets below
   * the strength in size, with random signs, and lowers the strength every third call.
   */
  private void shake(boolean doit)
  {
    if (doit)
    {
      shakeStrength = 5;
      shakeCount = 0;
      canvas.Vibrate(500);
    }
    else
    {
      if (shakeStrength == 0)
      {
        return;
      }

      // Strength 5 gives offsets of up to ±4; the last three calls at strength 1 give 0, so the
      // picture comes to rest after 15 frames.
      shakeX = (short)Math.abs(random.nextInt() % shakeStrength);
      shakeY = (short)Math.abs(random.nextInt() % shakeStrength);

      if (Math.abs(random.nextInt()) % 2 == 1)
      {
        shakeY = (short)(-shakeY);
      }

      if (Math.abs(random.nextInt()) % 2 == 1)
      {
        shakeX = (short)(-shakeX);
      }

      ++shakeCount;

      if (shakeCount >= 3)
      {
        shakeCount = 0;
        shakeStrength--;
      }
    }
  }

  /**
   * Sets the mode and the AI's maximum decision delay for the next run.
   */
  public void setParam(byte gameType, int aiMaxDelay)
  {
    this.gameType = gameType;
    // aiMaxDelay is narrowed to a byte, so values above 127 wrap.
    this.aiMaxDelay = (byte)aiMaxDelay;
  }

  /**
   * Start positions in internal units: 280 for the left side and 720 for the right.
   */
  private int sideX(boolean left)
  {
    return left ? REFERENCE_WIDTH * 7 / 25 : REFERENCE_WIDTH * 18 / 25;
  }

  /**
   * After the post-result wait, starts the next fight or ends the run, depending on the mode, the
   * result and whether opponentOrder still has a slot.
   */
  private void afterRoundResult()
  {
    if (!tickCounter())
    {
      if (playerWon && opponentOrder[selectedChar] != -1)
      {
        switch (gameType)
        {
        // Arcade restarts the player's round and walks it off the right edge (step 0) before the
        // next intro.
        case GT_ARCADE:
          playerChar.newRound();
          playerChar.setMove(CCharacter.CM_WALKRIGHT);
          enemyChar.x = sideX(false);
          step = 0;
          State = GS_PREPARE;
          break;

        // Survival goes straight into the next fight without a new round or an intro.
        case GT_SURVIVAL:
          playerChar.setMove(CCharacter.CM_STAY);
          drawInfo();
          State = GS_FIGHT;
          break;
           
        case GT_TRAINING:
          State = GS_LOADING;
          break;
        };
      }
      else
      {
        switch (gameType)
        {
        case GT_ARCADE:
          // Winning the last arcade fight shows the closing history text; any other end of a run
          // goes to game over.
          if (playerWon && opponentOrder[selectedChar] == -1)
          {
            canvas.Text.Prepare(canvas.scrGraphics, (byte)2);

            State = GS_HISTORY;
          }
          else
          {
            subStep = 0;
            State = GS_GAMEOVER;
          }

          break;

        case GT_SURVIVAL:
          subStep = 0;
          State = GS_GAMEOVER;
          break;
        
        case GT_TRAINING:
          State = GS_LOADING;
          break;
        }
      }
    }
  }

  /**
   * Runs one fight frame: ticks the timer and drives the AI outside training, draws, then resolves
   * hits; time up ends the fight here instead.
   */
  private int updateFight()
  {
    if (timeUp)
    {
      drawBanner("TIME UP", 70);
      checkPlayerWon();
      counter = 0;
      counterLimit = SHORT_WAIT;
      State = GS_WIN;
      // The larger delay keeps the TIME UP banner on screen before the result state starts.
      return 2000;
    }

    if (gameType != GT_TRAINING)
    {
      if (tickCountdown())
      {
        drawCountdown(canvas.scrGraphics, canvas.scrW);
      }
    }

    if (gameType != GT_TRAINING)
    {
      driveEnemyAi();
    }
      
    drawFrame();
    resolveAttacks();
    return 0;
  }

  /**
   * Returns 25 between game over frames, and hands over to the menu when the animation finishes.
   */
  private int updateGameOverScreen()
  {
    if (!animateGameOver())
    {
      goToMenu();
      return 0;
    }

    return 25;
  }

  /**
   * When the history drawing returns 0, the text is ended by simulating the left soft key.
   */
  private int updateHistory()
  {
    int delay = canvas.Text.drawHistory(canvas.scrGraphics);
    
    if (delay == 0)
    {
      keyPressed(canvas.SOFTKEY1);
    }
    
    return delay;
  }

  /**
   * After the fade, a player who was knocked out goes straight to the result; a player still
   * standing goes to the bonus count first. Training always skips the bonus.
   */
  private void updateKo()
  {
    if (!fadeOutFight())
    {
      State = (savedHealth == 0) ? GS_WIN : GS_SCORES;
         
      if (gameType == GT_TRAINING)
      {
        State = GS_WIN;
      }
         
      counterLimit = SHORT_WAIT;
      counter = 0;
    }
  }

  /**
   * Three phases: step 0 lets the banner show for a frame, step 1 does the work chosen by
   * prevState, and step 2 moves to the next state.
   */
  private void updateLoading()
  {
    switch (step)
    {
    case 0:
      ++step;
      break;

    case 1:
      // canAdvance stays false while the loading work runs, so step 2 can only follow once that
      // work has finished.
      canAdvance = false;
      ++step;

      switch (prevState)
      {
      case GS_SELECTION:
        startNewGame();
        break;

      case -1:
        shakeX = shakeY = shakeStrength = 50;
        initSelect();
        break;

      case GS_WIN:
        switch (gameType)
          {
          case GT_ARCADE:
          case GT_SURVIVAL:
            // After a win, moves to the next opponent slot. If that slot holds -1, nextOpponent
            // returns false and unlocks character 4.
            if (playerWon)
            {
              ++selectedChar;
              nextOpponent();
            }
            break;
          }
        
        break;
      }

      canAdvance = true;
      break;

    // Leaving the select screen shows the opening history in arcade; the other modes go straight
    // to the walk-in at step 1.
    case 2:
      if (canAdvance)
      {
        switch (prevState)
        {
        case -1:
          State = GS_SELECTION;
          canvas.sndStart();
          break;

        case GS_SELECTION:
          if (gameType == GT_ARCADE)
          {
            canvas.Text.Prepare(canvas.scrGraphics, (byte)1);
            State = GS_HISTORY;
          }
          else
          {
            step = 1;
            counter = 0;
            counterLimit = 50;
            State = GS_PREPARE;
          }

          break;

        case GS_WIN:
          step = 0;
          counter = 0;
          counterLimit = SHORT_WAIT;
          State = GS_AFTER_WIN;
          break;
        }
      }

      break;
    }
  }

  /**
   * Shows the FIGHT banner over the scene for counterLimit frames, then draws the timer and starts
   * the fight.
   */
  private void updateFightIntro()
  {
    drawFrame();
    drawBanner("FIGHT", 70);

    if (!tickCounter())
    {
      drawCountdown(canvas.scrGraphics, canvas.scrW);
      State = GS_FIGHT;
    }
  }

  /**
   * Intro sequence: walk the player off to the right, bring it in from the left to its start
   * position, show the arcade dialog lines one by one, then go to the FIGHT banner.
   */
  private void updatePreFight()
  {
    switch (step)
    {
    case 0:
      drawIntroBackground();

      // Step 0 runs only in arcade after a won round, until the walking player is 50 pixels past
      // the right edge.
      if (toScreenX(playerChar.x) >= canvas.scrW + 50)
      {
        ++step;
      }

      break;

    case 1:
      // -100 is left of the screen, so the player walks into view from the left.
      playerChar.y = 0;
      playerChar.x = -100;
      playerChar.setMove(CCharacter.CM_WALKRIGHT);
      drawInfo();
      ++step;
      break;

    case 2:
      drawFrame();

      if (playerChar.x >= sideX(true))
      {
        ++step;
      }

      break;

    case 3:
      playerChar.x = sideX(true);
      playerChar.setMove(CCharacter.CM_STAY);
      ++step;

      // Outside arcade, steps 4 and 5 are skipped and the intro goes straight to step 6.
      if (gameType != GT_ARCADE)
      {
        step += 2;
      }

      break;

    case 4:
      counter = 0;
      counterLimit = 50;
      ++step;
         
      // When this opponent's last dialog index is reached, step goes to 6; otherwise a line is
      // shown and step 5 waits 50 frames before the next one.
      if (dialogIndex == DIALOG_COUNTS[selectedChar])
      {
        step += 1;
      }
      else
      {
        drawFrame();
        drawDialog();
        ++dialogIndex;
      }

      break;

    case 5:
      // When the wait ends, step goes back to 4 for the next line.
      if (!tickCounter())
      {
        --step;
      }

      break;

    case 6:
      counter = 0;
      counterLimit = SHORT_WAIT;
      State = GS_PREFIGHT;
      break;
    };
  }

  /**
   * Counts the bonuses phase by phase: time left, remaining health, the perfect bonus, then pays
   * the total into the score. It ends by restoring health and going to the result.
   */
  private int updateBonus()
  {
    final int STEP = 100;
    int delay = 0;

    switch (step)
    {
    case 0:
      // Moves one second of remaining time per frame, 100 points each; 37 seconds left gives 3700
      // over 37 frames.
      if (countdown != 0)
      {
        --countdown;
        bonuses[0] += STEP;
        bonuses[3] += STEP;
        drawCountdown(canvas.scrGraphics, canvas.scrW);
        break;
      }

      // The normal path jumps to step 2; step 1 is reached only by the skip key.
      step += 2;

      break;

    case 1:
      bonuses[0] += (STEP * countdown);
      bonuses[3] += (STEP * countdown);
      countdown = 0;
      drawCountdown(canvas.scrGraphics, canvas.scrW);
      ++step;
      break;

    case 2:
      // Drains health in steps of 100 and adds the result of each Atacked call to the life bonus,
      // until health reaches 0.
      int damage = playerChar.Atacked(STEP, (byte)0, true);
      bonuses[1] += damage;
      bonuses[3] += damage;
      playerChar.drawHealth(false);

      if (playerChar.getHealth() == 0)
      {
        step += 2;
      }

      break;

    case 3:
      damage = playerChar.Atacked(10000, (byte)0, true);
      bonuses[1] += damage;
      bonuses[3] += damage;
      playerChar.drawHealth(false);
      ++step;
      break;

    // The perfect bonus needs the player's health at knockout to equal full health.
    case 4:
      if (savedHealth == playerChar.getFullHealth())
      {
        bonuses[2] += 10000;
      }

      bonuses[3] += bonuses[2];
      ++step;
      break;

    // Pays 100 per frame; with 250 left the frames pay 100, 100 and then 50, since the -50
    // overshoot is taken off the last payment.
    case 5:
      int points = STEP;
      bonuses[3] -= STEP;

      if (bonuses[3] <= 0)
      {
        points += bonuses[3];
        bonuses[3] = 0;
        ++step;
      }

      playerChar.scoresUp(points);
      break;

    // Pays whatever is left (nothing when step 5 finished it), draws the final totals itself and
    // holds them for 2000.
    case 6:
      playerChar.scoresUp(bonuses[3]);
      bonuses[3] = 0;
      ++step;
      drawBonusScreen();
      return 2000;

    // Restores the health that the count drained, and ends the round before the result screen.
    case 7:
      playerChar.setHealth(savedHealth);
      playerChar.drawHealth(false);
      playerChar.endRound();
      counter = 0;
      counterLimit = 50;
      State = GS_WIN;
      break;
    };

    drawBonusScreen();
    return delay;
  }

  /**
   * Per-frame select screen redraw; reload clears the portrait area first, and the portrait
   * animation then advances.
   */
  private void drawSelection(boolean reload)
  {
    if (reload)
      {
        canvas.scrGraphics.setColor(0);
        canvas.scrGraphics.fillRect(0, 5, incubImage.getWidth(), incubImage.getHeight());
      }

    canvas.scrGraphics.drawImage(incubImage, 0, 5, Graphics.LEFT | Graphics.TOP);
    playerChar.drawSel(selectedChar, toScreenX(playerChar.x), 35, canvas.Tyran);
    playerChar.nextTact();
    drawSelectCursor();
  }

  /**
   * Keeps the fight scene animating for counterLimit frames before showing the result.
   */
  private void updateWin()
  {
    drawFrame();

    if (!tickCounter())
    {
      showResult();
    }
  }
}
